/*
 * Drives the Struts flow diagram editor through GEF requests the way the palette tools and mouse
 * gestures would. It then checks the struts-config XML source, the edit parts, the figures and the
 * saved .mex layout, and undoes the steps in reverse order. Tests open a project's config through
 * FlowDiagramTest.open. Helpers look nodes up by key in the diagram's activity map and links by id
 * in its transition map, then map both to edit parts through the viewer's registry. Commands go
 * through execute, which asserts they can run, puts them on the editor's command stack and flushes
 * the UI; callbacks passed to Wizards.modal answer the dialogs they open.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The flow diagram's palette and the user's gestures on its nodes and links, each undone. */
public class FlowPaletteTest {

	@Test
	public void paletteNodesRunTheirWizardsAndUndo() throws Exception {
		IProject project = Projects.strutsProject("FlowPalette", 1);
		Wizards.strutsLibraries(project, 1);
		StrutsEditor flow = FlowDiagramTest.open(project.getFile("WebRoot/WEB-INF/struts-config.xml"), new ArrayList());
		CommandStack stack = flow.getGraphicalViewer().getEditDomain().getCommandStack();
		String before = xml(flow);

		place(flow, Messages.StrutsEditor_button_action, new Point(500, 50), d -> Wizards.set(d, "useCase", "buy"));
		assertTrue(xml(flow), xml(flow).contains("<action path=\"/buy\" type=\"com.x.action.BuyAction\">"));
		// A placed node's figure takes the click point as its corner and a 150 by 100 size, as
		// asserted for each of the three node kinds placed here.
		assertEquals(new Rectangle(500, 50, 150, 100), bounds(flow, "/buy.do"));
		assertEquals(4, node(flow, "/buy.do").getNodeType());

		place(flow, Messages.StrutsEditor_button_forward, new Point(500, 300), d -> {
			Wizards.set(d, "name", "cart");
			Wizards.set(d, "path", "/cart.jsp");
		});
		assertTrue(xml(flow), xml(flow).contains("<forward name=\"cart\" path=\"/cart.jsp\">"));
		assertEquals(new Rectangle(500, 300, 150, 100), bounds(flow, "cart;6"));

		project.getFolder("WebRoot/shop").create(true, true, null);
		place(flow, Messages.StrutsEditor_button_jsp, new Point(50, 500), d -> {
			WizardNewFileCreationPage page = (WizardNewFileCreationPage) d.getCurrentPage();
			page.setContainerFullPath(project.getFullPath().append("WebRoot/shop"));
			page.setFileName("list");
		});
		assertTrue(project.getFile("WebRoot/shop/list.jsp").exists());
		assertEquals(new Rectangle(50, 500, 150, 100), bounds(flow, "/shop/list.jsp"));

		// Undo runs in reverse: the JSP node leaves the diagram but its file stays, then the
		// forward and its edit part go, and last the source matches its starting text once normal
		// evens out blank lines and empty tags.
		stack.undo();
		assertFalse(flow.getConfigDiagram().getChildren().contains(node(flow, "/shop/list.jsp")));
		assertTrue("the page stays", project.getFile("WebRoot/shop/list.jsp").exists());
		stack.undo();
		assertFalse(xml(flow).contains("cart"));
		assertNull(flow.getGraphicalViewer().getEditPartRegistry().get(node(flow, "cart;6")));
		stack.undo();
		assertEquals(normal(before), normal(xml(flow)));
		assertNull(flow.getGraphicalViewer().getEditPartRegistry().get(node(flow, "/buy.do")));
	}

