/*
 * Drives the plug-in's user interface the way a user would: the Add Struts Capabilities wizard
 * from the Project Explorer context menu, the project's Struts property page, and the problem
 * markers put on struts-config files. Each wizard test first queues its steps with onWizard and
 * only then picks the menu item, because the wizard opens modally inside the item's selection
 * handler. Timers then run the steps, record and close any message dialogs, and close the wizard.
 * The results are checked afterwards on the files, the project nature and the marker lines.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.builder.StrutsNature;
import com.privavik.struts.easystruts.core.StrutsProject;

/** Add Struts capabilities from a web project's context menu, the Struts property page, validation of struts-config files. */
public class StrutsSupportTest {

	private static final String ADD_STRUTS = "Add Struts Capabilities...";

	private static final String APPLY_AND_CLOSE = "Apply and Close";

	@Test
	public void contextMenuAddsStrutsCapabilitiesToAWebProject() throws Exception {
		IProject project = Projects.webProject("SupportWeb", Projects.WEB_XML);
		// Picking the 1.2 radio and then Finish runs the wizard with its other defaults.
		onWizard(shell -> {
			click(shell, Messages.NewStrutsSupportWizardPage_label_struts_1_2);
			click(shell, IDialogConstants.FINISH_LABEL);
		});
		runContextMenuItem(project, ADD_STRUTS);

		String webXml = Projects.read(project.getFile("WebRoot/WEB-INF/web.xml"));
		// (?s) lets .* span lines, so the servlet and then its mapping are matched in order across
		// the whole file.
		assertTrue(webXml, webXml.matches("(?s).*<servlet>\\s*<servlet-name>action</servlet-name>\\s*"
				+ "<servlet-class>org.apache.struts.action.ActionServlet</servlet-class>\\s*<init-param>\\s*"
				+ "<param-name>config</param-name>\\s*<param-value>/WEB-INF/struts-config.xml</param-value>.*"
				+ "<servlet-mapping>\\s*<servlet-name>action</servlet-name>\\s*<url-pattern>\\*.do</url-pattern>.*"));
		String config = Projects.read(project.getFile("WebRoot/WEB-INF/struts-config.xml"));
		assertTrue(config, config.contains("struts-config_1_2.dtd")
				&& config.contains("<message-resources parameter=\"com.yourcompany.struts.ApplicationResources\""));
		assertTrue(project.getFile("src/com/yourcompany/struts/ApplicationResources.properties").exists());
		assertTrue(project.getFile("WebRoot/WEB-INF/lib/struts.jar").exists());
		assertTrue(project.getFile("WebRoot/WEB-INF/lib/commons-digester-1.6.jar").exists());
		assertTrue("struts.jar on the build path", org.eclipse.jdt.core.JavaCore.create(project)
				.findType("org.apache.struts.action.Action") != null);
		assertTrue(project.getFile("WebRoot/WEB-INF/struts-html.tld").exists());
		assertTrue(project.hasNature(StrutsNature.NATURE_ID));
		assertEquals(2, new StrutsProject(project).getStrutsVersion());
		// contextMenuItem returns false when the item is listed but disabled, so the command is
		// not offered a second time; a missing item would throw instead.
		assertFalse("offered again", contextMenuItem(project, ADD_STRUTS, item -> { }));
	}

	@Test
	public void invalidBasePackageIsShownOnThePageAndNothingIsWritten() throws Exception {
		IProject project = Projects.webProject("SupportWebMistake", Projects.WEB_XML);
		String[] shown = new String[2];
		onWizard(shell -> {
			// The base package field is found by its default text; a segment starting with a digit
			// is not a valid Java name.
			find(shell, Text.class, t -> "com.yourcompany.struts".equals(t.getText())).setText("com.1bad");
			// JFace stores the window in its shell's data, so the shell leads back to the
			// WizardDialog and its current page.
			shown[0] = ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
			// Values are copied into shown because the steps run in a timer, while the asserts run
			// only after the wizard has closed.
			shown[1] = String.valueOf(find(shell, Button.class, b -> IDialogConstants.FINISH_LABEL.equals(b.getText())).isEnabled());
		});
		runContextMenuItem(project, ADD_STRUTS);

		assertEquals(Messages.NewStrutsSupportWizardPage_error_invalid_base_package_name, shown[0]);
		assertEquals("Finish enabled", "false", shown[1]);
		// Finish stays disabled, so onWizard closes the wizard, and web.xml must still equal the
		// text it was created with.
		assertEquals(Projects.WEB_XML, Projects.read(project.getFile("WebRoot/WEB-INF/web.xml")));
		assertFalse(project.getFile("WebRoot/WEB-INF/struts-config.xml").exists());
		assertFalse(project.hasNature(StrutsNature.NATURE_ID));
	}

