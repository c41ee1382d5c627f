/*
 * Drives the forward wizard on fresh Struts projects, both from File > New and from a double-click
 * in the editor's outline, and checks the forwards in the saved struts-config.xml. Each test
 * closes its own editor without saving, and the @After method only closes leftover dialogs. The
 * last test checks that the label provider used by the scope's Browse dialog returns one cached
 * icon per element.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.dialogs.StrutsConfigLabelProvider;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The forward wizard (File > New > Struts Forward, the outline's double-click) on Struts 1.1 and 1.2 projects. */
public class ForwardWizardTest {

	/**
	 * The wizard id handed to Wizards.openNew.
	 */
	private static final String WIZARD = "com.privavik.eclipse.struts.wizards.newForward";

	@After
	public void closeDialogs() {
		Wizards.closeDialogs();
	}

	@Test
	public void newGlobalAndActionForward() throws Exception {
		// Each version gets two wizard runs. The first uses the default scope and adds a global
		// forward. The second picks scope option 1 and the action /login, and ticks att option 0,
		// which the assertions show comes out as redirect="true".
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("ForwardNew" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			WizardDialog dialog = Wizards.openNew(WIZARD, project);
			Wizards.set(dialog, "name", "logout");
			Wizards.set(dialog, "path", "/logout.jsp");
			Wizards.finish(dialog);
			dialog = Wizards.openNew(WIZARD, project);
			Wizards.click(dialog, "scopeSelect", 1);
			Wizards.set(dialog, "scope", "/login");
			Wizards.set(dialog, "name", "failure");
			Wizards.set(dialog, "path", "/login.jsp");
			Wizards.select(dialog, "att", 0, true);
			Wizards.finish(dialog);
			// The fixture's home forward and the login action's success forward must survive
			// beside the new ones.
			String xml = Wizards.saved(editor);
			String global = Wizards.part(xml, "<global-forwards>", "</global-forwards>");
			assertTrue(xml, global.contains("<forward name=\"home\" path=\"/index.jsp\"/>") && global.contains("<forward name=\"logout\" path=\"/logout.jsp\""));
			String action = Wizards.part(xml, "<action path=\"/login\"", "</action>");
			assertTrue(xml, action.contains("<forward name=\"success\"") && action.contains("<forward name=\"failure\" path=\"/login.jsp\" redirect=\"true\""));
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void editGlobalAndActionForwardInPlace() throws Exception {
		for (int v = 1; v <= 2; v++) {
			IProject project = Projects.strutsProject("ForwardEdit" + v, v);
			StrutsConfigEditor editor = Wizards.openConfig(project);
			// home is a global forward, so only its path is edited here.
			Wizards.doubleClick(editor, "home", d -> {
				assertEquals("home", Wizards.text(d, "name"));
				assertEquals("/index.jsp", Wizards.text(d, "path"));
				Wizards.set(d, "path", "/start.jsp");
				Wizards.finish(d);
			});
			// success belongs to the /login action, so the wizard shows /login as its scope.
			// Renaming it to done must keep its path.
			Wizards.doubleClick(editor, "success", d -> {
				assertEquals("/login", Wizards.text(d, "scope"));
				assertEquals("/welcome.jsp", Wizards.text(d, "path"));
				Wizards.set(d, "name", "done");
				Wizards.finish(d);
			});
			String xml = Wizards.saved(editor);
			String global = Wizards.part(xml, "<global-forwards>", "</global-forwards>");
			assertTrue(xml, global.contains("<forward name=\"home\" path=\"/start.jsp\"") && !global.contains("/index.jsp"));
			String action = Wizards.part(xml, "<action path=\"/login\"", "</action>");
			assertTrue(xml, action.contains("<forward name=\"done\" path=\"/welcome.jsp\"") && !action.contains("success"));
			Workbench.page().closeEditor(editor, false);
		}
	}

	@Test
	public void pageRefusesMissingOrTakenNamesAndUnknownActions() throws Exception {
		IProject project = Projects.strutsProject("ForwardCheck", 1);
		StrutsConfigEditor editor = Wizards.openConfig(project);
		WizardDialog dialog = Wizards.openNew(WIZARD, project);
		Wizards.set(dialog, "path", "/next.jsp");
		// A name made only of a space counts as missing. The expected text replaces the colon in
		// the Name label with a quote, so "Name:" becomes "'Name'".
		Wizards.set(dialog, "name", " ");
		assertEquals(MessageFormat.format(Messages.error_required, "'" + Messages.common_label_name.replace(':', '\'')), Wizards.refused(dialog));
		Wizards.set(dialog, "name", "home");
		// home already exists among the global forwards. The message names both the scope and the
		// forward.
		assertEquals(MessageFormat.format(Messages.NewForwardWizardPage_error_forward_already_exists, Messages.NewForwardWizardPage_message_global, "home"), Wizards.refused(dialog));
		Wizards.set(dialog, "name", "next");
		Wizards.set(dialog, "path", "");
		assertEquals(MessageFormat.format(Messages.error_required, "'" + Messages.common_label_path.replace(':', '\'')), Wizards.refused(dialog));
		Wizards.set(dialog, "path", "/next.jsp");
		// Switching to action scope with no action path typed yet is refused.
		Wizards.click(dialog, "scopeSelect", 1);
		assertEquals(Messages.NewForwardWizardPage_error_action_path_undefined, Wizards.refused(dialog));
		// /nowhere matches no action mapping in the fixture.
		Wizards.set(dialog, "scope", "/nowhere");
		assertEquals(Messages.error_action_not_found, Wizards.refused(dialog));
		Wizards.set(dialog, "scope", "/login");
		assertTrue(Wizards.finishButton(dialog).isEnabled());
		dialog.close();
		// Closing the dialog without finishing must leave the config untouched.
		assertFalse(editor.isDirty());
		Workbench.page().closeEditor(editor, false);
	}

	@Test
	public void actionBrowseDialogMakesEachIconOnce() throws Exception {
		StrutsConfigEditor editor = Wizards.openConfig(Projects.strutsProject("ForwardIcons", 1));
		StrutsModelElement login = StrutsModelUtils.findActionMapping(editor.getStrutsRootElement(), "/login");
		StrutsConfigLabelProvider labels = new StrutsConfigLabelProvider(); // the labels of the scope's Browse dialog
		Image icon = labels.getImage(login);
		assertNotNull(icon);
		// Getting the same Image instance twice shows the provider reuses its icon rather than
		// creating one on every repaint. dispose then releases it.
		assertSame("one icon for every repaint", icon, labels.getImage(login));
		labels.dispose();
		Workbench.page().closeEditor(editor, false);
	}
}