	@Test
	public void connectionsAddForwardsAndSetInputsReconnectAndUndo() throws Exception {
		IProject project = Projects.strutsProject("FlowConnect", 1);
		StrutsEditor flow = FlowDiagramTest.open(project.getFile("WebRoot/WEB-INF/struts-config.xml"), new ArrayList());
		CommandStack stack = flow.getGraphicalViewer().getEditDomain().getCommandStack();
		String before = xml(flow);

		// Linking an action to a page opens the forward wizard with the target's path already
		// filled in; the callback names the forward and finishes.
		execute(flow, connect(part(flow, "/login.do"), part(flow, "/index.jsp")), WizardDialog.class, d -> {
			assertEquals("/index.jsp", Wizards.text(d, "path"));
			Wizards.set(d, "name", "back");
			Wizards.finish(d);
		});
		assertTrue(xml(flow), action(flow).contains("<forward name=\"back\" path=\"/index.jsp\">"));
		assertTrue(link(flow, "/login.do,back,/index.jsp,1").isActive());

		// Linking a page to an action asks a question; Yes makes the page the action's input, and
		// the link from the previous input page goes away.
		execute(flow, connect(part(flow, "/welcome.jsp"), part(flow, "/login.do")), MessageDialog.class, answer(IDialogConstants.YES_LABEL));
		assertTrue(xml(flow), action(flow).contains("input=\"/welcome.jsp\""));
		assertTrue(link(flow, "/welcome.jsp,null,/login.do,2").isActive());
		assertNull(link(flow, "/login.jsp,null,/login.do,2"));

		// A reconnect request, as when the target end of an existing forward link is dragged onto
		// another node, is sent to the new target, which builds the command.
		ReconnectRequest reconnect = new ReconnectRequest(RequestConstants.REQ_RECONNECT_TARGET);
		reconnect.setConnectionEditPart(link(flow, "/login.do,success,/welcome.jsp,1"));
		reconnect.setTargetEditPart(part(flow, "/login.jsp"));
		execute(flow, part(flow, "/login.jsp").getCommand(reconnect));
		assertTrue(xml(flow), action(flow).contains("<forward name=\"success\" path=\"/login.jsp\">"));
		assertNull(link(flow, "/login.do,success,/welcome.jsp,1"));
		assertTrue(link(flow, "/login.do,success,/login.jsp,1").isActive());

		// Three undos revert the reconnect, the input change and the new forward, each restoring
		// both the source text and the link edit parts.
		stack.undo();
		assertTrue(xml(flow), action(flow).contains("<forward name=\"success\" path=\"/welcome.jsp\">"));
		assertTrue(link(flow, "/login.do,success,/welcome.jsp,1").isActive());
		assertNull(link(flow, "/login.do,success,/login.jsp,1"));
		stack.undo();
		assertTrue(xml(flow), action(flow).contains("input=\"/login.jsp\""));
		assertTrue(link(flow, "/login.jsp,null,/login.do,2").isActive());
		assertNull(link(flow, "/welcome.jsp,null,/login.do,2"));
		stack.undo();
		assertFalse(xml(flow), xml(flow).contains("back"));
		assertNull(link(flow, "/login.do,back,/index.jsp,1"));
	}

