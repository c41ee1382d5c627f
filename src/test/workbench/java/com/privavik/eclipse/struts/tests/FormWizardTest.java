/*
 * Drives the form-bean wizard through the Wizards helpers against fresh Struts projects, then
 * checks the saved struts-config.xml, the generated Java class and the generated JSP. Most tests
 * loop over Struts versions 1 and 2 so each scenario runs on both. Finish leaves the dialog open,
 * so the tests call the wizard's performCreate reflectively through Wizards.call and close the
 * dialog themselves. After each test, leftover dialogs are closed and all editors are closed
 * without saving, so a failed assertion cannot leave UI state behind for the next test.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.easystruts.struts.config.FormPropertyConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The form-bean wizard (File > New > Struts Form Bean, the outline's double-click) on Struts 1.1 and 1.2 projects; its Finish is licence-gated. */
public class FormWizardTest {

	/**
	 * The wizard id handed to Wizards.openNew, which opens the wizard registered under it.
	 */
	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newForm";

	/**
	 * Runs after every test, failing ones too. Passing false to closeAllEditors discards unsaved
	 * edits, so no save prompt blocks the run.
	 */
	@After
	public void closeDialogs() {
		Wizards.closeDialogs();
		Workbench.page().closeAllEditors(false);
	}

	@Test
	public void newFormBeanAddsTheBeanAndGeneratesItsClassAndJsp() throws Exception {
		// v is both the Struts version given to the fixture (1 for 1.1, 2 for 1.2) and a name
		// suffix, giving FormNew1 and FormNew2, because workspace project names must differ.
		for (int v = 1; v <= 2; v++) {
			IProject project = ActionWizardTest.strutsProject("FormNew" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			// The use case "edit user" drives every derived name checked below: the bean
			// editUserForm, the class com.x.form.EditUserForm and the JSP /form/editUser.jsp. The
			// com.x prefix is the base package that the fixture sets.
			Wizards.set(dialog, "useCase", "edit user");
			((ListDialogField) Wizards.field(dialog, "fProperties")).addElement(property("userName", "java.lang.String", "text"));
			// Choosing option 0 of the JSP choice asks for a new JSP, whose path field is then
			// filled from the use case.
			Wizards.click(dialog, "newJspSelection", 0);
			assertEquals("/form/editUser.jsp", Wizards.text(dialog, "newJspPath"));
			Wizards.finish(dialog);
			// The shell still exists after Finish, so the dialog stayed open. The editor also
			// staying clean shows that nothing was written at that point.
			assertNotNull("the licence check stops Finish", dialog.getShell());
			assertFalse(editor.isDirty());
			// Calling performCreate directly does the creation work. TRUE means it succeeded.
			assertEquals(Boolean.TRUE, Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate"));
			dialog.close();
			String beans = Wizards.part(Wizards.saved(editor), "<form-beans>", "</form-beans>");
			// The entry must have no form-property even though a property was added, because a
			// typed bean's properties go into the generated class as getUserName and setUserName,
			// not into the config.
			assertTrue(beans, beans.contains("<form-bean name=\"editUserForm\" type=\"com.x.form.EditUserForm\"") && !beans.contains("form-property"));
			IFile type = project.getFile("src/com/x/form/EditUserForm.java");
			String source = Projects.read(type);
			assertTrue(source, source.contains("public class EditUserForm extends ActionForm") && source.contains("public String getUserName()")
					&& source.contains("public void setUserName(String userName)") && source.contains("public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)")
					&& source.contains("public void reset(ActionMapping mapping, HttpServletRequest request)"));
			// Compared against an empty list so that a failure prints the compile errors found in
			// the generated class.
			assertEquals(new ArrayList<String>(), ActionWizardTest.errors(type));
			String jsp = Projects.read(project.getFile("WebRoot/form/editUser.jsp"));
			assertTrue(jsp, jsp.contains("<html:form action=\"/editUser\">") && jsp.contains("<html:text property=\"userName\"/>"));
		}
	}

	@Test
	public void editFormBeanFromTheOutlineRenamesItInPlace() throws Exception {
		// Double-clicking loginForm in the outline opens the wizard filled from the existing bean.
		// Renaming must replace that entry and also update the /login action that refers to it, so
		// the old name must vanish from the whole file.
		for (int v = 1; v <= 2; v++) {
			IProject project = ActionWizardTest.strutsProject("FormEdit" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			Wizards.doubleClick(editor, "loginForm", d -> {
				assertEquals("loginForm", Wizards.text(d, "name"));
				assertEquals("com.x.LoginForm", Wizards.text(d, "type"));
				Wizards.set(d, "name", "signinForm");
				Wizards.finish(d);
				assertEquals(Boolean.TRUE, Wizards.call(d.getCurrentPage().getWizard(), "performCreate"));
			});
			String xml = Wizards.saved(editor);
			assertTrue(xml, Wizards.part(xml, "<form-beans>", "</form-beans>").contains("<form-bean name=\"signinForm\" type=\"com.x.LoginForm\"")
					&& !xml.contains("loginForm") && xml.contains("<action path=\"/login\" type=\"com.x.LoginAction\" name=\"signinForm\""));
		}
	}

	@Test
	public void editingABeanOfAMissingClassOffersNoEditWithoutASelectedProperty() throws Exception {
		// Uses the plain fixture of Projects instead of ActionWizardTest's. With no property
		// selected in the list, the page's Edit button must be disabled.
		IProject project = Projects.strutsProject("FormEditMissing", 1);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		Wizards.doubleClick(editor, "loginForm", d -> assertFalse(Wizards.button(d.getCurrentPage().getControl(), Messages.common_button_edit).isEnabled()));
	}

	@Test
	public void aJspThatCannotBeWrittenKeepsTheWizardOpen() throws Exception {
		IProject project = ActionWizardTest.strutsProject("FormReadOnly", 2);
		Wizards.openConfig(project);
		// Creating the JSP beforehand and marking it read-only makes the wizard first ask whether
		// to overwrite it, and then fail to write it.
		IFile jsp = Projects.write(project.getFile("WebRoot/form/editUser.jsp"), "<html/>");
		ResourceAttributes attributes = jsp.getResourceAttributes();
		attributes.setReadOnly(true);
		jsp.setResourceAttributes(attributes);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "useCase", "edit user");
		Wizards.click(dialog, "newJspSelection", 0);
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// pass performCreate's result back out.
		Object[] created = new Object[1];
		// Wizards.modal answers the MessageDialog that performCreate raises, so the call does not
		// block on the question.
		Wizards.modal(MessageDialog.class, d -> Wizards.press(Wizards.button(d, 0)), // Yes, overwrite it
				() -> created[0] = Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate"));
		// FALSE shows that the failed write is reported as a failed creation rather than
		// swallowed.
		assertEquals(Boolean.FALSE, created[0]);
		dialog.close();
	}

	@Test
	public void pageReportsMistakesAndKeepsFinishOff() throws Exception {
		// Each step makes one field wrong and checks the message Wizards.refused returns, then
		// fixes that field before the next step, so only the intended mistake is pending each
		// time.
		for (int v = 1; v <= 2; v++) {
			IProject project = ActionWizardTest.strutsProject("FormCheck" + v, v);
			Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			Wizards.set(dialog, "useCase", "edit user");
			// Clears the name that the use case just filled in.
			Wizards.set(dialog, "name", "");
			assertEquals(MessageFormat.format(Messages.error_required, "'Name'"), Wizards.refused(dialog));
			Wizards.set(dialog, "name", "loginForm");
			// loginForm is already declared in the fixture config, so this name is refused as a
			// duplicate.
			assertEquals(MessageFormat.format(Messages.NewFormMultipageWizardPage_error_form_bean_exists, "loginForm"), Wizards.refused(dialog));
			Wizards.set(dialog, "name", "editUserForm");
			// The segment 1Bad starts with a digit, so it is not a legal Java identifier.
			Wizards.set(dialog, "type", "com.x.1Bad");
			assertEquals(MessageFormat.format(NewWizardMessages.NewTypeWizardPage_error_InvalidTypeName, "com.x.1Bad"), Wizards.refused(dialog));
			Wizards.set(dialog, "type", "com.x.EditUserForm");
			Wizards.click(dialog, "newJspSelection", 0);
			// A path naming only a folder, with no file name after the last slash, is refused.
			Wizards.set(dialog, "newJspPath", "/form/");
			assertEquals(Messages.NewFormMultipageWizardPage_error_invalid_path_new_jsp, Wizards.refused(dialog));
			Wizards.set(dialog, "newJspPath", "/form/editUser.jsp");
			assertTrue(Wizards.finishButton(dialog).isEnabled());
			dialog.close();
		}
	}

	@Test
	public void dynamicBeanKeepsItsPropertiesAndGetsNoClass() throws Exception {
		IProject project = ActionWizardTest.strutsProject("FormDynamic", 2);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "name", "searchForm");
		Wizards.select(dialog, "newOrExistingType", 0, false);
		Wizards.select(dialog, "newOrExistingType", 2, true);
		((ListDialogField) Wizards.field(dialog, "fProperties")).addElement(property("age", "java.lang.Integer", null));
		Wizards.finish(dialog);
		// The result is not asserted here; the saved XML and the absent class file below show the
		// outcome.
		Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate");
		dialog.close();
		String bean = Wizards.part(Wizards.saved(editor), "<form-bean name=\"searchForm\"", "</form-bean>");
		assertTrue(bean, bean.startsWith("<form-bean name=\"searchForm\" type=\"org.apache.struts.action.DynaActionForm\">")
				&& bean.contains("<form-property name=\"age\" type=\"java.lang.Integer\""));
		assertFalse(project.getFile("src/com/x/SearchForm.java").exists());
	}

	/**
	 * Builds an element of the type the fProperties list holds. The input value "text" is what
	 * produces <html:text property="userName"/> in the first test's JSP.
	 */
	static FormPropertyConfig property(String name, String type, String input) {
		FormPropertyConfig property = new FormPropertyConfig();
		property.setName(name);
		property.setType(type);
		property.setInput(input);
		return property;
	}
}
