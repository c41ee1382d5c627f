/*
 * Drives the combined form, action and JSP wizard in a running workbench, on projects set up by
 * ActionWizardTest.strutsProject. Each test opens the project's struts-config editor, fills in the
 * wizard, then reads the saved config and the generated files. Because Finish is stopped, the
 * tests call the wizard's performCreate directly. They then check that it produced the form bean,
 * the mapping linked to it by name, both Java classes and the JSP.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The form, action and JSP wizard (File > New > Struts Form, Action and JSP) on Struts 1.1 and 1.2 projects; its Finish is licence-gated. */
public class ActionAndFormWizardTest {

	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newActionAndForm";

	@After
	public void closeDialogs() {
		// Closes leftover dialogs and then every editor without saving, so the next test starts
		// with nothing open.
		Wizards.closeDialogs();
		Workbench.page().closeAllEditors(false);
	}

	@Test
	public void newActionAndFormAddsBothLinkedWithTheirClassesAndJsp() throws Exception {
		// Runs once for a 1.1 project and once for a 1.2 project, each under its own name.
		for (int v = 1; v <= 2; v++) {
			IProject project = ActionWizardTest.strutsProject("ActionAndFormNew" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			// From the use case "edit user" the wizard is expected to derive every name checked
			// below: path /editUser, input /form/editUser.jsp, form editUserForm, and the classes
			// EditUserForm and EditUserAction.
			Wizards.set(dialog, "useCase", "edit user");
			((ListDialogField) Wizards.field(dialog, "fProperties")).addElement(FormWizardTest.property("userName", "java.lang.String", "text"));
			Wizards.click(dialog, "newJspSelection", 0);
			Wizards.press(Wizards.button(dialog, IDialogConstants.NEXT_ID));
			assertEquals("/editUser", Wizards.text(dialog, "path"));
			assertEquals("/form/editUser.jsp", Wizards.text(dialog, "input"));
			Wizards.finish(dialog);
			// Finish leaves the dialog open and the editor unchanged; performCreate is then called
			// directly and must report success.
			assertNotNull("the licence check stops Finish", dialog.getShell());
			assertFalse(editor.isDirty());
			assertEquals(Boolean.TRUE, Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate"));
			dialog.close();
			String xml = Wizards.saved(editor);
			assertTrue(xml, Wizards.part(xml, "<form-beans>", "</form-beans>").contains("<form-bean name=\"editUserForm\" type=\"com.x.form.EditUserForm\"")
					&& xml.contains("<action path=\"/editUser\" type=\"com.x.action.EditUserAction\" name=\"editUserForm\" scope=\"request\" input=\"/form/editUser.jsp\""));
			IFile action = project.getFile("src/com/x/action/EditUserAction.java");
			// The generated action casts its form to the generated form class.
			assertTrue(Projects.read(action).contains("EditUserForm editUserForm = (EditUserForm) form;"));
			assertEquals(new ArrayList<String>(), ActionWizardTest.errors(action));
			assertTrue(Projects.read(project.getFile("src/com/x/form/EditUserForm.java")).contains("public String getUserName()"));
			assertTrue(Projects.read(project.getFile("WebRoot/form/editUser.jsp")).contains("<html:form action=\"/editUser\">"));
		}
	}

	@Test
	public void actionPageChecksItsPathAndFollowsTheFormsName() throws Exception {
		IProject project = ActionWizardTest.strutsProject("ActionAndFormCheck", 1);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "useCase", "edit user");
		// An explicit form name replaces the derived one, while the action type is still derived
		// from the use case.
		Wizards.set(dialog, "name", "userForm");
		Wizards.press(Wizards.button(dialog, IDialogConstants.NEXT_ID));
		Wizards.set(dialog, "path", "/login");
		// /login already exists in the project's config, so the action page refuses it.
		assertEquals(MessageFormat.format(Messages.NewActionMultipageWizardPage_error_action_with_path_exists, "/login"), Wizards.refused(dialog));
		Wizards.set(dialog, "path", "/user");
		Wizards.finish(dialog);
		Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate");
		dialog.close();
		String xml = Wizards.saved(editor);
		assertTrue(xml, xml.contains("<form-bean name=\"userForm\"") && xml.contains("<action path=\"/user\" type=\"com.x.action.EditUserAction\" name=\"userForm\""));
	}
}
