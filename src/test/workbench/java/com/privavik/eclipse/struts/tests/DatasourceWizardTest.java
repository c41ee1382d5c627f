/*
 * Drives the data-source wizard in a running workbench on plain Struts projects from
 * Projects.strutsProject. newDataSource fills in the wizard, finds Finish stopped and calls
 * performCreate directly, then checks where and how the data source lands in the saved config for
 * each version. editDataSourceInPlace starts from a fixture config, edits its data source through
 * the outline and checks it was rewritten rather than duplicated. pageRefusesNonNumericCounts
 * checks the validation of the count field.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The data-source wizard (File > New > Struts Data Source, the outline's double-click) on Struts 1.1 and 1.2 projects; its Finish is licence-gated. */
public class DatasourceWizardTest {

	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newDatasource";

	@After
	public void closeDialogs() {
		// Only dialogs are closed here; each test closes its own editor without saving.
		Wizards.closeDialogs();
	}

	@Test
	public void newDataSource() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("DatasourceNew" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			Wizards.set(dialog, "key", "db");
			Wizards.set(dialog, "driverClass", "org.h2.Driver");
			Wizards.set(dialog, "url", "jdbc:h2:mem:x");
			Wizards.set(dialog, "maxCount", "5");
			// Turns on the second option of the datasourceAtt group; the saved source then carries
			// autoCommit false and readOnly true.
			Wizards.select(dialog, "datasourceAtt", 1, true);
			Wizards.finish(dialog);
			assertNotNull("the licence check stops Finish", dialog.getShell());
			assertFalse(editor.isDirty());
			assertEquals(Boolean.TRUE, Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate"));
			dialog.close();
			String xml = Wizards.saved(editor);
			// The data-sources section must come before form-beans, the order the Struts DTD
			// gives.
			assertTrue("data-sources come first: " + xml, xml.indexOf("<data-sources>") < xml.indexOf("<form-beans>"));
			String source = Wizards.part(xml, "<data-sources>", "</data-sources>");
			// A new data source's type depends on the version: the util GenericDataSource for 1.1
			// and the legacy one for 1.2.
			String type = v == 1 ? "org.apache.struts.util.GenericDataSource" : "org.apache.struts.legacy.GenericDataSource";
			assertTrue(source, source.contains("<data-source key=\"db\" type=\"" + type + "\">"));
			assertTrue(source, source.contains("<set-property property=\"driverClass\" value=\"org.h2.Driver\"") && source.contains("<set-property property=\"url\" value=\"jdbc:h2:mem:x\"")
					&& source.contains("<set-property property=\"maxCount\" value=\"5\"") && source.contains("<set-property property=\"autoCommit\" value=\"false\"")
					&& source.contains("<set-property property=\"readOnly\" value=\"true\""));
			// Closed without saving before the next version's project is set up.
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void editDataSourceInPlace() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("DatasourceEdit" + v, v);
			// Replaces the project's config with a fixture that holds a data source keyed db.
			Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("struts-config-elements.xml"));
			StrutsConfigEditor editor = Wizards.openConfig(project);
			Wizards.doubleClick(editor, "data-source", d -> {
				assertEquals("db", Wizards.text(d, "key"));
				assertEquals("org.h2.Driver", Wizards.text(d, "driverClass"));
				assertEquals("jdbc:h2:mem:a", Wizards.text(d, "url"));
				// The fixture's settings show up as the first option of datasourceAtt being
				// selected.
				assertTrue(((SelectionButtonDialogFieldGroup) Wizards.field(d, "datasourceAtt")).isSelected(0));
				Wizards.set(d, "url", "jdbc:h2:mem:b");
				Wizards.finish(d);
				// As in newDataSource, performCreate is called after Finish and must succeed.
				assertEquals(Boolean.TRUE, Wizards.call(d.getCurrentPage().getWizard(), "performCreate"));
			});
			String xml = Wizards.saved(editor);
			String sources = Wizards.part(xml, "<data-sources>", "</data-sources>");
			// The edit keeps the type read from the fixture even for version 2, keeps the
			// fixture's validationQuery, and replaces the url: the old value is gone, and url and
			// data-source each appear once.
			assertTrue(xml, sources.contains("<data-source key=\"db\" type=\"org.apache.struts.util.GenericDataSource\">") && sources.contains("value=\"jdbc:h2:mem:b\"")
					&& !sources.contains("mem:a") && sources.indexOf("\"url\"") == sources.lastIndexOf("\"url\"")
					&& sources.contains("<set-property property=\"validationQuery\" value=\"SELECT 1\"") && sources.indexOf("<data-source ") == sources.lastIndexOf("<data-source "));
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void pageRefusesNonNumericCounts() throws Exception {
		IProject project = Projects.strutsProject("DatasourceCheck", 1);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "key", "db");
		Wizards.set(dialog, "maxCount", "many");
		// The expected message quotes the field label by putting a quote before it and turning
		// each colon into the closing quote.
		assertEquals(MessageFormat.format(Messages.error_invalid, "'" + Messages.label_datasource_max_count.replace(':', '\'')), Wizards.refused(dialog));
		Wizards.set(dialog, "maxCount", "5");
		// A numeric count clears the error and enables Finish.
		assertTrue(Wizards.finishButton(dialog).isEnabled());
		dialog.close();
		Workbench.page().closeEditor(editor, false);
	}
}
