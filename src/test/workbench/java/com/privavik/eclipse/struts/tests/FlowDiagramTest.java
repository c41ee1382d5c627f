/*
 * Checks how the flow diagram is built when struts-config.xml opens: node types and labels, a
 * layered layout with no overlaps, and orthogonal links that go round other nodes. It also checks
 * the .mex written on the first open and that a stored layout comes back exactly on reopen. NODES
 * and TYPES are parallel arrays, and in each LINKS key the first and third comma fields are the
 * source and target node keys. open starts a UI timer that closes the dialogs the editor raises
 * while opening and records their titles. The @After method closes all editors unsaved.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ide.IDE;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Test;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsMultiLineLabelFigure;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** The flow diagram (the struts-config editor's Design page) as it opens. */
public class FlowDiagramTest {

	private static final String[] NODES = { "/login.do", "/logout.do", "home;6", "/login.jsp", "/welcome.jsp", "/index.jsp" };
	/**
	 * Expected node type for the NODES entry at the same index; the three pages share type 2.
	 */
	private static final int[] TYPES = { 4, 5, 6, 2, 2, 2 };
	private static final String[] LINKS = { "/login.do,success,/welcome.jsp,1", "/login.do,logout,/logout.do,1",
			"/logout.do,null,/index.jsp,1", "home;6,null,/index.jsp,1", "/login.jsp,null,/login.do,2" };

	@Test
	public void firstOpenLaysOutAndSavesMexReopenRestoresIt() throws Exception {
		IProject project = Projects.strutsProject("FlowDiagram", 1);
		IFile config = Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("flow-config.xml"));
		IFile mex = project.getFile("WebRoot/WEB-INF/.struts-config.mex");
		List closed = new ArrayList();
		StrutsEditor flow = open(config, closed);
		assertEquals("the first open tells that the .mex is created", List.of(Messages.StrutsConfigDiagram_dialog_info_title_notice), closed);

		StrutsConfigDiagram diagram = flow.getConfigDiagram();
		Map parts = flow.getGraphicalViewer().getEditPartRegistry();
		Map boxes = new HashMap();
		for (int i = 0; i < NODES.length; i++) {
			StrutsActivity node = (StrutsActivity) diagram.getStrutsActivityMap().get(NODES[i]);
			assertEquals(NODES[i], TYPES[i], node.getNodeType());
			GraphicalEditPart part = (GraphicalEditPart) parts.get(node);
			assertTrue(NODES[i], flow.getGraphicalViewer().getContents().getChildren().contains(part));
			boxes.put(NODES[i], part.getFigure().getBounds().getCopy());
		}
		GraphicalEditPart action = (GraphicalEditPart) parts.get(diagram.getStrutsActivityMap().get("/login.do"));
		assertEquals("login", ((Label) ((GraphicalEditPart) action.getChildren().get(0)).getFigure()).getText());
		// The action part's second child is the multi-line body that lists name, path and type one
		// per line; trim drops the whitespace around it.
		assertEquals("name: loginForm\npath: /login\ntype: com.x.LoginAction", ((StrutsMultiLineLabelFigure) ((GraphicalEditPart) action.getChildren().get(1)).getFigure()).getText().trim());
		GraphicalEditPart global = (GraphicalEditPart) parts.get(diagram.getStrutsActivityMap().get("home;6"));
		assertEquals("home", ((Label) ((GraphicalEditPart) global.getChildren().get(0)).getFigure()).getText());
		// Each pair of node boxes is compared once, j below i, so no two nodes overlap.
		for (int i = 0; i < NODES.length; i++)
			for (int j = 0; j < i; j++)
				assertFalse(NODES[i] + " apart from " + NODES[j], ((Rectangle) boxes.get(NODES[i])).intersects((Rectangle) boxes.get(NODES[j])));
		assertEquals(LINKS.length, diagram.getStrutsTransitionMap().size());
		for (int i = 0; i < LINKS.length; i++) {
			String[] id = LINKS[i].split(",");
			ConnectionEditPart link = (ConnectionEditPart) parts.get(diagram.getStrutsTransitionMap().get(LINKS[i]));
			assertEquals(LINKS[i], parts.get(diagram.getStrutsActivityMap().get(id[0])), link.getSource());
			assertEquals(LINKS[i], parts.get(diagram.getStrutsActivityMap().get(id[2])), link.getTarget());
			Rectangle source = (Rectangle) boxes.get(id[0]), target = (Rectangle) boxes.get(id[2]);
			// Every link points downward: its source box ends above the top of its target box,
			// including the input link from /login.jsp to /login.do.
			assertTrue("hierarchic: " + LINKS[i] + " goes down a layer", source.bottom() < target.y);
			PointList route = ((PolylineConnection) link.getFigure()).getPoints();
			assertTrue(LINKS[i] + " starts at its source", onBorder(route.getFirstPoint(), source));
			assertTrue(LINKS[i] + " ends at its target", onBorder(route.getLastPoint(), target));
			for (int k = 1; k < route.size(); k++)
				assertTrue(LINKS[i] + " is orthogonal", route.getPoint(k).x == route.getPoint(k - 1).x || route.getPoint(k).y == route.getPoint(k - 1).y);
			// A link may touch its own two ends but must not cross any other node's box.
			for (int k = 0; k < NODES.length; k++)
				if (!NODES[k].equals(id[0]) && !NODES[k].equals(id[2]))
					assertFalse(LINKS[i] + " goes round " + NODES[k], crosses(route, (Rectangle) boxes.get(NODES[k])));
		}
		// The .mex from the first open must hold each node's bounds as an "x,y" location and a
		// "width,height" dimension.
		Document layout = new SAXBuilder().build(mex.getContents());
		for (int i = 0; i < NODES.length; i++) {
			Rectangle box = (Rectangle) boxes.get(NODES[i]);
			Element stored = find(layout, "StrutsActivity", "path", NODES[i]);
			assertEquals(box.x + "," + box.y, stored.getAttributeValue("location"));
			assertEquals(box.width + "," + box.height, stored.getAttributeValue("dimension"));
		}

