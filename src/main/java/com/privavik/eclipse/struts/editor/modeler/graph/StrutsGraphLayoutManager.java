/*
 * Lays out the figures of a Struts config diagram as a draw2d freeform layout and routes the
 * transitions between them with yFiles. layout() either arranges nodes on a grid or runs a
 * hierarchic auto layout, depending on the editor's layout mode, and then always routes. Routing
 * is incremental: setConstraint flags edges in the diagram's edgeMap, nodes are flagged in
 * nodeMap, and doRouting reroutes only flagged edges and edges at flagged nodes. The flags are
 * cleared after every layout. The orthogonal router is created lazily, and results go back to the
 * view through the edit part's apply methods.
 */
package com.privavik.eclipse.struts.editor.modeler.graph;

import com.privavik.eclipse.modeling.core.layout.GridLayout;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.dialogs.MessageDialog;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.YList;
import y.geom.YLineSegmentCursor;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.BufferedLayouter;
import y.layout.DefaultLayoutGraph;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.layout.hierarchic.HierarchicLayouter;
import y.layout.hierarchic.IncrementalHierarchicLayouter;
import y.layout.hierarchic.incremental.EdgeLayoutDescriptor;
import y.layout.hierarchic.incremental.IncrementalHintsFactory;
import y.layout.hierarchic.incremental.NodeLayoutDescriptor;
import y.layout.router.OrthogonalEdgeRouter;
import y.layout.router.ReducedSphereOfActionStage;

