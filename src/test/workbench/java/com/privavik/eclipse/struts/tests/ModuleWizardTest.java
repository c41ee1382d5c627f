/*
 * Drives the module wizard on fresh Struts projects. Because Finish leaves the dialog open, the
 * creation runs through performCreate. The first test checks every effect of creating a module:
 * the init-param in web.xml, the new config file with the matching DOCTYPE version, its .mex file,
 * the registry entry and the opened editor. The other tests check the page's errors.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.Messages;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

/** The module wizard (File > New > Struts Module) on Struts 1.1 and 1.2 projects; its Finish is licence-gated. */
public class ModuleWizardTest {

	/**
	 * The wizard id handed to Wizards.openNew.
	 */
	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newModule";

	@After
	public void closeDialogs() {
		Wizards.closeDialogs();
	}

	@Test
	public void newModuleWithItsConfigAndItsDeclarationInWebXml() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("ModuleNew" + v, v);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			// The project is named explicitly so the page knows which project gets the module.
			Wizards.set(dialog, "projectName", project.getName());
			Wizards.set(dialog, "name", "admin");
			// The module name fills the config path: admin gives /WEB-INF/struts-config-admin.xml.
			assertEquals("/WEB-INF/struts-config-admin.xml", Wizards.text(dialog, "config"));
			Wizards.finish(dialog);
			assertNotNull("the licence check stops Finish", dialog.getShell());
			assertEquals(Boolean.TRUE, Wizards.call(dialog.getCurrentPage().getWizard(), "performCreate"));
			dialog.close();
			String webXml = Projects.read(project.getFile("WebRoot/WEB-INF/web.xml"));
			// All whitespace is stripped so the check does not depend on how web.xml is indented.
			// The module must be declared as the init-param config/admin of the existing action
			// servlet.
			assertTrue(webXml, Wizards.part(webXml, "<servlet>", "</servlet>").replaceAll("\\s", "")
					.contains("<init-param><param-name>config/admin</param-name><param-value>/WEB-INF/struts-config-admin.xml</param-value></init-param>"));
			IFile config = project.getFile("WebRoot/WEB-INF/struts-config-admin.xml");
			// The new config's DOCTYPE must match the project's version, for example "Struts
			// Configuration 1.2//EN" when v is 2.
			assertTrue(Projects.read(config), Projects.read(config).contains("Struts Configuration 1." + v + "//EN") && Projects.read(config).contains("<struts-config"));
			assertTrue(project.getFile("WebRoot/WEB-INF/.struts-config-admin.mex").exists());
			assertNotNull(StrutsProjectRegistry.getSingleton().getModuleRef(J2EECore.getDefault().getWebProject(project), "admin"));
			assertNotNull("the new module's config is open", Workbench.page().findEditor(new FileEditorInput(config)));
			Workbench.page().closeAllEditors(false);
		}
	}

	/** Opened on a web project without Struts, the page has no project chosen: typing the name asks for one. */
	@Test
	public void pageAsksForAProjectWhenNoneIsChosen() throws Exception {
		// strutsProject makes its project the selected one, so the selection is switched
		// afterwards to the plain web project without Struts.
		Projects.strutsProject("ModuleOther", 1);
		IProject web = Projects.webProject("ModulePlainWeb", Projects.WEB_XML);
		ProjectEclipseUtils.setSelectedProject(web);
		WizardDialog dialog = Wizards.openNew(WIZARD, web);
		Wizards.set(dialog, "name", "admin");
		assertEquals(Messages.NewEasyStrutsWizardPage_error_no_project_selected, Wizards.refused(dialog));
		dialog.close();
	}

	@Test
	public void pageRefusesAConfigFileThatExists() throws Exception {
		IProject project = Projects.strutsProject("ModuleCheck", 1);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "projectName", project.getName());
		Wizards.set(dialog, "name", "main");
		// This is the path of the project's default config, which already exists.
		Wizards.set(dialog, "config", "/WEB-INF/struts-config.xml");
		assertEquals(MessageFormat.format(Messages.NewModuleWizardPage_error_module_exists, "/WEB-INF/struts-config.xml"), Wizards.refused(dialog));
		Wizards.set(dialog, "config", "/WEB-INF/struts-main.xml");
		assertTrue(Wizards.finishButton(dialog).isEnabled());
		dialog.close();
	}
}