		// the user's own layout, stored: /login.do moved, an automatic route of its own, a manual bendpoint
		Workbench.page().closeAllEditors(false);
		// getCopy leaves the recorded box unchanged while the moved box gets location 600,400.
		Rectangle login = ((Rectangle) boxes.get("/login.do")).getCopy().setLocation(600, 400);
		find(layout, "StrutsActivity", "path", "/login.do").setAttribute("location", "600,400");
		Rectangle home = (Rectangle) boxes.get("home;6"), index = (Rectangle) boxes.get("/index.jsp");
		// A detour 40 pixels below the lower of the two boxes: down from home;6's bottom centre,
		// across, then up to /index.jsp's bottom centre, four points in all.
		int below = Math.max(home.bottom(), index.bottom()) + 40;
		int[] path = { home.getCenter().x, home.bottom(), home.getCenter().x, below, index.getCenter().x, below, index.getCenter().x, index.bottom() };
		Element auto = find(layout, "StrutsTransition", "id", "home;6,null,/index.jsp,1").getChild("AutomaticBendpoints");
		auto.removeContent();
		// path holds flat x,y pairs, so k steps by 2 and writes one AbsolutePoint per pair.
		for (int k = 0; k < path.length; k += 2)
			auto.addContent(new Element("AbsolutePoint").setAttribute("location", path[k] + "," + path[k + 1]));
		// The bendpoint takes /login.jsp's centre x and the moved /login.do's centre y, which
		// makes an L-shaped route.
		Point bend = new Point(((Rectangle) boxes.get("/login.jsp")).getCenter().x, login.getCenter().y);
		Element manual = find(layout, "StrutsTransition", "id", "/login.jsp,null,/login.do,2").setAttribute("routingType", "1");
		manual.removeContent();
		// The bendpoint is stored as its offsets from the source centre (rDim1) and the target
		// centre (rDim2), each formatted by dims as width,height.
		manual.addContent(new Element("Bendpoints").addContent(new Element("Point")
				.setAttribute("rDim1", dims(bend.getDifference(((Rectangle) boxes.get("/login.jsp")).getCenter())))
				.setAttribute("rDim2", dims(bend.getDifference(login.getCenter())))));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLOutputter().output(layout, out);
		Projects.write(mex, out.toString("UTF-8"));

