/*
 * Drives the Struts exception wizard on freshly generated Struts projects and checks two things:
 * the struts-config.xml text that the editor saves, and the errors the wizard page shows for bad
 * input. Each test builds its own project and opens the config editor before using the wizard, so
 * the saved XML can be read back from that editor. At the end the editor is closed without saving,
 * and any dialogs still open are closed after every test.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The exception wizard (File > New > Struts Exception, the outline's double-click) on Struts 1.1 and 1.2 projects. */
public class ExceptionWizardTest {

	/**
	 * Id handed to Wizards.openNew to open the new-exception wizard; every test here opens the
	 * wizard through it.
	 */
	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newException";

	/**
	 * Runs after each test, failing ones included, so a wizard left open does not get in the way
	 * of the next test.
	 */
	@After
	public void closeDialogs() {
		Wizards.closeDialogs();
	}

	@Test
	public void newGlobalAndActionException() throws Exception {
		// v runs 1 then 2 and goes to both the project factory and the library setup, so each pass
		// gets a fresh project with its own name, such as ExceptionNew1.
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("ExceptionNew" + v, v);
			Wizards.strutsLibraries(project, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			Wizards.set(dialog, "key", "error.db");
			Wizards.set(dialog, "type", "java.sql.SQLException");
			Wizards.set(dialog, "path", "/error.jsp");
			Wizards.finish(dialog);
			// The second run sets actionScope to /login, which puts this handler under that
			// action; the first run has no actionScope and lands in global-exceptions.
			dialog = Wizards.openNew(WIZARD, project);
			Wizards.set(dialog, "actionScope", "/login");
			Wizards.set(dialog, "key", "error.io");
			Wizards.set(dialog, "type", "java.io.IOException");
			Wizards.set(dialog, "path", "/io.jsp");
			Wizards.set(dialog, "scope", "session");
			Wizards.finish(dialog);
			String xml = Wizards.saved(editor);
			// Cutting the XML into the global section and the /login action's body checks where
			// each exception went, not just that it appears; the whole XML is the failure message.
			String global = Wizards.part(xml, "<global-exceptions>", "</global-exceptions>");
			assertTrue(xml, global.contains("<exception key=\"error.db\" type=\"java.sql.SQLException\" path=\"/error.jsp\""));
			String action = Wizards.part(xml, "<action path=\"/login\"", "</action>");
			assertTrue(xml, action.contains("<exception key=\"error.io\" type=\"java.io.IOException\" path=\"/io.jsp\" scope=\"session\""));
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void editExceptionInPlace() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("ExceptionEdit" + v, v);
			Wizards.strutsLibraries(project, v);
			// The fixture config already holds an error.db global exception that points to
			// /error.jsp, which is what the double-click finds.
			Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("struts-config-elements.xml"));
			StrutsConfigEditor editor = Wizards.openConfig(project);
			// The callback gets the dialog that the double-click opens; its first two checks show
			// the wizard starts filled from the existing element.
			Wizards.doubleClick(editor, "error.db", d -> {
				assertEquals("java.sql.SQLException", Wizards.text(d, "type"));
				assertEquals("/error.jsp", Wizards.text(d, "path"));
				Wizards.set(d, "path", "/db.jsp");
				Wizards.finish(d);
			});
			String xml = Wizards.saved(editor);
			String global = Wizards.part(xml, "<global-exceptions>", "</global-exceptions>");
			// /error.jsp being gone shows the element was changed in place rather than a second
			// one added.
			assertTrue(xml, global.contains("<exception key=\"error.db\" type=\"java.sql.SQLException\" path=\"/db.jsp\"") && !global.contains("/error.jsp"));
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void pageRefusesATypeOrModuleThatDoesNotExistAndTakesAnEmptiedHandler() throws Exception {
		// Only v 1 is used here.
		IProject project = Projects.strutsProject("ExceptionCheck", 1);
		Wizards.strutsLibraries(project, 1);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "key", "error.db");
		Wizards.set(dialog, "path", "/error.jsp");
		Wizards.set(dialog, "type", "com.x.NoSuchException");
		assertEquals(Messages.NewEasyStrutsWizardPage_error_type_not_exist, Wizards.refused(dialog));
		Wizards.set(dialog, "type", "java.sql.SQLException");
		assertTrue(Wizards.finishButton(dialog).isEnabled());
		// The module's original value is kept so it can be put back after trying a file that does
		// not exist.
		String module = Wizards.text(dialog, "projectModuleName");
		Wizards.set(dialog, "projectModuleName", "/ExceptionCheck/WebRoot/WEB-INF/none.xml");
		assertEquals(Messages.NewEasyStrutsWizardPage_error_module_file_not_exist, Wizards.refused(dialog));
		Wizards.set(dialog, "projectModuleName", module);
		Wizards.set(dialog, "handler", "com.x.NoSuchHandler");
		assertEquals(Messages.NewEasyStrutsWizardPage_error_type_not_exist, Wizards.refused(dialog));
		// A handler cleared back to empty counts as no handler, so Finish becomes enabled again.
		Wizards.set(dialog, "handler", "");
		assertTrue("an emptied handler is no mistake", Wizards.finishButton(dialog).isEnabled());
		// Closed without finishing, so nothing is written to the config.
		dialog.close();
		Workbench.page().closeEditor(editor, false);
	}
}