	@Test
	public void deleteMoveResizeAndBendpointsChangeXmlAndMex() throws Exception {
		IProject project = Projects.strutsProject("FlowEdit", 1);
		IFile config = project.getFile("WebRoot/WEB-INF/struts-config.xml");
		IFile mex = project.getFile("WebRoot/WEB-INF/.struts-config.mex");
		StrutsEditor flow = FlowDiagramTest.open(config, new ArrayList());
		StrutsConfigEditor editor = flow.getConfigDiagram().getStrutsConfigEditor();
		CommandStack stack = flow.getGraphicalViewer().getEditDomain().getCommandStack();
		String before = xml(flow);
		// bounds returns the figure's own rectangle, which a move or resize changes, so copies
		// keep the starting values for the checks after the undos.
		Rectangle index = bounds(flow, "/index.jsp").getCopy(), welcome = bounds(flow, "/welcome.jsp").getCopy();
		ConnectionEditPart success = link(flow, "/login.do,success,/welcome.jsp,1");
		// The link's points before any bendpoint, compared after the undos to show it is straight
		// again.
		int[] straight = points(success);

		// Moving by 300,40 and saving later puts location 356,270 in the .mex, so /index.jsp
		// starts at 56,230 here.
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		move.setEditParts(part(flow, "/index.jsp"));
		move.setMoveDelta(new Point(300, 40));
		execute(flow, part(flow, "/index.jsp").getCommand(move));
		assertEquals(index.getTranslated(300, 40), bounds(flow, "/index.jsp"));
		// A south-east resize by 60,30 grows only width and height; the saved dimension 181,76
		// means the page starts at 121 by 46.
		ChangeBoundsRequest resize = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE);
		resize.setEditParts(part(flow, "/welcome.jsp"));
		resize.setResizeDirection(PositionConstants.SOUTH_EAST);
		resize.setSizeDelta(new Dimension(60, 30));
		execute(flow, part(flow, "/welcome.jsp").getCommand(resize));
		assertEquals(welcome.getResized(60, 30), bounds(flow, "/welcome.jsp"));

		flow.getGraphicalViewer().select(success);
		// Index 0 inserts the new bendpoint first, so it becomes point 1, between the source end
		// at point 0 and the target end.
		execute(flow, success.getCommand(bendpoint(RequestConstants.REQ_CREATE_BENDPOINT, success, new Point(600, 350))));
		assertEquals(new Point(600, 350), new PointList(points(success)).getPoint(1));
		execute(flow, success.getCommand(bendpoint(RequestConstants.REQ_MOVE_BENDPOINT, success, new Point(620, 380))));
		// toIntArray stores x and y side by side, so length / 2 is the number of points: the two
		// ends plus the one moved bendpoint give 3.
		assertEquals(3, points(success).length / 2);
		assertEquals(new Point(620, 380), new PointList(points(success)).getPoint(1));
		flow.getGraphicalViewer().deselectAll();

		// Deleting the home forward's link keeps the forward but clears its path; deleting
		// /login.jsp also removes the input attribute that pointed at it.
		GroupRequest delete = new GroupRequest(RequestConstants.REQ_DELETE);
		delete.setEditParts(link(flow, "home;6,null,/index.jsp,1"));
		execute(flow, link(flow, "home;6,null,/index.jsp,1").getCommand(delete));
		assertTrue(xml(flow), xml(flow).contains("<forward name=\"home\"></forward>"));
		assertNull(link(flow, "home;6,null,/index.jsp,1"));
		delete = new GroupRequest(RequestConstants.REQ_DELETE);
		delete.setEditParts(part(flow, "/login.jsp"));
		execute(flow, part(flow, "/login.jsp").getCommand(delete));
		assertFalse(xml(flow), xml(flow).contains("input="));
		assertNull(part(flow, "/login.jsp"));

		// Saving writes the source exactly as shown and the layout to the .mex, where the move,
		// the resize, the node count and the bendpoint are read back.
		editor.doSave(null);
		assertEquals(xml(flow), Projects.read(config));
		Document layout = new SAXBuilder().build(mex.getContents());
		assertEquals("356,270", FlowDiagramTest.find(layout, "StrutsActivity", "path", "/index.jsp").getAttributeValue("location"));
		assertEquals("181,76", FlowDiagramTest.find(layout, "StrutsActivity", "path", "/welcome.jsp").getAttributeValue("dimension"));
		assertTrue(Projects.read(mex), layout.getRootElement().getChildren("StrutsActivity").size() == 4);
		Element route = FlowDiagramTest.find(layout, "StrutsTransition", "id", "/login.do,success,/welcome.jsp,1");
		assertEquals("1", route.getAttributeValue("routingType"));
		Element point = (Element) route.getChild("Bendpoints").getChildren("Point").get(0);
		assertEquals("283,102", point.getAttributeValue("rDim1")); // from the centres of /login.do and /welcome.jsp
		assertEquals("253,-85", point.getAttributeValue("rDim2"));

