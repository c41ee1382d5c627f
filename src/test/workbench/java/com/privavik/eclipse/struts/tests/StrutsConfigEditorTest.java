/*
 * Opens struts-config.xml in the multipage editor and checks its pages, preferences, validation on
 * page switches, saving with the .mex layout file, reverting, and that closing releases listeners.
 * Editors are opened through whileClosingDialogs, which answers every modal dialog from a
 * repeating display timer and records what each dialog showed. That lets a test both get past
 * prompts and assert on them. The static helpers are package-visible for use by other tests, and
 * the @After method closes all editors without saving.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;

/** The struts-config editor: opening it, the Source page's validation gate, save and revert. */
public class StrutsConfigEditorTest {

	/**
	 * The id of the XML multipage editor, which opens the file when its project has no Struts
	 * support.
	 */
	static final String XML_EDITOR_ID = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
	/**
	 * The command id of Content Assist, used to find its action in the Edit menu.
	 */
	static final String CONTENT_ASSIST = "org.eclipse.ui.edit.text.contentAssist.proposals";

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	@Test
	public void opensAStrutsConfigWithDesignAndSourcePages() throws Exception {
		IFile file = Projects.strutsProject("EditorOpen", 1).getFile("WebRoot/WEB-INF/struts-config.xml");
		List<String> dialogs = new ArrayList<>();
		// open records every dialog it answers while opening. The mention of .struts-config.mex
		// shows a dialog about the layout file appeared, since the fixture does not write one.
		StrutsConfigEditor editor = open(file, dialogs);
		IEditorPart[] pages = editor.findEditors(editor.getEditorInput());
		// The Design page, a StrutsEditor, is at index 0 and the Source page is at index 1.
		assertEquals(2, pages.length);
		assertTrue(pages[0] instanceof StrutsEditor);
		assertTrue(pages[1] instanceof SourceEditor);
		assertEquals("the preferred start page is Design", StrutsConfigEditor.MODELER_PAGE, editor.getActivePage());
		assertTrue(hasAction(editor, "/login"));
		assertTrue(dialogs.toString(), dialogs.toString().contains(".struts-config.mex"));
		assertEquals("the Edit menu's Content Assist on the Design page", "Con&tent Assist", editMenuAction(CONTENT_ASSIST).getText());
		editor.setActiveEditor(pages[1]);
		assertTrue("the Edit menu's Content Assist works on the Source page", editMenuAction(CONTENT_ASSIST).isEnabled());
	}

