/*
 * Exercises the struts-config editor's Design page through its menus and the diagram: the context
 * menu on selected nodes and links, the toolbar, the View menu, the automatic layout, JPEG export,
 * saving with a read-only layout file, and dropping files. Each test builds a project and writes a
 * .mex layout through open, either empty or holding a few fixed elements. open then switches the
 * multi-page editor to the Design page, and close shuts it unsaved at the end. Nodes and links are
 * named by their keys in the diagram's activity and transition maps. part turns a key into its
 * edit part, and contextMenu selects parts and then builds the menu as if it were shown.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

import com.privavik.eclipse.struts.editor.modeler.actions.ExportImageAction;
import com.privavik.eclipse.struts.editor.modeler.actions.OrthogonalLayoutAction;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The Design page's context menu, toolbar and View menu, the JPEG export and dropping a file on the diagram. */
public class FlowActionsTest {

	/**
	 * Key of the success forward from /login.do to /welcome.jsp, in the form the transition map
	 * uses: source, forward name, target and a trailing number.
	 */
	static final String SUCCESS = "/login.do,success,/welcome.jsp,1";

	@Test
	public void propertiesOpensTheWizardOfTheElementInEditMode() throws Exception {
		StrutsConfigEditor editor = open(Projects.strutsProject("FlowActionsProps", 1), "");
		StrutsEditor flow = editor.getFlowModeler();
		// A page node and the unnamed link from /login.jsp get no Properties entry. A global
		// forward and a named forward do get one.
		assertNull(item(contextMenu(flow, "/welcome.jsp"), "Properties"));
		assertNull(item(contextMenu(flow, "/login.jsp,null,/login.do,2"), "Properties"));
		assertNotNull(item(contextMenu(flow, "home;6"), "Properties"));
		assertNotNull(item(contextMenu(flow, SUCCESS), "Properties"));
		IMenuManager menu = contextMenu(flow, "/login.do");
		// The check is registered before the item runs, because run() does not return while the
		// wizard is open. Wizards.rethrow then raises any assertion failure that happened inside
		// the callback.
		Wizards.whenOpen(WizardDialog.class, dialog -> {
			assertEquals("/login", Wizards.text(dialog, "path"));
			assertEquals("/login.jsp", Wizards.text(dialog, "input"));
			Wizards.set(dialog, "parameter", "method");
			Wizards.finish(dialog);
		});
		item(menu, "Properties").run();
		Wizards.rethrow();
		String xml = document(editor).get();
		assertTrue(xml, xml.contains("<action path=\"/login\" type=\"com.x.LoginAction\" name=\"loginForm\" input=\"/login.jsp\" parameter=\"method\">"));
		// The first and last index of "<action " being equal means only one action element exists,
		// so the wizard edited the mapping instead of adding another.
		assertEquals(xml.indexOf("<action "), xml.lastIndexOf("<action "));
		close(editor);
	}

	@Test
	public void rerouteGivesTheSelectedLinkAnOrthogonalRoute() throws Exception {
		// The stored layout gives the success link routingType 1 and one bendpoint, kept as
		// offsets from both ends. This yields a route that is not orthogonal before Reroute runs.
		StrutsConfigEditor editor = open(Projects.strutsProject("FlowActionsReroute", 1),
				"<StrutsActivity path=\"/login.do\" location=\"50,50\" dimension=\"160,90\"/>"
				+ "<StrutsActivity path=\"/welcome.jsp\" location=\"400,300\" dimension=\"120,50\"/>"
				+ "<StrutsTransition id=\"" + SUCCESS + "\" routingType=\"1\"><Bendpoints><Point rDim1=\"300,-40\" rDim2=\"-60,-300\"/></Bendpoints></StrutsTransition>");
		StrutsEditor flow = editor.getFlowModeler();
		assertFalse(orthogonal(points(flow, SUCCESS)));
		item(contextMenu(flow, SUCCESS), "Reroute").run();
		// Lets the command's figure updates finish before the new route is read.
		Workbench.flush();
		PointList route = points(flow, SUCCESS);
		assertTrue(orthogonal(route));
		// Growing the bounds by one pixel lets an end point that lies exactly on the node's border
		// still count as inside.
		assertTrue(part(flow, "/login.do").getFigure().getBounds().getExpanded(1, 1).contains(route.getFirstPoint()));
		assertTrue(part(flow, "/welcome.jsp").getFigure().getBounds().getExpanded(1, 1).contains(route.getLastPoint()));
		close(editor);
	}

