/*
 * Drives the outline page of an opened struts-config editor through its SWT tree. It checks the
 * element labels, that an edit to the source document rebuilds the viewer input, and that
 * double-clicks open a wizard, a Java editor and a JSP editor. It also checks that Delete removes
 * the selected element from the source and which entries the context menu offers. The static
 * helpers act as a user would by sending SWT events directly, and they search the tree depth
 * first.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;

/** The struts-config editor's outline: its tree, double-click, Delete and the context menu's New entries. */
public class StrutsOutlineTest {

	@After
	public void closeEditors() {
		// Closes without saving, so edits and deletions made by one test do not carry over into
		// the next.
		Workbench.page().closeAllEditors(false);
	}

	@Test
	public void outlineShowsTheConfigFollowsEditsOpensAndDeletesElements() throws Exception {
		IProject project = Projects.strutsProject("Outline", 1);
		Projects.write(project.getFile("src/com/x/LoginAction.java"), "package com.x;\npublic class LoginAction {}\n");
		Projects.write(project.getFile("WebRoot/index.jsp"), "<html/>\n");
		List<String> dialogs = new ArrayList<>();
		StrutsConfigEditor editor = StrutsConfigEditorTest.open(project.getFile("WebRoot/WEB-INF/struts-config.xml"), dialogs);
		StrutsConfigOutlinePage outline = showOutline(editor);
		Tree tree = (Tree) outline.getControl();
		// The outline site's selection provider is the tree viewer, used here to expand, select
		// and read the input.
		AbstractTreeViewer viewer = (AbstractTreeViewer) outline.getSite().getSelectionProvider();
		viewer.expandAll();
		// labels leaves out attribute items such as the action's type, so only elements appear,
		// each parent before its children.
		assertEquals("[form-beans, loginForm, global-forwards, home, action-mappings, /login, success]", labels(tree).toString());

		Object before = viewer.getInput();
		IDocument document = document(editor);
		// A zero-length replace inserts the new form bean just before the closing tag.
		document.replace(document.get().indexOf("  </form-beans>"), 0, "    <form-bean name=\"logoutForm\" type=\"com.x.LogoutForm\"/>\n");
		// A reparse gives the viewer a new input object, so the identity check waits up to 5
		// seconds for it.
		assertTrue(Workbench.waitFor(() -> viewer.getInput() != before, 5000));
		viewer.expandAll();
		assertTrue(labels(tree).toString(), labels(tree).contains("logoutForm"));

		dialogs.clear();
		// Dialogs opened during the double-click are recorded in dialogs; exactly one is expected,
		// the action creation wizard.
		StrutsConfigEditorTest.whileClosingDialogs(dialogs, () -> { doubleClick(tree, item(tree, "/login")); return null; });
		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0), dialogs.get(0).startsWith("WizardDialog NewActionCreationWizard1_1"));

		// The action's type is an attribute item; double-clicking it opens the named class in a
		// text editor.
		doubleClick(tree, item(tree, "com.x.LoginAction"));
		IEditorPart java = Workbench.page().getActiveEditor();
		assertTrue(java.getClass().getName(), java instanceof ITextEditor);
		assertEquals("LoginAction.java", java.getTitle());
		// Reactivating the config editor keeps its page current in the Outline view for the steps
		// that follow.
		Workbench.page().activate(editor);

		IContentType text = Platform.getContentTypeManager().getContentType(IContentTypeManager.CT_TEXT);
		text.addFileSpec("jsp", IContentType.FILE_EXTENSION_SPEC); // as a user binds JSPs to the text editor
		try {
			doubleClick(tree, item(tree, "/index.jsp"));
		} finally {
			// The binding is removed even when the double-click fails, so later tests see the
			// default content types.
			text.removeFileSpec("jsp", IContentType.FILE_EXTENSION_SPEC);
		}
		assertEquals(project.getFile("WebRoot/index.jsp"), Workbench.page().getActiveEditor().getEditorInput().getAdapter(IFile.class));
		Workbench.page().activate(editor);

		viewer.setSelection(new StructuredSelection(item(tree, "success").getData()));
		// Runs the Delete handler that the outline registered as the global action, as the Delete
		// key would.
		outline.getSite().getActionBars().getGlobalActionHandler(ActionFactory.DELETE.getId()).run();
		assertFalse(document.get(), document.get().contains("<forward name=\"success\""));
		// The forward is gone, while its parent action's start tag is left exactly as it was.
		assertTrue(document.get().contains("<action path=\"/login\" type=\"com.x.LoginAction\" name=\"loginForm\" input=\"/login.jsp\">"));
	}

	@Test
	public void contextMenuNewEntriesOpenTheirWizards() throws Exception {
		IProject project = Projects.strutsProject("OutlineMenu", 1);
		List<String> dialogs = new ArrayList<>();
		StrutsConfigEditor editor = StrutsConfigEditorTest.open(project.getFile("WebRoot/WEB-INF/struts-config.xml"), dialogs);
		StrutsConfigOutlinePage outline = showOutline(editor);
		Tree tree = (Tree) outline.getControl();
		AbstractTreeViewer viewer = (AbstractTreeViewer) outline.getSite().getSelectionProvider();
		viewer.expandAll();
		viewer.setSelection(new StructuredSelection(item(tree, "action-mappings").getData()));
		assertEquals("[New/Action, New/Form, Action and JSP]", menu(tree).keySet().toString());
		dialogs.clear();
		StrutsConfigEditorTest.whileClosingDialogs(dialogs, () -> { menu(tree).get("New/Action").notifyListeners(SWT.Selection, new Event()); return null; });
		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0), dialogs.get(0).startsWith("WizardDialog NewActionCreationWizard1_1"));

		viewer.setSelection(new StructuredSelection(item(tree, "/login").getData()));
		assertEquals("[Edit..., Delete, New/Action, New/Action Forward, New/Action Exception]", menu(tree).keySet().toString());
		viewer.setSelection(new StructuredSelection(item(tree, "loginForm").getData()));
		assertEquals("[Edit..., Delete, New/Form Bean]", menu(tree).keySet().toString());
	}

	/** The Outline view's page for the editor. */
	static StrutsConfigOutlinePage showOutline(StrutsConfigEditor editor) throws Exception {
		// Showing the Outline view alone is not enough: activating the editor makes its outline
		// page the view's current page, which assertSame confirms.
		ContentOutline view = (ContentOutline) Workbench.page().showView(IPageLayout.ID_OUTLINE);
		Workbench.page().activate(editor);
		assertSame(editor.getOutlinePage(), view.getCurrentPage());
		return editor.getOutlinePage();
	}

	/** Shows the tree's context menu as a right-click does; its items (and those of its submenus) by their path. */
	static Map<String, MenuItem> menu(Tree tree) {
		// Insertion order keeps the keys in menu order, so callers can compare keySet as a string.
		Map<String, MenuItem> items = new LinkedHashMap<>();
		Menu menu = tree.getMenu();
		// A menu filled on show gets its items only from this event; each submenu is shown the
		// same way before it is read.
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems())
			if (item.getMenu() != null) {
				item.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem sub : item.getMenu().getItems())
					items.put(item.getText() + "/" + sub.getText(), sub);
			} else if (!item.getText().equals("Validate")) // WST's, on every selection
				items.put(item.getText(), item);
		return items;
	}

	static IDocument document(StrutsConfigEditor editor) {
		// The editor's page at index 1 is the source editor; its document provider gives the live
		// XML text that edits and deletes change.
		SourceEditor source = (SourceEditor) editor.findEditors(editor.getEditorInput())[1];
		return source.getDocumentProvider().getDocument(source.getEditorInput());
	}

	/** Double-clicks the item as a user does. */
	static void doubleClick(Tree tree, TreeItem item) {
		// Selecting first makes the tree's selection match the item before the default-selection
		// event that a double-click sends.
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.DefaultSelection, event);
		// Pending work is flushed so that whatever the double-click started has run before the
		// caller asserts.
		Workbench.flush();
	}

	static TreeItem item(Tree tree, String label) {
		TreeItem found = find(tree.getItems(), label);
		assertNotNull(label, found);
		return found;
	}

	private static TreeItem find(TreeItem[] items, String label) {
		for (TreeItem item : items) {
			// An item is matched before its children are searched, and children before later
			// siblings, so the first match in tree order wins; the result is null when none
			// matches.
			if (item.getText().equals(label))
				return item;
			TreeItem found = find(item.getItems(), label);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The labels of the element items (no attribute items) in tree order. */
	static List<String> labels(Tree tree) {
		List<String> labels = new ArrayList<>();
		collect(tree.getItems(), labels);
		return labels;
	}

	private static void collect(TreeItem[] items, List<String> labels) {
		for (TreeItem item : items) {
			// Attribute items are skipped but still descended into, so element items below them
			// would still be collected.
			if (item.getData() instanceof StrutsModelElement && !((StrutsModelElement) item.getData()).isAttribute())
				labels.add(item.getText());
			collect(item.getItems(), labels);
		}
	}
}