public class StrutsGraphLayoutManager
	extends FreeformLayout {

	// LayoutManager looks at the model and lays out the children
	// of the part according to its policies.

	private StrutsConfigDiagramEditPart diagramPart;
	private StrutsConfigDiagram diagram;
	private boolean transpose = true;
	private StrutsEditor editor;
	private GridLayout gridLayout;
    private IncrementalHierarchicLayouter layouter;
    private IncrementalHintsFactory hintsFactory;

    public static final int MIN_SPACING = 50;

	public StrutsGraphLayoutManager(StrutsConfigDiagramEditPart diagramPart) {
		this.diagramPart = diagramPart;
		// The edit part's model must be a StrutsConfigDiagram, or these casts throw
		// ClassCastException; the diagram and editor are fetched once and kept for the manager's
		// lifetime.
		diagram = (StrutsConfigDiagram)this.diagramPart.getModel();
		editor = ((StrutsConfigDiagram)this.diagramPart.getModel()).
					getStrutsEditor();
        // MIN_SPACING is passed as both the first and the last spacing argument of the grid
        // layout.
        gridLayout = new GridLayout(this, MIN_SPACING, 300, 100, MIN_SPACING);
        layouter = createIncrementalHierarchicLayouter();
        layouter.setLayoutMode((byte) 0);		
        hintsFactory = layouter.createIncrementalHintsFactory();
	}

	/**
	 * Positions come first so that routing sees the final node geometry, and flags are cleared
	 * last so that the next call reroutes only what changed in between.
	 */
	public void layout(IFigure container) {	
		long time1, time2, time3;
		time1 = System.currentTimeMillis();
		
		// layout mode 0 is the grid layout
		if (editor.getLayoutMode() == 0) {
			doGridLayout(container);
		} else {		
			doAutoLayout();
		}
		
		printSelectedEdges((StrutsConfigDiagram)diagramPart.getModel());
		time2 = System.currentTimeMillis();

		// After an auto layout the router already exists, so this call skips first-time routing
		// and runs only the incremental passes.
		doRouting();
		time3 = System.currentTimeMillis();
		deselectAllEdges();
		deselectSelectedNodes();
	}

	/**
	 * The first call creates the router and routes everything through doFirstTimeRouting. Every
	 * call then runs two restricted passes, one over flagged edges and one over edges at flagged
	 * nodes, and skips a pass whose count is zero before handing the paths to the edit part.
	 */
	public void doRouting() {
		DefaultLayoutGraph graph = ((StrutsConfigDiagram)diagramPart.getModel()).graph;
 		long time1, time2;
		if (router == null) {
			router = createOrthogonalEdgeRouter();
			time1 = System.currentTimeMillis();
			doFirstTimeRouting();
			deselectAllEdges();
			time2 = System.currentTimeMillis();
		}
		
		time1 = System.currentTimeMillis();
		printSelectedEdges(diagram);
		// The sphere of action must be set before each pass, because the same router instance
		// serves both passes and the auto layout.
		router.setSphereOfAction(OrthogonalEdgeRouter.ROUTE_SELECTED_EDGES);
		if (getSelectedEdges(diagram) > 0)
			new BufferedLayouter(new ReducedSphereOfActionStage(router)).doLayout(graph);
		time2 = System.currentTimeMillis();
		time1 = System.currentTimeMillis();
		printSelectedNodes(diagram);
		router.setSphereOfAction(OrthogonalEdgeRouter.ROUTE_EDGES_AT_SELECTED_NODES);				
		if (getSelectedNodes(diagram) > 0)
 			new BufferedLayouter(new ReducedSphereOfActionStage(router)).doLayout(graph);
		time2 = System.currentTimeMillis();

		diagramPart.applyRouterResults();		
	}

	/**
	 * @see LayoutManager#setConstraint(IFigure, Object)
	 */
	public void setConstraint(IFigure child, Object constraint) {
		// A null constraint is passed straight through, with no edges flagged.
		if (constraint == null) {
			super.setConstraint(child, constraint);
			return;
		}	
		// Every edge whose current path crosses the child's new bounds is flagged for rerouting.
		// Flags are only ever set here, never cleared, so repeated calls before a layout
		// accumulate.
		StrutsConfigDiagram diagram = (StrutsConfigDiagram)diagramPart.getModel();
		Rectangle bounds = (Rectangle)constraint;
		long time1 = System.currentTimeMillis();
		Edge edge;
		EdgeCursor edges = diagram.graph.edges();					
		while (edges.ok()) {
			edge = edges.edge();
			if (intersects(diagram.graph, edge, bounds))
				diagram.edgeMap.setBool(edge, true);
			edges.next();
		}
		long time2 = System.currentTimeMillis();
		super.setConstraint(child, constraint);
	}

	/**
	 * Converts the draw2d rectangle to a YRectangle and tests the edge's path one line segment at
	 * a time. It stops at the first hit, and a path with no segments gives false.
	 */
	private boolean intersects(DefaultLayoutGraph graph, 
							   Edge edge, Rectangle rect) {
		
		YRectangle yrect = new YRectangle(rect.x, rect.y,
						 			 	  rect.width, rect.height);
		YPointPath path = graph.getPath(edge);
		YLineSegmentCursor segments = path.lineSegments();		  
		while (segments.ok()) {
			if (segments.lineSegment().intersects(yrect))
				return true;
			segments.next();
		}
		return false;	
	}

	private void doGridLayout(IFigure container) {
		// The grid layout only computes constraints; the edit part applies them to the figures.
		gridLayout.gridLayout(container, false);
		diagramPart.applyGridLayouterResults(gridLayout.getConstraintMap());		
	}

	/**
	 * Runs a full hierarchic layout with orthogonal routing over the whole graph, after resetting
	 * each activity's routing and, optionally, its size.
	 */
	private void doAutoLayout() {
		HierarchicLayouter layouter = new HierarchicLayouter();
		// set general options
		layouter.setMinimalEdgeDistance(30.0D);
		layouter.setMinimalLayerDistance(100.0D);
		layouter.setMinimalNodeDistance(100.0D);	  	
		layouter.setRoutingStyle(HierarchicLayouter.ROUTE_ORTHOGONAL);

		// set activities' sizes before layout
		StrutsConfigDiagram diagram = (StrutsConfigDiagram)diagramPart.getModel();	
		List activities = diagramPart.getChildren();
		boolean usePreferredSizes = true;
		boolean resetNodeSize = false;
		// check for size
		if (activities.size() > 0)
			resetNodeSize = 
				((StrutsActivity)((GraphicalEditPart)activities.get(0)).getModel()).
					getSize() != null;
		// question only if there are size informations to override
		if (resetNodeSize) usePreferredSizes = MessageDialog.openQuestion(null, Messages.StrutsGraphLayoutManager_common_dialog_title_auto_layout,
				Messages.StrutsGraphLayoutManager_dialog_message_reset_node_sizes); 		
		Iterator actIt = activities.iterator();				
		GraphicalEditPart activity;
		Dimension pSize;
		StrutsActivity act;
		while (actIt.hasNext()) {
			activity = (GraphicalEditPart)actIt.next();
			act = (StrutsActivity)activity.getModel();
			// Routing is reset for every activity, whether or not its size is replaced.
			act.resetRouting();			

			if (usePreferredSizes) {
				pSize = activity.getFigure().getPreferredSize();
				act.setSize(pSize);
			}
		}
		
		long time1 = System.currentTimeMillis();
		// The edit part copies the node positions into the figures before the router is touched.
		layouter.doLayout(diagram.graph);
		diagramPart.applyGraphLayouterResults();
				
		// Creating the router here means that the doRouting call which follows in layout() finds
		// it set and does not redo first-time routing.
		if (router == null)
			router = createOrthogonalEdgeRouter();
		
		long time2 = System.currentTimeMillis();				
		router.setSphereOfAction(OrthogonalEdgeRouter.ROUTE_ALL_EDGES);
		time1 = System.currentTimeMillis();
		diagramPart.applyRouterResults();
		
		time2 = System.currentTimeMillis();
		// Clearing edge flags means the following selected-edge pass finds nothing to route.
		deselectAllEdges();
		// The save runs only once per diagram, guarded by the diagram's saved flag.
		if (!diagram.isMexSaved()) {
			diagram.getStrutsEditor().doSave(null);
			diagram.setMexSaved();
		}

		// switch back to the grid layout mode
		diagramPart.setLayoutMode(0);
	}


	//	 ------------ROUTING SUPPORT---------------
	private OrthogonalEdgeRouter router;

	/**
	 * Builds a hierarchic layouter that routes edges orthogonally at least 30 apart and keeps
	 * nodes and layers at least 100 apart.
	 */
	public static IncrementalHierarchicLayouter createIncrementalHierarchicLayouter() {
	
		IncrementalHierarchicLayouter layouter = new IncrementalHierarchicLayouter();
		// set edge layout
		EdgeLayoutDescriptor eLayoutDescriptor = new EdgeLayoutDescriptor();
		eLayoutDescriptor.setOrthogonallyRouted(true);
		eLayoutDescriptor.setMinimumDistance(30.0D);
		layouter.setEdgeLayoutDescriptor(eLayoutDescriptor);
	
		// set node layout
		NodeLayoutDescriptor nLayoutDescriptor = new NodeLayoutDescriptor();
		nLayoutDescriptor.setMinimumDistance(100.0D);
		layouter.setNodeLayoutDescriptor(nLayoutDescriptor);	  
		layouter.setMinimumLayerDistance(100.0D);

		return layouter;
	}

	/**
	 * Right after creation the all-edges mode is what doFirstTimeRouting uses; doRouting overrides
	 * it before each later pass.
	 */
	public static OrthogonalEdgeRouter createOrthogonalEdgeRouter() {
		OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
		router.setMinimumDistance(30);
		router.setMinimumDistanceToNode(30);
		router.setSphereOfAction(OrthogonalEdgeRouter.ROUTE_ALL_EDGES);

		return router;
	}


	/**
	 * Walks every activity's outgoing transitions. Automatically routed ones with a stored path
	 * get that path copied onto their graph edge, and other routing types are left alone. At the
	 * first automatic transition with no stored path, the router reroutes the whole graph and the
	 * method returns, so paths copied earlier are replaced and later ones are never copied.
	 */
	private void doFirstTimeRouting() {
		// try to use path values if need be
		StrutsConfigDiagram diagram = 
			(StrutsConfigDiagram)diagramPart.getModel();

		Iterator activitiesIt = diagram.getChildren().iterator();
		StrutsTransition transition;
		List transitions;
		YList path;
		while (activitiesIt.hasNext()) {
			transitions = ((StrutsActivity)activitiesIt.next()).getOutgoingTransitions();
			Iterator transitionsIt = transitions.iterator();
			while (transitionsIt.hasNext()) {
				transition = (StrutsTransition)transitionsIt.next();
				if (transition.getRoutingType().intValue() == StrutsTransition.AUTOMATIC_ROUTING) {
					if ((path = transition.getAutoPath()) == null) {
						BufferedLayouter bLayouter = new BufferedLayouter(router);
						bLayouter.doLayout(diagram.graph);
						return;
					} else {
						diagram.graph.setPath(transition.edge, path);
					}
				}
			}
		}	
	}

	/**
	 * Gives every incoming edge of a node with in-degree 5 or more the same target port constraint
	 * and moves its target point to the node's centre (relative 0,0). Edges of other nodes get no
	 * map entry.
	 */
	private void createPortConstraints(DefaultLayoutGraph graph) {
		EdgeMap map = graph.createEdgeMap();
	
		Node[] nodes = graph.getNodeArray();
		for (int i = 0; i < nodes.length; ++i) {
			Node n = nodes[i];
			PortConstraint constraint = PortConstraint.create((byte) 1, true);
			if (n.inDegree() >= 5) {
				// set edges
				EdgeCursor ec = n.inEdges();
				while (ec.ok()) {
					Edge e = ec.edge();
					map.set(e, constraint);
					graph.setTargetPointRel(e, new YPoint(0,0));
					ec.next();
				}
			}
		}
		graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY, map); 
	}

	/**
	 * Gives all incoming edges of a node with in-degree 5 or more a shared group id built from the
	 * node's hash code; a node hashing to 42 gives "42ingroup". The map is registered under the
	 * target group key.
	 */
	private void groupEdges(DefaultLayoutGraph graph) {
		EdgeMap map = graph.createEdgeMap();
	
		Node[] nodes = graph.getNodeArray();
		for (int i = 0; i < nodes.length; ++i) {
			Node n = nodes[i];
		
			if (n.inDegree() >= 5) {
				// set edges
				EdgeCursor ec = n.inEdges();			
				String groupId = new StringBuffer().append(n.hashCode()).append("ingroup").toString();
			
				while (ec.ok()) {
					Edge e = ec.edge();
				
					map.set(e, groupId);
					ec.next();
				}
			}
		}
		graph.addDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY, map);
	}

	private void deselectAllEdges() {
		StrutsConfigDiagram diagram = (StrutsConfigDiagram)diagramPart.getModel();
		Edge[] edges = diagram.graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++)
			diagram.edgeMap.setBool(edges[i], false);
	}

	private void deselectSelectedNodes() {
		Node node;
		// Resets the flag of each node in the diagram's selected list, then empties the list so
		// that it and nodeMap agree.
		Iterator nIt = diagram.getSelectedNodeList().iterator();
		while (nIt.hasNext()) {
			node = (Node)nIt.next();
			diagram.nodeMap.setBool(node, false);
		}		
		diagram.getSelectedNodeList().clear();
	}
	
	/**
	 * Counts the nodes flagged in nodeMap; doRouting uses the count only to decide whether to run
	 * the node pass.
	 */
	private int getSelectedNodes(StrutsConfigDiagram diagram) {
		int num = 0;
		Node[] nodes = diagram.graph.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			if (diagram.nodeMap.getBool(nodes[i])) num++;
		}
		return num;		
	}

	private void printSelectedNodes(StrutsConfigDiagram diagram) {
		int num = 0;
		Node[] nodes = diagram.graph.getNodeArray();
		for (int i = 0; i < nodes.length; i++) {
			if (diagram.nodeMap.getBool(nodes[i])) num++;
		}
		
	}

	/**
	 * Counts the edges flagged in edgeMap; setConstraint is the one place in this class that sets
	 * these flags.
	 */
	private int getSelectedEdges(StrutsConfigDiagram diagram) {
		int num = 0;
		Edge[] edges = diagram.graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			if (diagram.edgeMap.getBool(edges[i])) num++;
		}
		return num;		
	}

	private void printSelectedEdges(StrutsConfigDiagram diagram) {
		int num = 0;
		Edge[] edges = diagram.graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			if (diagram.edgeMap.getBool(edges[i])) num++;
		}
	}

	/**
	 * Prints the label and then each point of the first edge's path. Index 0 is read unguarded, so
	 * the graph needs at least one edge, and a null path prints only the label.
	 */
	public static void printEdgeLayout(String label, DefaultLayoutGraph graph) {
		System.out.println(new StringBuffer().append("Label ").append(label).
				toString());
		YPointPath path = graph.getPath(graph.getEdgeArray()[0]);
		if (path == null) return;
		Iterator it = path.iterator();
		while (it.hasNext()) {
			System.out.println((YPoint)it.next());	
		}	
	}

}