	@Test
	public void toolbarAndViewMenuChangeTheDiagram() throws Exception {
		StrutsConfigEditor editor = open(Projects.strutsProject("FlowActionsView", 1), "");
		StrutsEditor flow = editor.getFlowModeler();
		IContributionManager toolbar = editor.getEditorSite().getActionBars().getToolBarManager();
		IMenuManager view = viewMenu(editor);
		// Selecting both nodes gives the align and match-width actions something to act on; the
		// assertions compare the result against /welcome.jsp.
		contextMenu(flow, "/login.do", "/welcome.jsp");
		item(toolbar, GEFActionConstants.ALIGN_LEFT).run();
		Workbench.flush();
		item(toolbar, GEFActionConstants.MATCH_WIDTH).run();
		Workbench.flush();
		Rectangle login = part(flow, "/login.do").getFigure().getBounds(), welcome = part(flow, "/welcome.jsp").getFigure().getBounds();
		assertEquals(welcome.x, login.x);
		assertEquals(welcome.width, login.width);
		// The model location must follow the figure, which shows the alignment changed the model
		// and not only the drawn figure.
		assertEquals(new org.eclipse.draw2d.geometry.Point(login.x, login.y), ((StrutsActivity) part(flow, "/login.do").getModel()).getLocation());

		ZoomManager zoom = (ZoomManager) editor.getAdapter(ZoomManager.class);
		item(view, GEFActionConstants.ZOOM_IN).run();
		// Zooming in and then out brings the zoom back to exactly 1.
		assertTrue(zoom.getZoom() > 1);
		item(view, GEFActionConstants.ZOOM_OUT).run();
		assertEquals(1, zoom.getZoom(), 0);

		IAction grid = item(view, GEFActionConstants.TOGGLE_GRID_VISIBILITY);
		// The grid starts visible; each run flips the viewer property between TRUE and FALSE.
		assertTrue(grid.isChecked());
		grid.run();
		assertEquals(Boolean.FALSE, flow.getGraphicalViewer().getProperty(SnapToGrid.PROPERTY_GRID_VISIBLE));
		grid.run();
		assertEquals(Boolean.TRUE, flow.getGraphicalViewer().getProperty(SnapToGrid.PROPERTY_GRID_VISIBLE));

		GraphicalEditPart diagram = (GraphicalEditPart) flow.getGraphicalViewer().getContents();
		// Snap-to-grid shows as the SnapToHelper adapter of the diagram's content part: a
		// SnapToGrid when it is on, null when it is off. The same command id is toggled once from
		// the View menu and once through the handler service.
		assertTrue(diagram.getAdapter(SnapToHelper.class) instanceof SnapToGrid);
		item(view, "com.privavik.eclipse.struts.snap_to_grid").run();
		assertNull(diagram.getAdapter(SnapToHelper.class));
		editor.getSite().getService(IHandlerService.class).executeCommand("com.privavik.eclipse.struts.snap_to_grid", null);
		assertTrue(diagram.getAdapter(SnapToHelper.class) instanceof SnapToGrid);

		IDocument document = document(editor);
		// An action inserted straight into the source text does not show up in the diagram until
		// the refresh button runs. The refresh then adds both the action node and its forward link
		// to /bye.jsp.
		document.replace(document.get().indexOf("</action-mappings>"), 0, "<action path=\"/logout\" forward=\"/bye.jsp\"/>\n");
		Workbench.flush();
		assertNull(part(flow, "/logout.do"));
		item(toolbar, "refreshFlowView").run();
		Workbench.flush();
		assertNotNull(part(flow, "/logout.do"));
		assertNotNull(part(flow, "/logout.do,null,/bye.jsp,1"));
		close(editor);
	}