		PointList drawn = new PointList(points(success));
		// The drag goes to the midpoint of the two ends, first plus last scaled by one half; with
		// ends at 100,100 and 300,200 that is 400,300 times 0.5, or 200,150.
		BendpointRequest drag = bendpoint(RequestConstants.REQ_MOVE_BENDPOINT, success, drawn.getFirstPoint().getTranslated(drawn.getLastPoint()).scale(0.5));
		success.showSourceFeedback(drag); // dragged onto the line between its neighbours, the bendpoint goes
		// The command is taken while the feedback is shown and before it is erased, in the order
		// the tool follows during a drag.
		Command straighten = success.getCommand(drag);
		success.eraseSourceFeedback(drag);
		execute(flow, straighten);
		assertEquals(2, points(success).length / 2);

		// Seven undos walk back the straightening, the delete of /login.jsp, the delete of the
		// home link, both bendpoint steps, the resize and the move, one per executed command.
		stack.undo();
		assertEquals(new Point(620, 380), new PointList(points(success)).getPoint(1));
		stack.undo();
		assertTrue(xml(flow), xml(flow).contains("input=\"/login.jsp\""));
		assertTrue(part(flow, "/login.jsp").isActive());
		stack.undo();
		assertTrue(xml(flow), xml(flow).contains("<forward name=\"home\" path=\"/index.jsp\">"));
		assertTrue(link(flow, "home;6,null,/index.jsp,1").isActive());
		stack.undo();
		assertEquals(new Point(600, 350), new PointList(points(success)).getPoint(1));
		stack.undo();
		assertEquals("no bendpoint left", straight.length, points(success).length);
		stack.undo();
		assertEquals(welcome, bounds(flow, "/welcome.jsp"));
		stack.undo();
		assertEquals(index, bounds(flow, "/index.jsp"));
		assertEquals(normal(before), normal(xml(flow)));
		// Saving again shows the .mex is restored as well: the old location and the earlier
		// routing type come back.
		editor.doSave(null);
		layout = new SAXBuilder().build(mex.getContents());
		assertEquals(index.x + "," + index.y, FlowDiagramTest.find(layout, "StrutsActivity", "path", "/index.jsp").getAttributeValue("location"));
		assertEquals("0", FlowDiagramTest.find(layout, "StrutsTransition", "id", "/login.do,success,/welcome.jsp,1").getAttributeValue("routingType"));
	}

	@Test
	public void connectionRulesAndPlainLinks() throws Exception {
		IProject project = Projects.strutsProject("FlowRules", 1);
		// The shared flow-config.xml gains an action /plain with no forward and an action /old
		// whose forward names /gone.do, which the file does not define as an action.
		IFile config = Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("flow-config.xml")
				.replace("</action-mappings>", "  <action path=\"/plain\"/>\n    <action path=\"/old\" forward=\"/gone.do\"/>\n  </action-mappings>"));
		StrutsEditor flow = FlowDiagramTest.open(config, new ArrayList());
		CommandStack stack = flow.getGraphicalViewer().getEditDomain().getCommandStack();
		String before = xml(flow);

		// allowed is false both when a node refuses the gesture and when the command cannot run,
		// so each of these asserts covers either refusal.
		assertFalse("no link to itself", allowed(connect(part(flow, "/login.do"), part(flow, "/login.do"))));
		assertFalse("an action with its forward has its one link", allowed(connect(part(flow, "/logout.do"), part(flow, "/welcome.jsp"))));
		assertFalse("a global forward has its one link", allowed(connect(part(flow, "home;6"), part(flow, "/welcome.jsp"))));
		assertFalse("only a form action links to a global forward", allowed(connect(part(flow, "/index.jsp"), part(flow, "home;6"))));
		// /gone.do exists only as the target of /old's forward, so the diagram marks it missing
		// from the source, greys its first child figure and refuses links to it and its deletion.
		assertTrue(node(flow, "/gone.do").getMissingFromSource());
		assertFalse("a missing action takes no link", allowed(connect(part(flow, "/index.jsp"), part(flow, "/gone.do"))));
		assertNull("nor can it be deleted", part(flow, "/gone.do").getCommand(new GroupRequest(RequestConstants.REQ_DELETE)));
		assertEquals(ColorConstants.lightGray, ((GraphicalEditPart) part(flow, "/gone.do").getChildren().get(0)).getFigure().getBackgroundColor());

		// An action without forwards takes a plain link as a forward attribute; undo removes the
		// attribute again.
		execute(flow, connect(part(flow, "/plain.do"), part(flow, "/index.jsp")));
		assertTrue(xml(flow), xml(flow).contains("<action path=\"/plain\" forward=\"/index.jsp\">"));
		stack.undo();
		assertFalse(xml(flow), xml(flow).contains("/plain\" forward"));

		// Answering No, answering Cancel and linking two pages all leave the XML unchanged; after
		// saving and reopening, the No link and the page-to-page link are kept in the .mex, while
		// Cancel left no link.
		execute(flow, connect(part(flow, "/welcome.jsp"), part(flow, "/login.do")), MessageDialog.class, answer(IDialogConstants.NO_LABEL));
		execute(flow, connect(part(flow, "/index.jsp"), part(flow, "/login.do")), MessageDialog.class, answer(IDialogConstants.CANCEL_LABEL));
		execute(flow, connect(part(flow, "/index.jsp"), part(flow, "/welcome.jsp")));
		// The replace turns the /plain action back into the self-closing form it had before its
		// forward was added and undone.
		assertEquals("plain links leave the XML", before, xml(flow).replace("></action>", "/>"));
		flow.getConfigDiagram().getStrutsConfigEditor().doSave(null);
		Workbench.page().closeAllEditors(false);
		// Reopening rebuilds the diagram from the saved files, so the links found now come from
		// the .mex and not from the edit session.
		flow = FlowDiagramTest.open(config, new ArrayList());
		assertTrue("kept in the .mex", link(flow, "/index.jsp,null,/welcome.jsp,0").isActive());
		assertTrue(link(flow, "/welcome.jsp,null,/login.do,0").isActive());
		assertNull(link(flow, "/index.jsp,null,/login.do,0"));
	}

	@Test
	public void deletingNodesClearsWhatPointsAtThem() throws Exception {
		IProject project = Projects.strutsProject("FlowDelete", 1);
		IFile config = Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("flow-config.xml"));
		StrutsEditor flow = FlowDiagramTest.open(config, new ArrayList());
		CommandStack stack = flow.getGraphicalViewer().getEditDomain().getCommandStack();
		String before = xml(flow);

		// Deleting /index.jsp clears the references to it but keeps the elements that hold them;
		// deleting /logout.do removes the action together with the local forward that pointed at
		// it.
		delete(flow, "/index.jsp");
		assertTrue("global forward's path cleared: " + xml(flow), xml(flow).contains("<forward name=\"home\"></forward>"));
		assertTrue("plain action's forward cleared: " + xml(flow), xml(flow).contains("<action path=\"/logout\"></action>"));
		assertNull(part(flow, "/index.jsp"));
		delete(flow, "/logout.do");
		assertFalse("the action and the local forward to it are gone: " + xml(flow), xml(flow).contains("logout"));
		assertNull(part(flow, "/logout.do"));
		stack.undo();
		stack.undo();
		assertEquals(normal(before), normal(xml(flow)));
		assertTrue(part(flow, "/index.jsp").isActive());
		// The restored link from /logout.do shows undo rebuilds the links of a deleted node as
		// well as the node.
		assertTrue(link(flow, "/logout.do,null,/index.jsp,1").isActive());
	}

	@Test
	public void pagesOutsideTheWebRootOrTheProject() throws Exception {
		IProject project = Projects.strutsProject("FlowPages", 1);
		IProject other = Projects.webProject("FlowPagesOther", Projects.WEB_XML);
		StrutsEditor flow = FlowDiagramTest.open(project.getFile("WebRoot/WEB-INF/struts-config.xml"), new ArrayList());
		int nodes = flow.getConfigDiagram().getChildren().size();
		List warnings = new ArrayList();

		// top.html sits in the project root, outside WebRoot: one warning is shown, and the node
		// is keyed by its workspace path with the project name first.
		newPage(flow, project.getFullPath(), "top.html", Messages.StrutsEditor_button_html, warnings);
		assertTrue(project.getFile("top.html").exists());
		assertTrue(warnings.toString(), warnings.size() == 1 && ((String) warnings.get(0)).contains(Messages.ActivityCreationCommand_dialog_warning_messsage_resource_outside_webroot));
		assertEquals("the page keeps its full path", 1, node(flow, "/FlowPages/top.html").getNodeType());
		assertTrue(part(flow, "/FlowPages/top.html").isActive());

		warnings.clear();
		// far.xml lands in another project: the warning text differs and no node is added, so the
		// count is the starting count plus the one node for top.html.
		newPage(flow, other.getFullPath(), "far.xml", Messages.StrutsEditor_button_xml, warnings);
		assertTrue(other.getFile("far.xml").exists());
		assertTrue(warnings.toString(), warnings.size() == 1 && ((String) warnings.get(0)).contains(Messages.ActivityCreationCommand_dialog_warning_resource_outside_project));
		assertEquals("no node for it", nodes + 1, flow.getConfigDiagram().getChildren().size());
	}

	/** Places a page node whose wizard creates the file in the folder; the texts of the warnings it shows go into warnings. */
	private static void newPage(StrutsEditor flow, IPath folder, String name, String entry, List warnings) {
		// The handler is set up before placing because the warning opens while the creation
		// command runs; it records the dialog's label texts and presses OK.
		boolean[] warned = Wizards.whenOpen(MessageDialog.class, d -> {
			warnings.add(texts(d.getShell()));
			Wizards.press(Wizards.button(d.getShell(), IDialogConstants.OK_LABEL));
		});
		place(flow, entry, new Point(600, 600), d -> {
			WizardNewFileCreationPage page = (WizardNewFileCreationPage) d.getCurrentPage();
			page.setContainerFullPath(folder);
			page.setFileName(name);
		});
		warned[1] = true;
		Wizards.rethrow();
	}

	private static boolean allowed(Command command) {
		// Null means a node refused the request; otherwise the command itself decides whether it
		// can run.
		return command != null && command.canExecute();
	}

	/**
	 * Index 0 names the link's first bendpoint: a create request inserts one there and a move
	 * request moves the one already there.
	 */
	private static BendpointRequest bendpoint(Object type, ConnectionEditPart link, Point at) {
		BendpointRequest request = new BendpointRequest();
		request.setType(type);
		request.setSource(link);
		request.setIndex(0);
		request.setLocation(at);
		return request;
	}

	/**
	 * Flushing first lets pending layout and routing finish; the clone keeps the returned array
	 * from following later changes to the figure.
	 */
	private static int[] points(ConnectionEditPart link) {
		Workbench.flush();
		return ((Connection) link.getFigure()).getPoints().toIntArray().clone();
	}

	/**
	 * Collapses blank lines and writes empty forward and action elements in self-closing form, so
	 * texts that differ only in that compare equal; for example <forward name="home"></forward>
	 * becomes <forward name="home"/>.
	 */
	private static String normal(String xml) {
		return xml.replaceAll("\n\\s*\n", "\n").replace("></forward>", "/>").replace("></action>", "/>");
	}

	/**
	 * Sends a delete request for the node with that key to its own edit part and executes the
	 * command it returns.
	 */
	private static void delete(StrutsEditor flow, String key) {
		GroupRequest delete = new GroupRequest(RequestConstants.REQ_DELETE);
		delete.setEditParts(part(flow, key));
		execute(flow, part(flow, key).getCommand(delete));
	}

	/** The /login action element of the source. */
	private static String action(StrutsEditor flow) {
		String xml = xml(flow);
		// The slice runs from the /login start tag up to, but not including, the first closing
		// action tag in the whole text.
		return xml.substring(xml.indexOf("<action path=\"/login\""), xml.indexOf("</action>"));
	}

	/**
	 * Looks the id up in the diagram's transition map, then the model object in the viewer's
	 * registry; the result is null when the registry has no part for it.
	 */
	private static ConnectionEditPart link(StrutsEditor flow, String id) {
		return (ConnectionEditPart) flow.getGraphicalViewer().getEditPartRegistry().get(flow.getConfigDiagram().getStrutsTransitionMap().get(id));
	}

	/** The Connection tool's two clicks: the start request on one node, the end request on the other; null where a node refuses. */
	private static Command connect(GraphicalEditPart from, GraphicalEditPart to) {
		CreateConnectionRequest request = new CreateConnectionRequest();
		request.setType(RequestConstants.REQ_CONNECTION_START);
		// getTargetEditPart lets the clicked part choose which part handles the request, so the
		// returned part can differ from the one clicked.
		EditPart source = from.getTargetEditPart(request);
		if (source == null)
			return null;
		request.setSourceEditPart(source);
		// During the start click the source is also the target, as with the tool before the
		// pointer moves to another node.
		request.setTargetEditPart(source);
		// The end request carries this start command, which the target part can use when it builds
		// the final command.
		request.setStartCommand(source.getCommand(request));
		if (request.getStartCommand() == null)
			return null;
		request.setType(RequestConstants.REQ_CONNECTION_END);
		EditPart target = to.getTargetEditPart(request);
		if (target == null)
			return null;
		request.setTargetEditPart(target);
		return target.getCommand(request);
	}

	/**
	 * True while a test runs; the dialog timer stops rescheduling itself once it is false.
	 */
	private boolean running;

	/** A dialog nobody expected is reported and closed after some seconds, so that a failing test ends. */
	@Before
	public void watchDialogs() {
		running = true;
		final Display display = Display.getCurrent();
		final Shell main = Workbench.page().getWorkbenchWindow().getShell();
		final Map seen = new HashMap();
		// Each tick counts, per shell, how many ticks it has been seen open; on the sixth
		// sighting, about six seconds after it appeared, its Window is closed.
		display.timerExec(1000, new Runnable() {
			public void run() {
				if (!running)
					return;
				for (Shell shell : display.getShells())
					if (shell != main && shell.isVisible() && shell.getData() instanceof Window) {
						Integer n = (Integer) seen.get(shell);
						seen.put(shell, n = Integer.valueOf(n == null ? 1 : n.intValue() + 1));
						if (n.intValue() > 5) {
							System.out.println("UNEXPECTED DIALOG " + shell.getText() + ": " + texts(shell));
							((Window) shell.getData()).close();
						}
					}
				// Rescheduling from inside run keeps the one-second checks going until
				// closeEditors clears running.
				display.timerExec(1000, this);
			}
		});
	}

	/**
	 * Collects the text of every label under the composite, depth first, each followed by " | ";
	 * controls that are neither labels nor composites are skipped.
	 */
	private static String texts(Composite c) {
		StringBuffer b = new StringBuffer();
		for (Control child : c.getChildren())
			if (child instanceof Label)
				b.append(((Label) child).getText()).append(" | ");
			else if (child instanceof Composite)
				b.append(texts((Composite) child));
		return b.toString();
	}

	@After
	public void closeEditors() {
		// Clearing the flag first stops the dialog timer; editors then close without saving.
		running = false;
		Workbench.page().closeAllEditors(false);
	}

	private static String xml(StrutsEditor flow) {
		// The live text of the source page's structured document, including edits that are not
		// saved yet.
		return flow.getConfigDiagram().getStrutsConfigEditor().getRootNode().getStructuredDocument().get();
	}

	private static StrutsActivity node(StrutsEditor flow, String key) {
		return (StrutsActivity) flow.getConfigDiagram().getStrutsActivityMap().get(key);
	}

	private static GraphicalEditPart part(StrutsEditor flow, String key) {
		return (GraphicalEditPart) flow.getGraphicalViewer().getEditPartRegistry().get(node(flow, key));
	}

	private static Rectangle bounds(StrutsEditor flow, String key) {
		Workbench.flush();
		// Bounds can stay empty until layout runs, so this waits up to 3000 ms for a non-empty
		// rectangle; the rectangle returned is the figure's own, not a copy.
		Workbench.waitFor(() -> !part(flow, key).getFigure().getBounds().isEmpty(), 3000);
		return part(flow, key).getFigure().getBounds();
	}

	/** Clicks the palette entry's tool at the point: its creation request goes to the diagram, the command to the stack; fill fills the wizard it opens, then Finish is pressed. */
	private static void place(StrutsEditor flow, String label, Point at, Consumer<WizardDialog> fill) {
		CreateRequest request = new CreateRequest();
		// The factory comes from the palette entry's tool properties, so the request creates the
		// same model object the palette tool would.
		request.setFactory((CreationFactory) entry(flow, label).getToolProperty(CreationTool.PROPERTY_CREATION_FACTORY));
		request.setLocation(at);
		// The viewer's contents part is the diagram itself, which turns the creation request into
		// the command.
		execute(flow, flow.getGraphicalViewer().getContents().getCommand(request), WizardDialog.class, d -> {
			fill.accept(d);
			Wizards.finish(d);
		});
	}

	/** Executes the command on the editor's stack, as the tool does when the gesture ends. */
	private static void execute(StrutsEditor flow, Command command) {
		// String.valueOf puts the command, or null, into the failure message.
		assertTrue(String.valueOf(command), command != null && command.canExecute());
		flow.getGraphicalViewer().getEditDomain().getCommandStack().execute(command);
		Workbench.page().activate(flow.getConfigDiagram().getStrutsConfigEditor()); // back from the editor a wizard opened
		Workbench.flush();
	}

	/** The same, with the modal dialog of the type that the command opens handled by then. */
	private static <T extends Window> void execute(StrutsEditor flow, Command command, Class<T> type, Consumer<T> then) {
		// The check comes before Wizards.modal, so a missing or refused command fails before any
		// dialog handling is set up.
		assertTrue(String.valueOf(command), command != null && command.canExecute());
		Wizards.modal(type, then, () -> execute(flow, command));
	}

	private static Consumer<MessageDialog> answer(String label) {
		// Presses the button with the given label in the message dialog's shell.
		return d -> Wizards.press(Wizards.button(d.getShell(), label));
	}

	private static CombinedTemplateCreationEntry entry(StrutsEditor flow, String label) {
		// A breadth-first search: containers add their children to the end of the list, and the
		// first creation entry with the label is returned.
		List stack = new ArrayList();
		stack.add(flow.getGraphicalViewer().getEditDomain().getPaletteViewer().getPaletteRoot());
		while (!stack.isEmpty()) {
			Object o = stack.remove(0);
			if (o instanceof PaletteContainer)
				stack.addAll(((PaletteContainer) o).getChildren());
			else if (o instanceof CombinedTemplateCreationEntry && label.equals(((CombinedTemplateCreationEntry) o).getLabel()))
				return (CombinedTemplateCreationEntry) o;
		}
		throw new AssertionError("no palette entry " + label);
	}
}