		closed.clear();
		flow = open(config, closed);
		assertEquals("no notice once the .mex exists", List.of(), closed);
		diagram = flow.getConfigDiagram();
		parts = flow.getGraphicalViewer().getEditPartRegistry();
		// Only /login.do's expected box changes; every other node must come back exactly as it was
		// stored.
		boxes.put("/login.do", login);
		for (int i = 0; i < NODES.length; i++)
			assertEquals(NODES[i], boxes.get(NODES[i]), ((GraphicalEditPart) parts.get(diagram.getStrutsActivityMap().get(NODES[i]))).getFigure().getBounds());
		PointList route = ((PolylineConnection) ((GraphicalEditPart) parts.get(diagram.getStrutsTransitionMap().get("home;6,null,/index.jsp,1"))).getFigure()).getPoints();
		// The stored automatic route is used point for point instead of being worked out again.
		assertArrayEquals(path, route.toIntArray());
		StrutsTransition input = (StrutsTransition) diagram.getStrutsTransitionMap().get("/login.jsp,null,/login.do,2");
		assertEquals(StrutsTransition.MANUAL_ROUTING, input.getRoutingType().intValue());
		route = ((PolylineConnection) ((GraphicalEditPart) parts.get(input)).getFigure()).getPoints();
		// The three points are the source end, the manual bendpoint and the target end.
		assertEquals(3, route.size());
		assertEquals(bend, route.getPoint(1));
	}

	@Test
	public void aNodeWithoutStoredPlaceGoesOnTheGrid() throws Exception {
		IProject project = Projects.strutsProject("FlowGrid", 1);
		IFile config = Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("flow-config.xml"));
		StrutsEditor flow = open(config, new ArrayList());
		Map boxes = new HashMap();
		for (int i = 0; i < NODES.length; i++)
			boxes.put(NODES[i], box(flow, NODES[i]));
		Workbench.page().closeAllEditors(false);
		// The action is added while no editor is open, so the stored layout has no place for
		// /extra.do.
		Projects.write(config, Projects.read(config).replace("</action-mappings>", "  <action path=\"/extra\" forward=\"/welcome.jsp\"/>\n  </action-mappings>"));

		List closed = new ArrayList();
		flow = open(config, closed);
		assertEquals(List.of(), closed);
		Rectangle extra = box(flow, "/extra.do");
		PointList route = ((PolylineConnection) ((GraphicalEditPart) flow.getGraphicalViewer().getEditPartRegistry().get(
				flow.getConfigDiagram().getStrutsTransitionMap().get("/extra.do,null,/welcome.jsp,1"))).getFigure()).getPoints();
		assertTrue(onBorder(route.getFirstPoint(), extra));
		assertTrue(onBorder(route.getLastPoint(), (Rectangle) boxes.get("/welcome.jsp")));
		for (int i = 0; i < NODES.length; i++) {
			// Existing nodes keep their stored boxes; only the new node gets placed, clear of all
			// of them.
			assertEquals("stays where it was", boxes.get(NODES[i]), box(flow, NODES[i]));
			assertFalse("apart from " + NODES[i], extra.intersects((Rectangle) boxes.get(NODES[i])));
			// /welcome.jsp is skipped because it is the link's own target.
			if (!NODES[i].equals("/welcome.jsp"))
				assertFalse("its link goes round " + NODES[i], crosses(route, (Rectangle) boxes.get(NODES[i])));
		}
	}

	@Test
	public void aRenamedActionOrGlobalForwardIsStoredUnderTheIdsOfAFreshOpen() throws Exception {
		IProject project = Projects.strutsProject("FlowRename", 1);
		Projects.write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), Projects.data("flow-config.xml"));
		StrutsConfigEditor editor = Wizards.openConfig(project);
		// Renames the /logout action to /signout and the home global forward to start through
		// their wizards before saving.
		Wizards.doubleClick(editor, "/logout", d -> { Wizards.set(d, "path", "/signout"); Wizards.finish(d); });
		Wizards.doubleClick(editor, "home", d -> { Wizards.set(d, "name", "start"); Wizards.finish(d); });
		Wizards.saved(editor);
		Document layout = new SAXBuilder().build(project.getFile("WebRoot/WEB-INF/.struts-config.mex").getContents());
		// /login's forward still goes to /logout.do, now a page
		assertEquals(List.of("/index.jsp", "/login.do", "/login.jsp", "/logout.do", "/signout.do", "/welcome.jsp", "start;6"), stored(layout, "StrutsActivity", "path"));
		// Links are stored under the renamed ids too; stored sorts the values, so file order does
		// not matter.
		assertEquals(List.of("/login.do,logout,/logout.do,1", "/login.do,success,/welcome.jsp,1", "/login.jsp,null,/login.do,2",
				"/signout.do,null,/index.jsp,1", "start;6,null,/index.jsp,1"), stored(layout, "StrutsTransition", "id"));
	}

	private static List stored(Document layout, String kind, String key) {
		// Collects one attribute from every element of that kind and sorts the values for an
		// order-free comparison.
		List values = new ArrayList();
		for (Object o : layout.getRootElement().getChildren(kind))
			values.add(((Element) o).getAttributeValue(key));
		Collections.sort(values);
		return values;
	}

	@After
	public void closeEditors() {
		Workbench.page().closeAllEditors(false);
	}

	private static Rectangle box(StrutsEditor flow, String node) {
		return ((GraphicalEditPart) flow.getGraphicalViewer().getEditPartRegistry().get(flow.getConfigDiagram().getStrutsActivityMap().get(node))).getFigure().getBounds().getCopy();
	}

	/** Opens the file's struts-config editor (the Design page shows first), closing the dialogs it opens; their titles go into closed. */
	static StrutsEditor open(IFile config, final List closed) throws Exception {
		final Display display = Display.getCurrent();
		final Shell main = Workbench.page().getWorkbenchWindow().getShell();
		final boolean[] done = { false };
		// A 300 ms UI timer closes every visible dialog shell other than the workbench window
		// while openEditor runs, recording each title. The done flag stops it at the first tick
		// after the open returns.
		display.timerExec(300, new Runnable() {
			public void run() {
				if (done[0])
					return;
				for (Shell shell : display.getShells())
					if (shell != main && shell.isVisible() && shell.getData() instanceof Dialog) {
						closed.add(shell.getText());
						shell.close();
					}
				display.timerExec(300, this);
			}
		});
		try {
			StrutsConfigEditor editor = (StrutsConfigEditor) IDE.openEditor(Workbench.page(), config, StrutsConfigEditor.EDITOR_ID);
			Workbench.flush();
			assertEquals("the Design page shows", StrutsConfigEditor.MODELER_PAGE, editor.getActivePage());
			return editor.getFlowModeler();
		} finally {
			// Set in finally so the timer stops even when opening or the page assertion fails.
			done[0] = true;
		}
	}

	private static boolean onBorder(Point p, Rectangle box) {
		// True when p lies within one pixel of the box's edge: inside the box grown by one and
		// outside the box shrunk by one. For a box at 10,10 sized 100 by 50, the point 10,30
		// passes and 50,30 does not.
		Rectangle r = box.getExpanded(1, 1);
		return r.contains(p) && !box.getCopy().shrink(1, 1).contains(p);
	}

	private static boolean crosses(PointList route, Rectangle box) {
		// Each segment becomes the rectangle spanned by its two end points, one pixel thick for a
		// horizontal or vertical segment, and is tested against the box.
		for (int k = 1; k < route.size(); k++)
			if (new Rectangle(route.getPoint(k - 1), route.getPoint(k)).intersects(box))
				return true;
		return false;
	}

	static Element find(Document layout, String kind, String key, String value) {
		// Returns the first element of that kind whose attribute equals value, or fails the test.
		// The element is live, so setAttribute changes the parsed document.
		for (Object o : layout.getRootElement().getChildren(kind))
			if (value.equals(((Element) o).getAttributeValue(key)))
				return (Element) o;
		throw new AssertionError(kind + " " + value + " not in the .mex");
	}

	private static String dims(org.eclipse.draw2d.geometry.Dimension d) {
		return d.width + "," + d.height;
	}
}