	/** A struts-config.xml that does not parse: the page opens in error, and the retry with another version after a change leaves one version on. */
	@Test
	public void brokenConfigIsShownOnOpeningAndOneVersionStaysSelected() throws Exception {
		IProject project = Projects.webProject("SupportWebBrokenConfig", Projects.WEB_XML);
		Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), "<struts-config>");
		String[] shown = new String[3];
		Wizards.whenOpen(MessageDialog.class, d -> { }); // the error dialog of the check while the page is built
		onWizard(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			shown[0] = dialog.getCurrentPage().getErrorMessage();
			shown[1] = String.valueOf(Wizards.finishButton(dialog).isEnabled());
			click(shell, Messages.NewStrutsSupportWizardPage_label_struts_1_2);
			Wizards.set(dialog, "config", "/WEB-INF/struts-config.xml");
			SelectionButtonDialogFieldGroup version = (SelectionButtonDialogFieldGroup) Wizards.field(dialog, "version");
			// Joins the three version buttons' states into one string, for example falsetruefalse.
			shown[2] = "" + version.getSelectionButton(0).getSelection() + version.getSelectionButton(1).getSelection() + version.getSelectionButton(2).getSelection();
		});
		runContextMenuItem(project, ADD_STRUTS);

		assertTrue(String.valueOf(shown[0]), shown[0] != null && shown[0].startsWith("The file is not a valid Struts 1."));
		assertEquals("Finish enabled", "false", shown[1]);
		// Splitting on true with limit -1 keeps the empty ends, so the piece count minus one
		// counts occurrences: falsetruefalse gives two pieces, which means one selected button.
		assertEquals(1, shown[2].split("true", -1).length - 1);
		assertFalse(project.hasNature(StrutsNature.NATURE_ID));
	}

	/** A Servlet 2.4 web.xml (a namespace, no DOCTYPE) that has the servlet name and the pattern already, an existing config, no copying. */
	@Test
	public void existingServletMappingAndConfigAreKeptAndTheUserIsTold() throws Exception {
		IProject project = Projects.webProject("SupportWebExisting", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">\n"
				+ "  <servlet><servlet-name>action</servlet-name><servlet-class>x.Other</servlet-class></servlet>\n"
				+ "  <servlet-mapping><servlet-name>action</servlet-name><url-pattern>*.do</url-pattern></servlet-mapping>\n</web-app>\n");
		// Projects.data supplies a complete config, which is compared afterwards to show that the
		// wizard left it unchanged.
		IFile config = Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("struts-config.xml"));
		List<String> told = onWizard(shell -> {
			// Clicking toggles these check boxes; the asserts below expect no lib folder and no
			// tag library file, so both copy options end up off.
			click(shell, Messages.check_install_struts_jars);
			click(shell, Messages.check_install_struts_tlds);
			click(shell, IDialogConstants.FINISH_LABEL);
		});
		runContextMenuItem(project, ADD_STRUTS);

		String webXml = Projects.read(project.getFile("WebRoot/WEB-INF/web.xml"));
		// An existing servlet named action makes the wizard add its own servlet as action_tmp; the
		// namespace must not appear as an empty xmlns, and no DOCTYPE may be added to this
		// namespaced file.
		assertTrue(webXml, webXml.contains("<servlet-name>action_tmp</servlet-name>") && !webXml.contains("xmlns=\"\"")
				&& !webXml.contains("<!DOCTYPE"));
		// Splitting on the tag and subtracting one counts its occurrences, so the existing *.do
		// mapping must remain the only one.
		assertEquals(webXml, 1, webXml.split("<servlet-mapping>").length - 1);
		// told holds the two message texts in the order the dialogs appeared: the renamed servlet
		// first, then the mapping that could not be added.
		assertEquals(List.of(MessageFormat.format(Messages.NewEasyStrutsWizard_dialog_error_message_servlet_present, "action", "action_tmp"),
				MessageFormat.format(Messages.NewEasyStrutsWizard_dialog_error_message_cannot_add_servlet_mapping, "*.do")), told);
		assertEquals(Projects.data("struts-config.xml"), Projects.read(config));
		assertFalse(project.getFolder("WebRoot/WEB-INF/lib").exists());
		assertFalse(project.getFile("WebRoot/WEB-INF/struts-html.tld").exists());
		assertTrue(project.hasNature(StrutsNature.NATURE_ID));
	}

	@Test
	public void propertyPageShowsTheSettingsAndSavesAValidBasePackage() throws Exception {
		IProject project = Projects.strutsProject("SupportProps", 1);
		// Opens the project's property dialog directly on the Struts page, found by its id.
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(Workbench.page().getWorkbenchWindow().getShell(), project,
				"com.privavik.eclipse.struts.properties.StrutsProjectPropertiesPage", null, null);
		// A non-blocking open returns at once, so the test can type into the page; finally closes
		// the dialog whatever fails.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			List<String> labels = new ArrayList<>();
			// ArrayList.add always returns true, so the predicate never matches: find walks every
			// Label, and the predicate only collects their texts.
			find(dialog.getShell(), Label.class, l -> !labels.add(l.getText()));
			assertTrue(labels.toString(), labels.containsAll(List.of("/WebRoot", "Jakarta Struts 1.1", "action", "*.do")));
			Text basePackage = find(dialog.getShell(), Text.class, t -> "com.x".equals(t.getText()));
			// A double dot makes an empty package segment, which the page rejects, and Apply and
			// Close is disabled.
			basePackage.setText("com..bad");
			assertEquals(Messages.StrutsProjectPropertiesPage_error_invalid_base_package_specified,
					((IDialogPage) dialog.getSelectedPage()).getErrorMessage());
			assertFalse(find(dialog.getShell(), Button.class, b -> APPLY_AND_CLOSE.equals(b.getText())).isEnabled());
			basePackage.setText("com.acme.web");
			click(dialog.getShell(), APPLY_AND_CLOSE);
		} finally {
			dialog.close();
		}
		assertEquals("com.acme.web", new StrutsProject(project).getBaseJavaPackage());
	}

	@Test
	public void savingABrokenStrutsConfigMarksItUntilFixed() throws Exception {
		IProject project = Projects.strutsProject("SupportValidation", 1);
		IFile config = project.getFile("WebRoot/WEB-INF/struts-config.xml");
		String good = Projects.data("struts-config.xml");

		// The mismatched end tag makes the file malformed; the expected marker lines follow the
		// layout of the data file.
		Projects.write(config, good.replace("</form-beans>", "</form-bean>"));
		// Markers are set some time after the write, so each state is polled for up to 10 seconds.
		assertTrue("malformed", Workbench.waitFor(() -> lines(config).equals(List.of(6)), 10000));
		Projects.write(config, good.replace("<global-forwards>", "<global-forwards><bogus/>"));
		assertTrue("not allowed by the DTD", Workbench.waitFor(() -> lines(config).equals(List.of(7, 9)), 10000));
		Projects.write(config, good);
		assertTrue("fixed", Workbench.waitFor(() -> lines(config).isEmpty(), 10000));
	}

	/** Checked: struts*.xml (any case) right in WEB-INF or META-INF, against its DOCTYPE's DTD when it has one. */
	@Test
	public void onlyStrutsFilesInWebInfOrMetaInfAreChecked() throws Exception {
		IProject project = Projects.strutsProject("SupportValidationScope", 1);
		String broken = "<struts-config>";
		// A mixed-case name and extension in META-INF check that the file matching ignores case.
		IFile module = project.getFile("WebRoot/META-INF/Struts-Module.XML");
		// The first two files are not directly in WEB-INF or META-INF, the third has no struts
		// name, and the last ends up without a DOCTYPE.
		IFile[] unmarked = { project.getFile("WebRoot/struts-config.xml"), project.getFile("WebRoot/WEB-INF/conf/struts-x.xml"),
				project.getFile("WebRoot/WEB-INF/tiles-defs.xml"), project.getFile("WebRoot/WEB-INF/struts-nodtd.xml") };
		// One workspace operation writes all the files, so their changes arrive together.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			for (IFile file : unmarked)
				Projects.write(file, broken);
			// Replaces the broken text with a well-formed root that holds an unknown element;
			// without a DOCTYPE there is no DTD to check it against, so it stays unmarked.
			Projects.write(unmarked[3], "<struts-config><bogus/></struts-config>");
			Projects.write(module, broken);
		}, null);

		// The other files are checked only once the module is marked, since all of them were
		// written in the same operation.
		assertTrue(Workbench.waitFor(() -> lines(module).size() == 1, 10000));
		for (IFile file : unmarked)
			assertEquals(file.toString(), List.of(), lines(file));
	}

	/** Line numbers of the file's Struts config problem markers. */
	private static List<Integer> lines(IFile file) {
		List<Integer> lines = new ArrayList<>();
		for (IMarker marker : markers(file))
			lines.add(marker.getAttribute(IMarker.LINE_NUMBER, 0));
		// Sorting makes the order of the markers irrelevant when lists are compared.
		Collections.sort(lines);
		return lines;
	}

	private static IMarker[] markers(IFile file) {
		try {
			// Finds only markers of exactly this type on the file itself: subtypes are excluded,
			// and so are members.
			return file.findMarkers(StrutsPlugin.STRUTS_CONFIG_PROBMARKER_ID, false, IResource.DEPTH_ZERO);
		} catch (Exception e) {
			// The exception is rethrown unchecked, so lines can run inside waitFor lambdas.
			throw new RuntimeException(e);
		}
	}

	/** Shows the Project Explorer's context menu on the project and runs the item with this label (when enabled). */
	private static void runContextMenuItem(IProject project, String label) throws Exception {
		assertTrue("enabled", contextMenuItem(project, label, item -> item.notifyListeners(SWT.Selection, new Event())));
	}

	/** Whether the context menu item is enabled; hands it to the consumer when it is. */
	private static boolean contextMenuItem(IProject project, String label, Consumer<MenuItem> use) throws Exception {
		IViewPart explorer = Workbench.page().showView(IPageLayout.ID_PROJECT_EXPLORER);
		TreeViewer viewer = (TreeViewer) explorer.getSite().getSelectionProvider();
		// selectReveal is repeated inside the poll because the explorer may not show the project
		// yet.
		assertTrue(Workbench.waitFor(() -> {
			((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
			return project.equals(((IStructuredSelection) viewer.getSelection()).getFirstElement());
		}, 5000));
		Menu menu = viewer.getTree().getMenu();
		// Sending Show lets the menu's show listeners build the items that a right-click would
		// show.
		menu.notifyListeners(SWT.Show, new Event());
		try {
			for (MenuItem item : menu.getItems()) {
				if (label.equals(item.getText())) {
					boolean enabled = item.getEnabled();
					if (enabled)
						use.accept(item);
					return enabled;
				}
			}
			// The first item with the label decides the result; if there is none, the test fails.
			throw new AssertionError("no menu item " + label);
		} finally {
			// Hide undoes the Show; the menu may already be disposed by then, so that is checked
			// first.
			if (!menu.isDisposed())
				menu.notifyListeners(SWT.Hide, new Event());
		}
	}

	/**
	 * Runs the steps on the next wizard dialog's shell once it shows, then closes the dialog if it is still open. Returns
	 * the messages of the dialogs that opened over it meanwhile (each is closed).
	 */
	private static List<String> onWizard(Consumer<Shell> steps) {
		List<String> told = new ArrayList<>();
		Display display = Display.getCurrent();
		// Polls every 100 ms, for at most 100 tries or about 10 seconds, for a visible shell whose
		// data is a WizardDialog.
		display.timerExec(100, new Runnable() {
			int tries;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof WizardDialog && shell.isVisible()) {
						// Watching for message dialogs starts before the steps run, so dialogs
						// opened by Finish are recorded and closed too.
						closeDialogsOver(shell, told);
						try {
							steps.accept(shell);
						} finally {
							// A Finish that succeeded has already disposed the shell; otherwise
							// the wizard is closed here so that the menu call blocked on it can
							// return.
							if (!shell.isDisposed())
								((WizardDialog) shell.getData()).close();
						}
						return;
					}
				}
				if (++tries < 100)
					display.timerExec(100, this);
			}
		});
		// The list is filled later by the timers, and it is complete once the menu item call has
		// returned.
		return told;
	}

	private static void closeDialogsOver(Shell wizard, List<String> told) {
		Display display = wizard.getDisplay();
		display.timerExec(100, new Runnable() {
			public void run() {
				// Polling stops for good once the wizard is gone.
				if (wizard.isDisposed())
					return;
				for (Shell shell : display.getShells())
					if (shell != wizard && shell.isVisible() && shell.getData() instanceof MessageDialog) {
						// The dialog's first non-empty Label is taken as its message.
						told.add(find(shell, Label.class, l -> l.getText().length() > 0).getText());
						((MessageDialog) shell.getData()).close();
					}
				// Reschedules itself every 100 ms for as long as the wizard exists.
				display.timerExec(100, this);
			}
		});
	}

	/** Selects the button (push, radio or check box) with this text as a click does. */
	private static void click(Composite parent, String text) {
		Button button = find(parent, Button.class, b -> text.equals(b.getText()));
		// Setting a radio button's selection in code does not clear its group, so any selected
		// sibling is cleared and notified, as a real click would do.
		if ((button.getStyle() & SWT.RADIO) != 0)
			for (Control sibling : button.getParent().getChildren())
				if (sibling instanceof Button && sibling != button && ((Button) sibling).getSelection()) {
					((Button) sibling).setSelection(false);
					sibling.notifyListeners(SWT.Selection, new Event());
				}
		if ((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0)
			button.setSelection(!button.getSelection() || (button.getStyle() & SWT.RADIO) != 0);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
		for (Control child : parent.getChildren()) {
			// Searches depth first and returns the first match in child order, or null when
			// nothing matches.
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Composite) {
				T found = find((Composite) child, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