	@Test
	public void orthogonalLayoutPlacesTheNodesInLayers() throws Exception {
		StrutsConfigEditor editor = open(Projects.strutsProject("FlowActionsLayout", 1),
				"<StrutsActivity path=\"/welcome.jsp\" location=\"10,10\" dimension=\"400,300\"/>");
		StrutsEditor flow = editor.getFlowModeler();
		// The layout action asks a question first; answer(0) presses the button with id 0 and
		// records the dialog's title.
		String[] question = answer(0);
		item(viewMenu(editor), OrthogonalLayoutAction.ORTHOGONAL_LAYOUT).run();
		// The layout finishes later, so the test waits up to 5000 ms for the modeler's layout mode
		// to return to 0.
		Workbench.waitFor(() -> flow.getLayoutMode() == 0, 5000);
		assertEquals("Automatic Layout", question[0]);
		Rectangle page = part(flow, "/login.jsp").getFigure().getBounds(), action = part(flow, "/login.do").getFigure().getBounds(),
				welcome = part(flow, "/welcome.jsp").getFigure().getBounds();
		// The login page, its action and the welcome page stack top to bottom in that order, and
		// the global forward sits above its target.
		assertTrue(page.bottom() < action.y && action.bottom() < welcome.y);
		assertTrue(part(flow, "home;6").getFigure().getBounds().bottom() < part(flow, "/index.jsp").getFigure().getBounds().y);
		// The stored 400-wide box of /welcome.jsp is not kept, because the layout resizes it.
		assertTrue(welcome.width < 400);
		assertTrue(orthogonal(points(flow, SUCCESS)));
		// The layout change leaves the editor dirty, so it would be saved with the next save.
		assertTrue(editor.isDirty());
		close(editor);
	}

	@Test
	public void exportAsJpegWritesAPictureOfTheDiagram() throws Exception {
		IProject project = Projects.strutsProject("FlowActionsJpeg", 1);
		StrutsConfigEditor editor = open(project, "");
		ExportImageAction export = null;
		// With no keys, contextMenu sets an empty selection; the export action is then picked out
		// of that menu by its class.
		for (IContributionItem it : contextMenu(editor.getFlowModeler()).getItems())
			if (it instanceof ActionContributionItem && ((ActionContributionItem) it).getAction() instanceof ExportImageAction)
				export = (ExportImageAction) ((ActionContributionItem) it).getAction();
		File jpeg = project.getLocation().append("flow.jpg").toFile();
		// run() stops at the licence check; exportImage is the work behind it (after the file dialog)
		export.exportImage(jpeg.getPath());
		// The first image in the written file is decoded to check its size and its content.
		ImageData image = new ImageLoader().load(jpeg.getPath())[0];
		assertTrue(image.width > 400 && image.height > 150);
		RGB action = StrutsConstants.ACTION_LABEL_COLOR.getRGB();
		int actionPixels = 0;
		for (int y = 0; y < image.height; y++)
			for (int x = 0; x < image.width; x++) {
				RGB rgb = image.palette.getRGB(image.getPixel(x, y));
				// JPEG compression shifts colours, so a pixel counts when its red, green and blue
				// differences from the title colour sum to under 30. For example, differences of
				// 10, 8 and 5 give 23, and the pixel counts.
				if (Math.abs(rgb.red - action.red) + Math.abs(rgb.green - action.green) + Math.abs(rgb.blue - action.blue) < 30)
					actionPixels++;
			}
		// More than 500 matching pixels shows the action's title was actually drawn, rather than
		// only a blank image of the right size.
		assertTrue("pixels of the action's title colour: " + actionPixels, actionPixels > 500);
		close(editor);
	}

	@Test
	public void aLayoutThatCannotBeWrittenLeavesTheEditorDirty() throws Exception {
		IProject project = Projects.strutsProject("FlowActionsReadOnly", 1);
		StrutsConfigEditor editor = open(project, "");
		StrutsEditor flow = editor.getFlowModeler();
		// The move changes only the layout, which goes to the .mex file made read-only below.
		UnifiedUndoTest.move(flow, (StrutsActivity) part(flow, "/login.do").getModel(), 40, 30);
		IFile mex = project.getFile("WebRoot/WEB-INF/.struts-config.mex");
		ResourceAttributes attributes = mex.getResourceAttributes();
		attributes.setReadOnly(true);
		mex.setResourceAttributes(attributes);
		// Saves with a null progress monitor; the failed write of the layout must leave the editor
		// dirty.
		editor.doSave(null);
		assertTrue("the moved node is not saved", editor.isDirty());
		close(editor);
	}

