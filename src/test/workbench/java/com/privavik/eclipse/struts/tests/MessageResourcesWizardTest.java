/*
 * Drives the message-resources wizard on fresh Struts projects for versions 1 and 2, checking the
 * entry in the saved struts-config.xml and the properties file created for it. The edit test first
 * swaps in a config that already has a message-resources entry, then changes it through the
 * outline's double-click. The page test checks that the parameter is the only required field.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The message-resources wizard (File > New > Struts Message Resources, the outline's double-click) on Struts 1.1 and 1.2 projects. */
public class MessageResourcesWizardTest {

	/**
	 * The wizard id handed to Wizards.openNew.
	 */
	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newMessageResources";

	@After
	public void closeDialogs() {
		Wizards.closeDialogs();
	}

	@Test
	public void newMessageResourcesAndTheirPropertiesFile() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("MessagesNew" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			// The parameter is a dotted bundle name, and the properties file is created under src
			// along that path: com.x.Errors becomes src/com/x/Errors.properties.
			Wizards.set(dialog, "parameter", "com.x.Errors");
			Wizards.set(dialog, "key", "errors");
			Wizards.finish(dialog);
			String xml = Wizards.saved(editor);
			// Only the text after </action-mappings> is searched, where the new entry is expected.
			// null="false" is expected even though the test never set it.
			assertTrue(xml, Wizards.part(xml, "</action-mappings>", "</struts-config>").contains("<message-resources parameter=\"com.x.Errors\" key=\"errors\" null=\"false\""));
			IFile properties = project.getFile("src/com/x/Errors.properties");
			assertTrue(properties.exists());
			assertTrue(Projects.read(properties), Projects.read(properties).startsWith("# Resources for parameter 'com.x.Errors'"));
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void editMessageResourcesInPlace() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("MessagesEdit" + v, v);
			// Replaces the default fixture with struts-config-elements.xml, which has a
			// message-resources entry for com.x.ApplicationResources and a plug-in after it.
			Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("struts-config-elements.xml"));
			StrutsConfigEditor editor = Wizards.openConfig(project);
			Wizards.doubleClick(editor, "message-resources", d -> {
				assertEquals("com.x.ApplicationResources", Wizards.text(d, "parameter"));
				Wizards.set(d, "parameter", "com.x.Resources");
				Wizards.finish(d);
			});
			String xml = Wizards.saved(editor);
			// The entry must sit between the action mappings and the plug-in, and the old
			// parameter must be gone from the whole file.
			assertTrue(xml, Wizards.part(xml, "</action-mappings>", "<plug-in").contains("<message-resources parameter=\"com.x.Resources\"") && !xml.contains("ApplicationResources"));
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void pageTakesEmptyKeyAndClassAsDefaultButRequiresTheParameter() throws Exception {
		IProject project = Projects.strutsProject("MessagesCheck", 1);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		// An empty key produces no error of its own; the page reports only the missing parameter.
		Wizards.set(dialog, "key", "");
		assertEquals(MessageFormat.format(Messages.error_required, "'" + Messages.common_label_parameter.replace(':', '\'')), Wizards.refused(dialog));
		Wizards.set(dialog, "parameter", "com.x.Errors");
		assertTrue(Wizards.finishButton(dialog).isEnabled());
		dialog.close();
		Workbench.page().closeEditor(editor, false);
	}
}
