/*
 * Checks that the struts-config editor's Design (diagram) page and Source (text) page share one
 * undo history, ordered by time. Each test opens a fresh Struts project's struts-config.xml and
 * makes changes on either page, or through updateConfig as the edit wizard does. It then drives
 * the pages' Undo and Redo actions and compares the document text and the diagram's activity nodes
 * with snapshots taken along the way. run, activity and move are shared helpers: run runs an
 * action and collects the notices it shows, activity finds a node by action path, and move moves a
 * node with the same GEF command a drag uses. After each test, every editor is closed without
 * saving, so no edit reaches the file.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;

/** Undo and redo of the struts-config editor take the latest change of either page, Source or Design. */
public class UnifiedUndoTest {

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	@Test
	public void undoAndRedoFollowTheOrderOfChangesAcrossSourceAndDesign() throws Exception {
		List<String> dialogs = new ArrayList<>();
		StrutsConfigEditor editor = StrutsConfigEditorTest.open(Projects.strutsProject("Undo", 1).getFile("WebRoot/WEB-INF/struts-config.xml"), dialogs);
		IEditorPart[] pages = editor.findEditors(editor.getEditorInput());
		// The casts rely on findEditors giving the Design page first and the Source page second.
		StrutsEditor design = (StrutsEditor) pages[0];
		SourceEditor source = (SourceEditor) pages[1];
		IDocument document = source.getDocumentProvider().getDocument(source.getEditorInput());
		String original = document.get();

		editor.setActiveEditor(source);
		// Replaces the form type name in the text. The result is kept as the "edited" snapshot.
		document.replace(original.indexOf("com.x.LoginForm"), "com.x.LoginForm".length(), "com.x.SignInForm");
		String edited = document.get();
		StrutsConfigEditorTest.whileClosingDialogs(dialogs, () -> { editor.setActiveEditor(design); return null; });
		StrutsActivity login = activity(editor, "/login");
		Point before = login.getLocation().getCopy();
		move(design, login, 40, 30);
		Point moved = login.getLocation().getCopy();
		// A node at (x, y) must land at (x + 40, y + 30).
		assertEquals(before.getTranslated(40, 30), moved);

		editor.setActiveEditor(source);
		// The latest change was the Design move, so Undo on the Source page undoes it and shows a
		// notice naming the Design page.
		assertEquals("[MessageDialog: Notice | Undoing a change made in the Design page.]", run(source.getAction(ITextEditorActionConstants.UNDO)).toString());
		assertEquals("the latest change, the move on Design, is undone first", before, activity(editor, "/login").getLocation());
		assertEquals(edited, document.get());
		// The next undo step is the Source edit itself, made on the page that is now active, so no
		// notice is shown.
		assertEquals("[]", run(source.getAction(ITextEditorActionConstants.UNDO)).toString());
		assertEquals(original, document.get());

		StrutsConfigEditorTest.whileClosingDialogs(dialogs, () -> { editor.setActiveEditor(design); return null; });
		// Redo goes in the original order: the Source edit first, with a notice naming Source
		// because the Design page is active.
		assertEquals("[MessageDialog: Notice | Redoing a change made in the Source page.]", run(design.getActionRegistry().getAction(ActionFactory.REDO.getId())).toString());
		assertEquals("redo takes the earliest undone change, the Source edit", edited, document.get());
		assertEquals(before, activity(editor, "/login").getLocation());
		// The second redo restores the move. The text stays as edited, since the move changes only
		// the layout.
		run(design.getActionRegistry().getAction(ActionFactory.REDO.getId()));
		assertEquals(moved, activity(editor, "/login").getLocation());
		assertEquals(edited, document.get());
	}

	/** Runs the action as Ctrl+Z/Ctrl+Y does; returns the notices it shows (they close themselves a moment later). */
	static List<String> run(IAction action) {
		// A disabled action makes the test fail here instead of silently doing nothing.
		assertTrue(action.isEnabled());
		action.run();
		// The notices are read while they are still open. After Workbench.flush, none may be left
		// open.
		List<String> notices = StrutsConfigEditorTest.openDialogs();
		Workbench.flush();
		assertEquals("[]", StrutsConfigEditorTest.openDialogs().toString());
		return notices;
	}