	@Test
	public void droppingAWorkspaceFileAddsItsPageNode() throws Exception {
		IProject project = Projects.strutsProject("FlowActionsDrop", 1);
		StrutsConfigEditor editor = open(project, "");
		StrutsEditor flow = editor.getFlowModeler();
		drop(flow, Projects.write(project.getFile("WebRoot/pages/extra.jsp"), "<html/>").getLocation().toOSString(), 300, 40);
		Workbench.flush();
		// The dropped page is placed at the drop point with a 150 by 100 box and node type 2, the
		// same type the JSP page nodes have.
		assertEquals(new Rectangle(300, 40, 150, 100), part(flow, "/pages/extra.jsp").getFigure().getBounds());
		assertEquals(2, ((StrutsActivity) part(flow, "/pages/extra.jsp").getModel()).getNodeType());
		int nodes = flow.getConfigDiagram().getChildren().size();
		// A JSP under src is refused with an error dialog, answered with OK, and it adds no node.
		String[] error = answer(IDialogConstants.OK_ID);
		drop(flow, Projects.write(project.getFile("src/outside.jsp"), "<html/>").getLocation().toOSString(), 300, 300);
		assertEquals("Error", error[0]);
		assertEquals(nodes, flow.getConfigDiagram().getChildren().size());
		close(editor);
	}

	/** Opens the project's struts-config.xml with a .mex holding the given layout elements, on the Design page. */
	static StrutsConfigEditor open(IProject project, String layout) throws Exception {
		// Written before opening, so the editor reads this layout.
		Projects.write(project.getFile("WebRoot/WEB-INF/.struts-config.mex"), "<FlowViewLayout Version=\"1.2\">" + layout + "</FlowViewLayout>");
		StrutsConfigEditor editor = (StrutsConfigEditor) IDE.openEditor(Workbench.page(), project.getFile("WebRoot/WEB-INF/struts-config.xml"), StrutsConfigEditor.EDITOR_ID);
		// setActivePage is protected on the multi-page editor, so reflection is used to switch to
		// the Design page before any test reaches the diagram.
		Method setActivePage = StrutsConfigEditor.class.getDeclaredMethod("setActivePage", int.class);
		setActivePage.setAccessible(true);
		setActivePage.invoke(editor, StrutsConfigEditor.MODELER_PAGE);
		Workbench.flush();
		return editor;
	}

