/*
 * Drives the plug-in wizard on fresh Struts projects that have Struts libraries added, checking
 * the plug-in entry and its set-property children in the saved struts-config.xml. Properties are
 * added through the list's Add button, which opens a ConfigDialog that addProperty fills and
 * closes. Since Finish leaves the dialog open, creation runs through performCreate, and an empty
 * config makes it fail.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.dialogs.ConfigDialog;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The plug-in wizard (File > New > Struts Plug-in, the outline's double-click) on Struts 1.1 and 1.2 projects; its Finish is licence-gated. */
public class PlugInWizardTest {

	/**
	 * The wizard id handed to Wizards.openNew.
	 */
	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newPlugIn";

	/** Adds a set-property through the list's Add button and its dialog, closing the dialog's next round. */
	private static void addProperty(WizardDialog dialog, String property, String value) {
		// Wizards.modal runs the second callback, which presses the list's Add button, and answers
		// the ConfigDialog it opens with the first callback.
		Wizards.modal(ConfigDialog.class, d -> {
			Object page = Wizards.field(d, "page");
			Wizards.set(page, "property", property);
			Wizards.set(page, "value", value);
			// This is armed before OK is pressed, because pressing OK is what brings up the next
			// ConfigDialog. Its FINISH_ID button then ends the round.
			Wizards.whenOpen(ConfigDialog.class, next -> Wizards.press(Wizards.button(next, IDialogConstants.FINISH_ID)));
			Wizards.press(d.getOKButton());
		}, () -> Wizards.press(Wizards.button(dialog.getCurrentPage().getControl(), Messages.common_button_add)));
	}

	@After
	public void closeDialogs() {
		Wizards.closeDialogs();
	}

	@Test
	public void newPlugInWithProperties() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("PlugInNew" + v, v);
			// The Struts libraries of version v are added before the wizard opens, as in
			// pageRefusesABadClassName, before ValidatorPlugIn is entered as the class name.
			Wizards.strutsLibraries(project, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			Wizards.set(dialog, "className", "org.apache.struts.validator.ValidatorPlugIn");
			addProperty(dialog, "pathnames", "/WEB-INF/validation.xml");
			Wizards.finish(dialog);
			assertNotNull("the licence check stops Finish", dialog.getShell());
			assertFalse(editor.isDirty());
			assertEquals(Boolean.TRUE, Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate"));
			dialog.close();
			String plugIn = Wizards.part(Wizards.saved(editor), "<plug-in", "</plug-in>");
			assertTrue(plugIn, plugIn.startsWith("<plug-in className=\"org.apache.struts.validator.ValidatorPlugIn\">")
					&& plugIn.contains("<set-property property=\"pathnames\" value=\"/WEB-INF/validation.xml\""));
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void editPlugInInPlace() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("PlugInEdit" + v, v);
			Wizards.strutsLibraries(project, v);
			Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("struts-config-elements.xml"));
			StrutsConfigEditor editor = Wizards.openConfig(project);
			Wizards.doubleClick(editor, "plug-in", d -> {
				assertEquals("org.apache.struts.validator.ValidatorPlugIn", Wizards.text(d, "className"));
				// The fixture's plug-in already has one set-property, pathnames.
				assertEquals(1, ((ListDialogField) Wizards.field(d, "setProperties")).getSize());
				addProperty(d, "stopOnFirstError", "true");
				Wizards.finish(d);
				assertEquals(Boolean.TRUE, Wizards.call(d.getCurrentPage().getWizard(), "performCreate"));
			});
			String xml = Wizards.saved(editor);
			String plugIn = Wizards.part(xml, "<plug-in", "</plug-in>");
			// Matching indexOf and lastIndexOf prove there is exactly one plug-in and one
			// pathnames entry, so the edit updated the plug-in in place rather than appending a
			// copy.
			assertTrue(xml, plugIn.contains("property=\"pathnames\" value=\"/WEB-INF/validator-rules.xml\"") && plugIn.contains("property=\"stopOnFirstError\" value=\"true\"")
					&& xml.indexOf("<plug-in") == xml.lastIndexOf("<plug-in") && xml.indexOf("pathnames") == xml.lastIndexOf("pathnames"));
			Workbench.page().closeEditor(editor, false);
		}
	}

	/** An empty struts-config.xml cannot take the entry: the finish work fails, so the wizard stays open. */
	@Test
	public void finishFailsWhenTheConfigCannotTakeThePlugIn() throws Exception {
		IProject project = Projects.strutsProject("PlugInEmptyConfig", 1);
		// The config file is made empty before the editor opens on it.
		Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), "");
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "className", "org.apache.struts.validator.ValidatorPlugIn");
		// No Finish is pressed; performCreate is called directly and must return FALSE.
		assertEquals(Boolean.FALSE, Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate"));
		dialog.close();
		Workbench.page().closeEditor(editor, false);
	}

	@Test
	public void pageRefusesABadClassName() throws Exception {
		IProject project = Projects.strutsProject("PlugInCheck", 1);
		Wizards.strutsLibraries(project, 1);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		// The segment 1Bad starts with a digit, so it is not a legal Java identifier.
		Wizards.set(dialog, "className", "org.x.1Bad");
		assertEquals(MessageFormat.format(NewWizardMessages.NewTypeWizardPage_error_InvalidTypeName, "org.x.1Bad"), Wizards.refused(dialog));
		Wizards.set(dialog, "className", "org.apache.struts.validator.ValidatorPlugIn");
		assertTrue(Wizards.finishButton(dialog).isEnabled());
		dialog.close();
		Workbench.page().closeEditor(editor, false);
	}
}