	@Test
	public void startPageAndDesignerFollowThePreferencesAndOtherProjectsGetTheDefaultEditor() throws Exception {
		IFile file = Projects.strutsProject("EditorPrefs", 1).getFile("WebRoot/WEB-INF/struts-config.xml");
		IPreferenceStore store = StrutsPlugin.getDefault().getPreferenceStore();
		List<String> dialogs = new ArrayList<>();
		try {
			// These preference values are reset in the finally block so later tests open with the
			// defaults.
			store.setValue("startmode", "source");
			StrutsConfigEditor editor = open(file, dialogs);
			assertEquals(2, editor.findEditors(editor.getEditorInput()).length);
			assertEquals(1, editor.getActivePage());
			Workbench.page().closeEditor(editor, false);

			store.setValue("startmode", "design");
			// With the designer disabled, the editor has only the Source page at index 0 and no
			// flow modeler.
			store.setValue("Disable Designer", true);
			editor = open(file, dialogs);
			IEditorPart[] pages = editor.findEditors(editor.getEditorInput());
			assertEquals(1, pages.length);
			assertTrue(pages[0] instanceof SourceEditor);
			assertNull(editor.getFlowModeler());
			assertEquals(0, editor.getActivePage());
			// The list is cleared so that only the dialog of Save As is counted, and it must be
			// the SaveAsDialog.
			dialogs.clear();
			StrutsConfigEditor sourceOnly = editor;
			whileClosingDialogs(dialogs, () -> { sourceOnly.doSaveAs(); return null; });
			assertTrue("Save As with the Source page alone: " + dialogs, dialogs.size() == 1 && dialogs.get(0).startsWith("SaveAsDialog"));
			Workbench.page().closeEditor(editor, false);
		} finally {
			store.setToDefault("startmode");
			store.setToDefault("Disable Designer");
		}

		// The project lacks the Struts nature, so opening its struts-config.xml falls back to the
		// XML editor and shows a notice.
		IProject web = Projects.webProject("EditorNoStruts", Projects.WEB_XML);
		IFile other = Projects.write(web.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("struts-config.xml"));
		IDE.openEditor(Workbench.page(), other);
		Workbench.flush();
		IEditorReference[] refs = Workbench.page().findEditors(new FileEditorInput(other), XML_EDITOR_ID, IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
		assertEquals(1, refs.length);
		StringBuilder shown = new StringBuilder();
		// The notice is found by collecting the text of every label and text field in the
		// workbench window.
		texts(Workbench.page().getWorkbenchWindow().getShell(), shown);
		assertTrue(shown.toString(), shown.toString().contains("The project EditorNoStruts has no Struts support, so struts-config.xml cannot be opened"));

		Workbench.page().closeAllEditors(false);
		StrutsConfigEditor closed = open(file, dialogs);
		// The editor is closed while the Source page is active. Reopening it must still give both
		// pages.
		closed.setActiveEditor(closed.findEditors(closed.getEditorInput())[1]);
		Workbench.page().closeEditor(closed, false);
		StrutsConfigEditor reopened = open(file, dialogs);
		assertEquals("a config opens after another was closed on its Source page", 2, reopened.findEditors(reopened.getEditorInput()).length);
	}

	@Test
	public void sourceEditsAreValidatedOnTheWayToDesignSavedWithTheLayoutAndReverted() throws Exception {
		IProject project = Projects.strutsProject("EditorSource", 1);
		IFile file = project.getFile("WebRoot/WEB-INF/struts-config.xml");
		List<String> dialogs = new ArrayList<>();
		StrutsConfigEditor editor = open(file, dialogs);
		IEditorPart[] pages = editor.findEditors(editor.getEditorInput());
		SourceEditor source = (SourceEditor) pages[1];
		editor.setActiveEditor(source);
		IDocument document = source.getDocumentProvider().getDocument(source.getEditorInput());
		String original = document.get();

		// Inserts a second /login action just before the closing </action-mappings>.
		int at = document.get().indexOf("  </action-mappings>");
		document.replace(at, 0, "    <action path=\"/login\" type=\"com.x.Other\"/>\n");
		dialogs.clear();
		// Switching to Design validates the source. The duplicate raises one dialog and keeps page
		// 1 active.
		whileClosingDialogs(dialogs, () -> { editor.setActiveEditor(pages[0]); return null; });
		assertEquals("a duplicate action keeps the editor on Source", 1, editor.getActivePage());
		assertEquals(dialogs.toString(), 1, dialogs.size());
		assertEquals("[14 error Duplicate action /login: it is already defined at line 11.]", problems(source).toString());

		// Renaming the inserted path to /logout removes the duplicate, so the switch to Design
		// succeeds and the diagram shows the new action.
		at = document.get().indexOf("/login\" type=\"com.x.Other");
		document.replace(at, "/login".length(), "/logout");
		dialogs.clear();
		whileClosingDialogs(dialogs, () -> { editor.setActiveEditor(pages[0]); return null; });
		assertEquals(dialogs.toString(), 0, editor.getActivePage());
		assertTrue(hasAction(editor, "/logout"));

		// Saving writes both the XML and the .mex layout file beside it, which must then mention
		// /logout.
		editor.doSave(null);
		assertFalse(editor.isDirty());
		assertTrue(Projects.read(file).contains("<action path=\"/logout\" type=\"com.x.Other\"/>"));
		IFile mex = file.getParent().getFile(new Path(".struts-config.mex"));
		assertTrue(mex.exists());
		assertTrue(Projects.read(mex), Projects.read(mex).contains("/logout"));

		editor.setActiveEditor(source);
		String saved = document.get();
		// Putting the original text back makes the editor dirty. Revert asks for confirmation,
		// which the timer answers with the default button, and the document then returns to the
		// saved text.
		document.replace(0, document.getLength(), original);
		assertTrue(editor.isDirty());
		dialogs.clear();
		whileClosingDialogs(dialogs, () -> { source.getAction(ITextEditorActionConstants.REVERT_TO_SAVED).run(); return null; });
		assertEquals(dialogs.toString(), 1, dialogs.size());
		assertEquals(saved, document.get());
		assertFalse(editor.isDirty());
		assertFalse("the reverted edits cannot be undone", editor.getUnifiedUndoManager().canUndo());
	}

	@Test
	public void validationMarksTheConfigsErrorsAndWarnings() throws Exception {
		IFile file = Projects.strutsProject("EditorValidation", 1).getFile("WebRoot/WEB-INF/struts-config.xml");
		List<String> dialogs = new ArrayList<>();
		StrutsConfigEditor editor = open(file, dialogs);
		IEditorPart[] pages = editor.findEditors(editor.getEditorInput());
		SourceEditor source = (SourceEditor) pages[1];
		editor.setActiveEditor(source);
		// The document has duplicates and missing attributes in each section. The expected list is
		// sorted as strings, which is why "10 …" comes before "5 …".
		source.getDocumentProvider().getDocument(source.getEditorInput()).set("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<struts-config>\n"
				+ "  <form-beans>\n    <form-bean name=\"a\" type=\"A\"/>\n    <form-bean name=\"a\" type=\"B\"/>\n    <form-bean type=\"C\"/>\n  </form-beans>\n"
				+ "  <global-forwards>\n    <forward name=\"f\" path=\"/f.jsp\"/>\n    <forward name=\"f\" path=\"/g.jsp\"/>\n    <forward/>\n  </global-forwards>\n"
				+ "  <action-mappings>\n    <action path=\"/x\" name=\"a\"/>\n    <action path=\"/x\" name=\"b\"/>\n    <action type=\"X\"/>\n  </action-mappings>\n"
				+ "</struts-config>\n");
		whileClosingDialogs(dialogs, () -> { editor.setActiveEditor(pages[0]); return null; });
		assertEquals(1, editor.getActivePage());
		assertEquals("[10 error Duplicate global forward f at line 10., 11 error The name attribute is not defined., 11 warning The path attribute is not defined., "
				+ "15 error Duplicate action /x: it is already defined at line 14., 15 warning The form bean b is not defined., 16 error The path attribute is not defined., "
				+ "5 error Duplicate form bean a at line 5., 6 error The name attribute is not defined.]", problems(source).toString());
	}

	@Test
	public void aGlobalForwardWhoseSourceDoesNotParseLeavesTheDiagram() throws Exception {
		IFile file = Projects.strutsProject("EditorOddForward", 1).getFile("WebRoot/WEB-INF/struts-config.xml");
		// Adds a forward with an x:y attribute whose prefix is never declared. The diagram must
		// still open and show /login.
		Projects.write(file, Projects.data("struts-config.xml").replace("<forward name=\"home\" path=\"/index.jsp\"/>",
				"<forward name=\"home\" path=\"/index.jsp\"/>\n    <forward name=\"odd\" path=\"/odd.jsp\" x:y=\"1\"/>"));
		StrutsConfigEditor editor = open(file, new ArrayList<>());
		assertTrue(hasAction(editor, "/login"));
	}

	@Test
	public void closedEditorLeavesNoListeners() throws Exception {
		IFile file = Projects.strutsProject("EditorClosed", 1).getFile("WebRoot/WEB-INF/struts-config.xml");
		List<String> dialogs = new ArrayList<>();
		Workbench.page().closeEditor(open(file, dialogs), false);
		// Wizards.call reaches the workspace's notification manager and the listener arrays
		// reflectively. The first open and close cycle runs before counting, so any one-time
		// listeners are already in the baseline; a second cycle must leave both counts unchanged.
		Object workspace = Wizards.call(ResourcesPlugin.getWorkspace(), "getNotificationManager");
		IPreferenceStore sse = SSEUIPlugin.getInstance().getPreferenceStore();
		int resourceListeners = ((Object[]) Wizards.call(workspace, "getListeners")).length;
		int preferenceListeners = ((Object[]) Wizards.call(sse, "getListeners")).length;
		StrutsConfigEditor editor = open(file, dialogs);
		Workbench.page().closeEditor(editor, false);
		Workbench.flush();
		assertEquals(resourceListeners, ((Object[]) Wizards.call(workspace, "getListeners")).length);
		assertEquals(preferenceListeners, ((Object[]) Wizards.call(sse, "getListeners")).length);
	}

	/** The action of the window's Edit menu item that has that command id. */
	static IAction editMenuAction(String commandId) {
		// The cast to the internal WorkbenchWindow gives access to the window's menu manager.
		IMenuManager edit = (IMenuManager) ((WorkbenchWindow) Workbench.page().getWorkbenchWindow()).getMenuManager().find(IWorkbenchActionConstants.M_EDIT);
		for (IContributionItem item : edit.getItems()) {
			// Items contributed by an editor are wrapped in SubContributionItem, so the inner item
			// is unwrapped before checking it.
			if (item instanceof SubContributionItem)
				item = ((SubContributionItem) item).getInnerItem();
			if (item instanceof ActionContributionItem && commandId.equals(((ActionContributionItem) item).getAction().getActionDefinitionId()))
				return ((ActionContributionItem) item).getAction();
		}
		// null when no Edit menu item carries that command id.
		return null;
	}

	/** Whether the Design page's diagram shows the action mapping of that path. */
	static boolean hasAction(StrutsConfigEditor editor, String path) {
		StrutsConfigDiagram diagram = editor.getFlowModeler().getConfigDiagram();
		// The diagram maps the web-app form of the path to its activity. contains then checks that
		// activity is among the diagram's shown children, and a missing mapping gives null, which
		// is never contained.
		return diagram.getChildren().contains(diagram.getStrutsActivityMap().get(diagram.getWebAppPath(path)));
	}

	/** The validator's annotations on the Source page: "line error|warning message", sorted. */
	static List<String> problems(SourceEditor source) throws Exception {
		IDocument document = source.getDocumentProvider().getDocument(source.getEditorInput());
		List<String> problems = new ArrayList<>();
		for (Iterator<?> i = source.getAnnotationModel().getAnnotationIterator(); i.hasNext();) {
			Annotation a = (Annotation) i.next();
			// getLineOfOffset counts from 0, so 1 is added to match the editor's line numbers.
			int line = document.getLineOfOffset(source.getAnnotationModel().getPosition(a).getOffset()) + 1;
			// Annotations of any other type are left out.
			if (SourceEditor.ERROR_ANNOTATION_TYPE.equals(a.getType()))
				problems.add(line + " error " + a.getText());
			else if (SourceEditor.WARNING_ANNOTATION_TYPE.equals(a.getType()))
				problems.add(line + " warning " + a.getText());
		}
		// Sorting makes the result independent of the annotation model's iteration order.
		Collections.sort(problems);
		return problems;
	}

	static StrutsConfigEditor open(IFile file, List<String> dialogs) throws Exception {
		// IDE.openEditor can raise dialogs while opening, so it runs under the dialog closer.
		return (StrutsConfigEditor) whileClosingDialogs(dialogs, () -> IDE.openEditor(Workbench.page(), file));
	}

	/**
	 * Like Callable, so lambdas passed in may throw checked exceptions.
	 */
	interface Call<T> {
		T call() throws Exception;
	}

	/**
	 * Runs the call while a timer answers every modal dialog it opens: a message dialog with its default button,
	 * any other dialog (a wizard) by closing it. Each dialog's class, title and labels go to texts.
	 */
	static <T> T whileClosingDialogs(List<String> texts, Call<T> call) throws Exception {
		// Must run on the UI thread. The timer fires while call.call() is spinning the event loop,
		// for example inside a dialog's open.
		Display display = Display.getCurrent();
		// The flag is held in an array so the finally block can stop the anonymous Runnable, which
		// can only read effectively final locals.
		boolean[] on = { true };
		Runnable closer = new Runnable() {
			public void run() {
				if (!on[0])
					return;
				for (Shell shell : modalShells()) {
					Object window = shell.getData();
					texts.add(describe(shell));
					Button button = shell.getDefaultButton();
					// A MessageDialog is answered by firing Selection on its default button. Any
					// other JFace Window is closed, and a bare shell is closed directly.
					if (window instanceof MessageDialog && button != null)
						button.notifyListeners(SWT.Selection, null);
					else if (window instanceof Window)
						((Window) window).close();
					else
						shell.close();
				}
				// Reschedules itself every 50 ms until the flag is cleared.
				display.timerExec(50, this);
			}
		};
		display.timerExec(50, closer);
		try {
			return call.call();
		} finally {
			// Flushing before clearing the flag gives dialogs that are still pending one more
			// chance to be answered.
			Workbench.flush();
			on[0] = false;
		}
	}

	/** The texts of the labels and text fields under the control. */
	private static void texts(Control control, StringBuilder text) {
		// Labels with empty text are skipped, while every Text and CLabel is appended. Composites
		// are searched recursively.
		if (control instanceof Text)
			text.append(" | ").append(((Text) control).getText());
		if (control instanceof Label && ((Label) control).getText().length() > 0)
			text.append(" | ").append(((Label) control).getText());
		if (control instanceof CLabel)
			text.append(" | ").append(((CLabel) control).getText());
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				texts(child, text);
	}

	/** The modal dialogs showing now. */
	static List<String> openDialogs() {
		List<String> texts = new ArrayList<>();
		for (Shell shell : modalShells())
			texts.add(describe(shell));
		return texts;
	}

	private static List<Shell> modalShells() {
		List<Shell> shells = new ArrayList<>();
		Shell main = Workbench.page().getWorkbenchWindow().getShell();
		// Only visible, undisposed shells with any modal style count, and the workbench window
		// itself is excluded.
		for (Shell shell : Display.getCurrent().getShells())
			if (shell != main && !shell.isDisposed() && shell.isVisible()
					&& (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0)
				shells.add(shell);
		return shells;
	}

	/** The dialog's class (and wizard's), title and labels. */
	private static String describe(Shell shell) {
		Object window = shell.getData();
		// A shell with no data gives an empty class part, so the description starts with ": ".
		StringBuilder text = new StringBuilder(window == null ? "" : window.getClass().getSimpleName());
		if (window instanceof WizardDialog)
			text.append(' ').append(((WizardDialog) window).getCurrentPage().getWizard().getClass().getSimpleName());
		text.append(": ").append(shell.getText());
		texts(shell, text);
		return text.toString();
	}

}