	/** Once a message dialog is up (within 10 s), presses its button of that id; the array gets the dialog's title. */
	static String[] answer(final int button) {
		final String[] title = new String[1];
		final Display display = Display.getCurrent();
		final long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms on the UI thread, because the dialog opens during a later call and
		// blocks until it is answered. The returned array is filled once a MessageDialog shell
		// turns up.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.getData() instanceof MessageDialog) {
						title[0] = shell.getText();
						Wizards.press(Wizards.button((MessageDialog) shell.getData(), button));
						return;
					}
				// Polling stops after 10 s without a dialog, and title[0] then stays null.
				if (System.currentTimeMillis() < end)
					display.timerExec(50, this);
			}
		});
		return title;
	}

	static void close(StrutsConfigEditor editor) {
		// Closes without saving, then flushes so the editor is disposed before the next step runs.
		Workbench.page().closeEditor(editor, false);
		Workbench.flush();
	}

	/** The part of the node or link with that key (its key in the diagram's maps), or null. */
	static GraphicalEditPart part(StrutsEditor flow, String key) {
		Object model = flow.getConfigDiagram().getStrutsActivityMap().get(key);
		// Node keys are tried first and link keys second; an unknown key gives null.
		if (model == null)
			model = flow.getConfigDiagram().getStrutsTransitionMap().get(key);
		return (GraphicalEditPart) flow.getGraphicalViewer().getEditPartRegistry().get(model);
	}

	/** Selects the parts and opens the diagram's context menu. */
	static IMenuManager contextMenu(StrutsEditor flow, String... keys) {
		List selection = new ArrayList();
		for (String key : keys)
			selection.add(part(flow, key));
		flow.getGraphicalViewer().setSelection(new StructuredSelection(selection));
		Workbench.flush();
		ContextMenuProvider menu = (ContextMenuProvider) flow.getGraphicalViewer().getContextMenu();
		// menuAboutToShow rebuilds the items for the current selection without putting the menu on
		// screen.
		menu.menuAboutToShow(menu);
		return menu;
	}

	static IAction item(IContributionManager manager, String id) {
		// Looks the id up in the manager and unwraps a SubContributionItem as the editor's action
		// bars add it. It returns null when nothing has that id and expects any item it finds to
		// hold an action.
		IContributionItem item = manager.find(id);
		if (item instanceof SubContributionItem)
			item = ((SubContributionItem) item).getInnerItem();
		return item == null ? null : ((ActionContributionItem) item).getAction();
	}

	/** The View menu the Design page adds to the menu bar. */
	static IMenuManager viewMenu(StrutsConfigEditor editor) {
		for (IContributionItem item : editor.getEditorSite().getActionBars().getMenuManager().getItems()) {
			if (item instanceof SubContributionItem)
				item = ((SubContributionItem) item).getInnerItem();
			// The View menu is found by its label.
			if (item instanceof MenuManager && "View".equals(((MenuManager) item).getMenuText()))
				return (IMenuManager) item;
		}
		throw new AssertionError("no View menu");
	}

	static IDocument document(StrutsConfigEditor editor) {
		// The live document of the editor's text page, which holds changes before any save.
		ITextEditor source = (ITextEditor) editor.getAdapter(ITextEditor.class);
		return source.getDocumentProvider().getDocument(source.getEditorInput());
	}

	static PointList points(StrutsEditor flow, String link) {
		// The link's route as drawn: the points of its connection figure.
		return ((Connection) part(flow, link).getFigure()).getPoints();
	}

	static boolean orthogonal(PointList route) {
		// True when each pair of consecutive points shares x or y, so every segment is horizontal
		// or vertical; a route of one point or none passes. For example, (0,0),(0,5),(7,5) passes
		// and (0,0),(3,4) fails.
		for (int i = 1; i < route.size(); i++)
			if (route.getPoint(i - 1).x != route.getPoint(i).x && route.getPoint(i - 1).y != route.getPoint(i).y)
				return false;
		return true;
	}

	/** Drops the file (an OS path, as a file manager or the Navigator hands it) on the diagram's control at x, y. */
	static void drop(StrutsEditor flow, String file, int x, int y) throws Exception {
		// SWT keeps the DropTarget on the control under DND.DROP_TARGET_KEY; sending events to it
		// directly acts out a drag without any real mouse input.
		DropTarget target = (DropTarget) flow.getGraphicalViewer().getControl().getData(DND.DROP_TARGET_KEY);
		// DNDEvent is not public, so it is built and its dataType, dataTypes and operations fields
		// are filled through reflection.
		Class type = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		java.lang.reflect.Constructor constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		TransferData data = FileTransfer.getInstance().getSupportedTypes()[0];
		// The event carries display coordinates, so the control-relative x and y are converted
		// first.
		Point at = flow.getGraphicalViewer().getControl().toDisplay(x, y);
		event.widget = target;
		event.x = at.x;
		event.y = at.y;
		event.detail = DND.DROP_COPY;
		set(type, event, "dataType", data);
		set(type, event, "dataTypes", new TransferData[] { data });
		set(type, event, "operations", DND.DROP_COPY | DND.DROP_MOVE);
		// DragEnter and DragOver come before Drop, as in a real drag; the file list is set only
		// for Drop.
		target.notifyListeners(DND.DragEnter, event);
		target.notifyListeners(DND.DragOver, event);
		event.data = new String[] { file };
		target.notifyListeners(DND.Drop, event);
	}

	private static void set(Class type, Object event, String name, Object value) throws Exception {
		// Reads the field as declared on type, so fields that are not public can still be set on
		// the event.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(event, value);
	}
}
