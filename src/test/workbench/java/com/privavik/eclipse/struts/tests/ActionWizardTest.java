/*
 * Drives the action wizard in a running workbench on projects from strutsProject, which adds the
 * classes the project's config names plus the Struts and servlet libraries. Tests either open the
 * new-action wizard with the project's struts-config editor open, or double-click a mapping in
 * that editor's outline. They then read the saved config and the generated Action class, and
 * errors() requires that class to compile. Other tests check the page's error messages, the effect
 * of the action kind and superclass, and the question asked before a missing class is generated.
 * The other wizard tests reuse the static helpers.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;

/** The action wizard (File > New > Struts Action, the outline's double-click) on Struts 1.1 and 1.2 projects: the mapping and its Action class. */
public class ActionWizardTest {

	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newAction";

	@After
	public void closeDialogs() {
		// Closes dialogs, then all editors without saving.
		Wizards.closeDialogs();
		Workbench.page().closeAllEditors(false);
	}

	@Test
	public void newActionAddsTheMappingAndGeneratesItsClass() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = strutsProject("ActionNew" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			// The wizard picks up the project's Struts version, 1 or 2.
			assertEquals(v, ((NewEasyStrutsWizard) dialog.getCurrentPage().getWizard()).getStrutsVersion());
			Wizards.set(dialog, "useCase", "edit user");
			Wizards.set(dialog, "name", "loginForm");
			Wizards.set(dialog, "input", "/editUser.jsp");
			((ListDialogField) Wizards.field(dialog, "forwards")).addElement(forward("saved", "/saved.jsp"));
			ExceptionConfig exception = new ExceptionConfig();
			exception.setKey("error.user");
			exception.setType("java.lang.IllegalStateException");
			exception.setPath("/error.jsp");
			((ListDialogField) Wizards.field(dialog, "exceptions")).addElement(exception);
			Wizards.finish(dialog);
			// Only the new mapping is checked, cut out from its opening tag to its end tag.
			String mapping = Wizards.part(Wizards.saved(editor), "<action path=\"/editUser\"", "</action>");
			// Attributes are expected in this order, with scope request although the test never
			// sets a scope.
			assertTrue(mapping, mapping.startsWith("<action path=\"/editUser\" type=\"com.x.action.EditUserAction\" name=\"loginForm\" scope=\"request\" input=\"/editUser.jsp\">"));
			assertTrue(mapping, mapping.contains("<exception key=\"error.user\" type=\"java.lang.IllegalStateException\" path=\"/error.jsp\"")
					&& mapping.contains("<forward name=\"saved\" path=\"/saved.jsp\""));
			IFile type = project.getFile("src/com/x/action/EditUserAction.java");
			String source = Projects.read(type);
			// The form name loginForm makes the generated execute method cast its form to
			// LoginForm.
			assertTrue(source, source.contains("public class EditUserAction extends Action")
					&& source.contains("public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,")
					&& source.contains("LoginForm loginForm = (LoginForm) form;"));
			assertEquals(new ArrayList<String>(), errors(type));
		}
	}

	@Test
	public void pathIsCheckedAgainstAnOpenConfigOnlyAndOpensNone() throws Exception {
		IProject project = strutsProject("ActionClosed", 1);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		// Typing an existing path with no config editor open must not open an editor to check it.
		Wizards.set(dialog, "path", "/login");
		assertEquals("no editor opened behind the wizard", 0, Workbench.page().getEditorReferences().length);
	}

	@Test
	public void editActionFromTheOutlineRewritesItInPlace() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = strutsProject("ActionEdit" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			// The dialog opened from the outline node goes to the callback, which checks the
			// prefilled fields, changes only the input and finishes.
			Wizards.doubleClick(editor, "/login", d -> {
				assertEquals("/login", Wizards.text(d, "path"));
				assertEquals("com.x.LoginAction", Wizards.text(d, "type"));
				assertEquals("loginForm", Wizards.text(d, "name"));
				assertEquals("/login.jsp", Wizards.text(d, "input"));
				// The forward list shows "name -> path" for each forward of the existing mapping.
				assertEquals("[success -> /welcome.jsp]", ((ListDialogField) Wizards.field(d, "forwards")).getElements().toString());
				Wizards.set(d, "input", "/signin.jsp");
				Wizards.finish(d);
			});
			String xml = Wizards.saved(editor);
			String mapping = Wizards.part(xml, "<action ", "</action>");
			// The mapping keeps its other attributes and its forward, now with the new input; only
			// one action exists in the file, so the mapping was replaced rather than added.
			assertTrue(xml, mapping.startsWith("<action path=\"/login\" type=\"com.x.LoginAction\" name=\"loginForm\" input=\"/signin.jsp\">")
					&& mapping.contains("<forward name=\"success\" path=\"/welcome.jsp\"") && xml.indexOf("<action ") == xml.lastIndexOf("<action "));
		}
	}

	@Test
	public void pageReportsMistakesAndKeepsFinishOff() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = strutsProject("ActionCheck" + v, v);
			Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			Wizards.set(dialog, "useCase", "edit user");
			// Each mistake is entered after the previous one is corrected, so the refused message
			// belongs to the field just changed.
			Wizards.set(dialog, "path", "");
			assertEquals(MessageFormat.format(Messages.error_required, "'Path'"), Wizards.refused(dialog));
			Wizards.set(dialog, "path", "/login");
			assertEquals(MessageFormat.format(Messages.NewActionMultipageWizardPage_error_action_with_path_exists, "/login"), Wizards.refused(dialog));
			Wizards.set(dialog, "path", "/editUser");
			Wizards.set(dialog, "type", "com.x.1Bad");
			assertEquals(MessageFormat.format(NewWizardMessages.NewTypeWizardPage_error_InvalidTypeName, "com.x.1Bad"), Wizards.refused(dialog));
			Wizards.set(dialog, "type", "com.x.EditUser");
			// An input without a leading slash is refused as an invalid path, while an emptied
			// input is accepted.
			Wizards.set(dialog, "input", "editUser.jsp");
			assertEquals(MessageFormat.format(Messages.error_path_invalid, "'Input source'"), Wizards.refused(dialog));
			Wizards.set(dialog, "input", "");
			assertTrue("an emptied input is no mistake", Wizards.finishButton(dialog).isEnabled());
			dialog.close();
		}
	}

	@Test
	public void actionKindAndSuperclassShapeTheMappingAndTheClass() throws Exception {
		IProject project = strutsProject("ActionKinds", 2);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "path", "/menu");
		Wizards.set(dialog, "type", "com.x.MenuAction");
		// With LookupDispatchAction as superclass and a parameter, the class gets a
		// getKeyMethodMap method and the mapping gets a parameter attribute.
		Wizards.set(dialog, "superType", "org.apache.struts.actions.LookupDispatchAction");
		Wizards.set(dialog, "parameter", "method");
		// Ticks the second entry of the methods list.
		Wizards.select(dialog, "methods", 1, true);
		Wizards.finish(dialog);
		IFile type = project.getFile("src/com/x/MenuAction.java");
		String source = Projects.read(type);
		assertTrue(source, source.contains("public class MenuAction extends LookupDispatchAction") && source.contains("protected Map getKeyMethodMap()")
				&& source.contains("HttpServletRequest request,") && source.contains("ServletRequest request,"));
		assertEquals(new ArrayList<String>(), errors(type));

		// Brings the config editor back to the front before the second wizard opens.
		Workbench.page().activate(editor);
		dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "path", "/start");
		// Switches the action kind from its first option to the second, after which the page asks
		// for a forward path.
		Wizards.select(dialog, "actionTyped", 0, false);
		Wizards.select(dialog, "actionTyped", 1, true);
		// The expected label text keeps the trailing spaces that are part of the label.
		assertEquals(MessageFormat.format(Messages.error_required, "'Forward path'       "), Wizards.refused(dialog));
		Wizards.set(dialog, "forward", "/index.jsp");
		Wizards.finish(dialog);
		String xml = Wizards.saved(editor);
		assertTrue(xml, xml.contains("<action path=\"/menu\" type=\"com.x.MenuAction\" parameter=\"method\"")
				&& Wizards.part(xml, "<action path=\"/start\"", ">").equals("<action path=\"/start\" forward=\"/index.jsp\">"));
		// src/com/x then holds only LoginForm.java, LoginAction.java and MenuAction.java, three
		// members, so no class was made for /start.
		assertEquals("a forwarding action gets no class", 3, project.getFolder("src/com/x").members().length);
	}

	@Test
	public void aMissingClassIsGeneratedOnlyWhenTheUserAgrees() throws Exception {
		IProject project = strutsProject("ActionDeclined", 1);
		ActionConfig config = new ActionConfig();
		config.setPath("/edit");
		config.setType("com.x.EditAction");
		// Closing the question's shell declines it: handleClassOpen returns false and no source
		// file is written.
		Wizards.modal(MessageDialog.class, d -> d.getShell().close(), () -> assertFalse(EditorUtils.handleClassOpen(config, "com.x.EditAction", false)));
		assertFalse(project.getFile("src/com/x/EditAction.java").exists());
		List<String> dialogs = new ArrayList<String>();
		// With whileClosingDialogs handling the question, the call returns true, exactly one
		// dialog is seen, and the generated class opens in an editor.
		assertTrue(StrutsConfigEditorTest.whileClosingDialogs(dialogs, () -> EditorUtils.handleClassOpen(config, "com.x.EditAction", false)));
		assertEquals("only the question: " + dialogs, 1, dialogs.size());
		assertEquals("EditAction.java", Workbench.page().getActiveEditor().getTitle());
	}

	/** A Struts project as its user has it: the classes its config names, the Struts jar and the servlet API on the build path. */
	static IProject strutsProject(String name, int v) throws Exception {
		IProject project = Projects.strutsProject(name, v);
		// Minimal form and action classes, so the type names in the project's config resolve.
		Projects.write(project.getFile("src/com/x/LoginForm.java"), "package com.x;\n\npublic class LoginForm extends org.apache.struts.action.ActionForm {\n}\n");
		Projects.write(project.getFile("src/com/x/LoginAction.java"), "package com.x;\n\npublic class LoginAction extends org.apache.struts.action.Action {\n}\n");
		Wizards.strutsLibraries(project, v);
		return project;
	}

	static ForwardConfig forward(String name, String path) {
		ForwardConfig forward = new ForwardConfig();
		forward.setName(name);
		forward.setPath(path);
		return forward;
	}

	/** The compile errors of the Java file after a build. */
	static List<String> errors(IFile file) throws Exception {
		// A full build first, so the problem markers match the current source.
		file.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
		List<String> errors = new ArrayList<String>();
		// Looks only at Java problem markers on this file, subtypes included; a marker without a
		// severity defaults to 0, the info level, and is skipped.
		for (IMarker marker : file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_ZERO))
			if (marker.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR)
				errors.add(marker.getAttribute(IMarker.MESSAGE, ""));
		// An empty list means the file compiles; tests compare it with an empty list, so a failure
		// prints the messages.
		return errors;
	}
}