	@Test
	public void aRenameIsUndoneWithItsTextAndATextEditDropsTheDiagramsRedo() throws Exception {
		List<String> dialogs = new ArrayList<>();
		StrutsConfigEditor editor = StrutsConfigEditorTest.open(Projects.strutsProject("UndoRename", 1).getFile("WebRoot/WEB-INF/struts-config.xml"), dialogs);
		IEditorPart[] pages = editor.findEditors(editor.getEditorInput());
		StrutsEditor design = (StrutsEditor) pages[0];
		SourceEditor source = (SourceEditor) pages[1];
		IDocument document = source.getDocumentProvider().getDocument(source.getEditorInput());
		String original = document.get();
		// Both actions come from the Design page's registry, the shared history that the rename
		// enters.
		IAction undo = design.getActionRegistry().getAction(ActionFactory.UNDO.getId());
		IAction redo = design.getActionRegistry().getAction(ActionFactory.REDO.getId());

		// what the action's edit wizard does on Finish: the renamed config replaces the element's XML
		ConfigHolder holder = StrutsPlugin.getDefault().createConfig(StrutsModelUtils.findActionMapping(editor.getStrutsRootElement(), "/login"));
		((ActionConfig) holder.getConfig()).setPath("/signin");
		assertTrue(editor.updateConfig(holder));
		assertTrue(document.get().contains("<action path=\"/signin\""));
		assertTrue(activity(editor, "/signin") != null && activity(editor, "/login") == null);
		// A single undo reverts both the text and the diagram node, so the rename is one step.
		assertEquals("[]", run(undo).toString());
		assertEquals("the rename's text change is undone with it", original, document.get());
		assertTrue(activity(editor, "/login") != null && activity(editor, "/signin") == null);
		// Undo turns off, as the rename was the only change. Likewise, Redo turns off after
		// redoing it.
		assertFalse(undo.isEnabled());
		run(redo);
		assertTrue(document.get().contains("<action path=\"/signin\""));
		assertTrue(activity(editor, "/signin") != null);
		assertFalse(redo.isEnabled());

		// The node is looked up by its map key as it stands, not through activity.
		StrutsActivity home = (StrutsActivity) editor.getFlowModeler().getConfigDiagram().getStrutsActivityMap().get("home;6");
		move(design, home, 10, 10);
		run(undo);
		// The undone move is now redoable.
		assertTrue(redo.isEnabled());
		editor.setActiveEditor(source);
		// Inserts a single space before the form type name, a Source edit newer than the undone
		// move.
		document.replace(document.get().indexOf("com.x.LoginForm"), 0, " ");
		StrutsConfigEditorTest.whileClosingDialogs(dialogs, () -> { editor.setActiveEditor(design); return null; });
		assertFalse("the move can no longer be redone after a newer Source edit", redo.isEnabled());
	}

	@Test
	public void aRenameWithoutANodeOnTheDiagramIsUndoneAndRedone() throws Exception {
		List<String> dialogs = new ArrayList<>();
		StrutsConfigEditor editor = StrutsConfigEditorTest.open(Projects.strutsProject("UndoNoNode", 1).getFile("WebRoot/WEB-INF/struts-config.xml"), dialogs);
		StrutsEditor design = (StrutsEditor) editor.findEditors(editor.getEditorInput())[0];
		String original = FlowActionsTest.document(editor).get();
		// a forward read from its own source has no parent, so its rename reaches the diagram as a global forward's
		ConfigHolder holder = StrutsPlugin.getDefault().createConfig(StrutsModelUtils.findActionForward(editor.getStrutsRootElement(), "/login", "success"));
		((ForwardConfig) holder.getConfig()).setName("done");
		assertTrue(editor.updateConfig(holder));
		String renamed = FlowActionsTest.document(editor).get();
		// Undo must restore the text exactly, even though the forward has no node of its own on
		// the diagram.
		run(design.getActionRegistry().getAction(ActionFactory.UNDO.getId()));
		assertEquals(original, FlowActionsTest.document(editor).get());
		run(design.getActionRegistry().getAction(ActionFactory.REDO.getId()));
		assertEquals(renamed, FlowActionsTest.document(editor).get());
	}

	static StrutsActivity activity(StrutsConfigEditor editor, String actionPath) {
		StrutsConfigDiagram diagram = editor.getFlowModeler().getConfigDiagram();
		// The map is keyed by the web-app path that getWebAppPath derives from the action path. A
		// null result means the diagram has no node for that action, which the rename test relies
		// on.
		return (StrutsActivity) diagram.getStrutsActivityMap().get(diagram.getWebAppPath(actionPath));
	}

	/** Moves the node as a drag on the Design page does: the edit part's command for a move request, on the editor's command stack. */
	static void move(StrutsEditor design, StrutsActivity activity, int dx, int dy) {
		GraphicalViewer viewer = design.getGraphicalViewer();
		// The edit part that the viewer registered for this model node.
		EditPart part = (EditPart) viewer.getEditPartRegistry().get(activity);
		ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		request.setEditParts(part);
		request.setMoveDelta(new Point(dx, dy));
		// The command comes from the edit part, as it would for a drag. It must exist and be
		// executable.
		Command command = part.getCommand(request);
		assertTrue(command != null && command.canExecute());
		// Running it on the edit domain's command stack, not directly, puts it in the undo history
		// that the tests then walk.
		viewer.getEditDomain().getCommandStack().execute(command);
	}
}
