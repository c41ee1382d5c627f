/*
 * Draws a link between two Struts activities as a polyline with an arrowhead and an optional
 * middle label, and keeps its routing in step with the model. Between activate and deactivate the
 * part listens to its transition, and propertyChange reacts to routing, bendpoint, color, font and
 * width events. With automatic routing the figure uses the connection layer's router and takes its
 * points from the path the diagram's graph holds for the model's edge. With manual routing a
 * bendpoint edit policy and a custom router are installed, and refreshBendpoints turns the model's
 * bendpoints into relative bendpoints. Selecting an automatically routed link copies that path
 * into model bendpoints and switches the link to manual routing, and deselecting an untouched link
 * resets its routing.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.modeling.parts.GraphEdgeEditPart;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsBendpoint;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.policies.EntityHighlightEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsConnectionBendpointEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsConnectionEndpointEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsTransitionEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.ui.StrutsBendpointConnectionRouter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.RelativeBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.swt.graphics.Color;

import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * Edit part that represents a link from one page to another.
 */
public class StrutsTransitionEditPart extends AbstractConnectionEditPart implements
		PropertyChangeListener, GraphEdgeEditPart {
	
	/**
	 * Middle label of the link; it stays null when the link has no name and is not an input link,
	 * so any later update must check it first.
	 */
	private Label label = null;
	private static final Color LINK_LABEL_COLOR = ColorConstants.white;
	
	/**
	 * Registers this part as a listener on its transition once the superclass has activated, so
	 * model changes reach propertyChange while the part is live.
	 */
	public void activate() {
		super.activate();
		((StrutsTransition)getModel()).addPropertyChangeListener(this);
	}

	/**
	 * Counterpart of activate, so an inactive part gets no further model events.
	 */
	public void deactivate() {
		super.deactivate();
		((StrutsTransition)getModel()).removePropertyChangeListener(this);
	}

	/**
	 * Creates custom edit policies for this part.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
				new StrutsConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
				new EntityHighlightEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ROLE,
				new StrutsTransitionEditPolicy());
		// A link saved with manual routing has no bendpoint policy or router yet. A made-up change
		// from automatic to manual runs the manual branch of propertyChange, which installs both
		// and loads the model's bendpoints. The old and new values differ, so that method does not
		// return early.
		StrutsTransition transition = (StrutsTransition)getModel();
		if (transition.getRoutingType().intValue() == StrutsTransition.MANUAL_ROUTING) {
			propertyChange(new PropertyChangeEvent(transition,"Routing",new Integer(StrutsTransition.AUTOMATIC_ROUTING),new Integer(StrutsTransition.MANUAL_ROUTING)));
		}
	}

	/**
	 * Does nothing: the draw2d graph layout results are not applied to this link.
	 */
	protected void applyGraphResults(CompoundDirectedGraph graph, Map map) {
	}
	
	/**
	 * Applies the path computed for this edge by the diagram's layout
	 * as absolute bendpoints, when the link is routed automatically.
	 */
 public void applyRouterResults(){
  StrutsTransition stModel = (StrutsTransition)getModel();
  // A manually routed link keeps its own bendpoints, so the layout path is ignored.
  if ( stModel.getRoutingType().intValue() != StrutsTransition.AUTOMATIC_ROUTING) return;
  // The path stored for this link's edge in the diagram's graph. When there is none, the routing
  // constraint is cleared instead.
  YPointPath path = stModel.getSource().getConfigDiagram().graph.getPath(stModel.edge);
	 if ( path !=null) {
		 List bps = new ArrayList();
	  for(Iterator n = path.iterator(); n.hasNext(); ) {
	   YPoint point = (YPoint)n.next();
	   // Every point of the path, ends included, becomes an absolute bendpoint. Coordinates are
	   // cast to int, so (12.7, 3.2) becomes (12, 3).
	   AbsoluteBendpoint bp = new AbsoluteBendpoint((int)point.x,(int)point.y);
	   bps.add(bp);
	  }
	  getConnectionFigure().setRoutingConstraint(bps);
	 }
	 else
	  getConnectionFigure().setRoutingConstraint(Collections.EMPTY_LIST);

	}
	
	
	/**
	 * Set up a PolygonDecoration which will be used for the target endpoint.
	 * 
	 * @return PolylineConnection
	 * @see org.eclipse.gef.editparts.AbstractConnectionEditPart#createFigure()
	 */
	protected IFigure createFigure() {
		PolylineConnection connection = (PolylineConnection) super.createFigure();
		// Starts with no router; propertyChange sets one when the routing type changes.
		connection.setConnectionRouter(null);
		connection.setTargetDecoration(new PolygonDecoration());
		connection.setForegroundColor(StrutsConstants.CONNECTION_COLOR);
		StrutsTransition transition = (StrutsTransition)getModel();
		String labelText = transition.getName();
		boolean hasInput = false;
		// A NullPointerException while reading the type is treated as "not an input link".
		try { 
		 hasInput = (transition.getType() == StrutsTransition.INPUT);
		}catch(NullPointerException e) {
			hasInput = false;
		}
		// A label appears only for a named link or an input link; an input link always shows
		// "input" in place of the name.
		if ( labelText!=null || hasInput==true){
			if ( hasInput==false) {
				label = new Label(labelText);
			}
			else {
				label = new Label("input"); //$NON-NLS-1$
			}
			label.setBackgroundColor(LINK_LABEL_COLOR);
			label.setForegroundColor(ColorConstants.black);
			label.setOpaque(true);
			label.setFont(StrutsConstants.connectionFont);

			// Anchored at the connection's midpoint, so the label moves with the line.
			connection.add(label, new ConnectionLocator(connection,ConnectionLocator.MIDDLE));
		}
		connection.setLineWidth(StrutsConstants.CONNECTION_WIDTH);
		return connection;
	}
	
	/**
	 * Adds this link to the draw2d graph as an edge of weight 2 between the nodes mapped to its
	 * source and target parts. A link whose two ends map to the same node is not added.
	 */
	public void contributeToGraph(
		CompoundDirectedGraph g,
		Map editpartsToNodes) {
		Node src = (Node) editpartsToNodes.get(getSource());
		Node target = (Node) editpartsToNodes.get(getTarget());
		if ( src.equals(target)) return;
		Edge edge = new Edge(this,src,target);
		edge.weight = 2;
		g.edges.add(edge);
		// Maps this part to its edge in the same map that holds the nodes.
		editpartsToNodes.put(this, edge);
	}

	/**
	 * @see org.eclipse.gef.EditPart#setSelected(int)
	 */
	public void setSelected(int value) {
		super.setSelected(value);
		// While the link is selected, its line is one unit wider and red, and both end activities
		// are highlighted.
		if (value != EditPart.SELECTED_NONE) {
			((PolylineConnection) getFigure()).setLineWidth(StrutsConstants.CONNECTION_WIDTH+1);
			getFigure().setForegroundColor(ColorConstants.red);
			StrutsTransition transition = (StrutsTransition) getModel();
			transition.getSource().highlight();
			transition.getTarget().highlight();
			// An automatically routed link is frozen on selection. Its current layout path is
			// first copied into model bendpoints, then the model's routing is set to manual.
			if (transition.getRoutingType().intValue() == StrutsTransition.AUTOMATIC_ROUTING) {
				addBendpointsIfRequired();
				transition.setPropertyValue("Routing",new Integer(StrutsTransition.MANUAL_ROUTING));}

		} else {
			((PolylineConnection) getFigure()).setLineWidth(StrutsConstants.CONNECTION_WIDTH);
			// Restores the normal width and color and unhighlights both ends.
			getFigure().setForegroundColor(StrutsConstants.CONNECTION_COLOR);
			StrutsTransition transition = (StrutsTransition) getModel();
			transition.getSource().unhighlight();
			transition.getTarget().unhighlight();
			if (!transition.getTouched()) transition.resetRouting(); // reset routing unless the link was touched
		}
	}
	
	
	public void propertyChange(PropertyChangeEvent evt) {

		String property = evt.getPropertyName();

		if (property.equals("Routing")) {
			// An unchanged routing value needs no work.
			if (evt.getOldValue().equals(evt.getNewValue())) {
				return;
			} else {
				if (evt.getNewValue().equals(
					new Integer(StrutsTransition.AUTOMATIC_ROUTING))) {
					// Automatic routing: installing null for the bendpoint role removes the
					// bendpoint handles. The link then shares the connection layer's router and
					// re-applies the layout path.
					installEditPolicy(
						EditPolicy.CONNECTION_BENDPOINTS_ROLE,
						null);
					((Connection) getFigure()).setConnectionRouter(
						((ConnectionLayer) getLayer(
							LayerConstants.CONNECTION_LAYER))
							.getConnectionRouter());
						applyRouterResults();
				} else {
					// Manual routing: bendpoints become editable and are drawn by the custom
					// router.
					installEditPolicy(
						EditPolicy.CONNECTION_BENDPOINTS_ROLE,
						new StrutsConnectionBendpointEditPolicy());
					((Connection) getFigure()).setConnectionRouter(
						new StrutsBendpointConnectionRouter(this));
				}
				// refreshBendpoints returns at once while the model is automatic, so in practice
				// this only affects the manual branch.
				refreshBendpoints();
			}
		} else if (property.equals("bendpoint")) {
			refreshBendpoints();
		} else if (property.equals("NodeColor")) {
			// Resets to the standard connection color, which also drops the red selection color.
			getFigure().setForegroundColor(StrutsConstants.CONNECTION_COLOR);
		} else if (property.equals("Connection Font")) {
			// The label may not exist for an unnamed, non-input link.
			if(label!=null) label.setFont(StrutsConstants.connectionFont);
		} else if (property.equals("Connection Width")) {
			((PolylineConnection) getFigure()).setLineWidth(StrutsConstants.CONNECTION_WIDTH);
		}
	}

	/**
	 * Acts only when the model has no bendpoints. It copies the inner points of the layout path
	 * into the model's bendpoint list, each stored as its offset from the source and from the
	 * target reference points. For example, path (0,0),(50,20),(100,0) with source reference (0,0)
	 * and target reference (100,0) gives one bendpoint with offsets (50,20) and (-50,20).
	 */
	public void addBendpointsIfRequired() {
		StrutsTransition transition = (StrutsTransition) getModel();
		List constraint = transition.getBendpoints();
		List newConstraint = new ArrayList();
		if (constraint.size() == 0) // No existing bendpoints
			{
			PolylineConnection conn =
				(PolylineConnection) getConnectionFigure();

			Point sp = conn.getSourceAnchor().getReferencePoint();
			Point tp = conn.getTargetAnchor().getReferencePoint();
			// Anchor reference points are absolute, so they are translated into the connection's
			// own coordinates before the offsets are taken.
			conn.translateToRelative(sp);
			conn.translateToRelative(tp);
			YPointPath path=transition.getSource().getConfigDiagram().graph.getPath(transition.edge);
			if ( path !=null) {
			 YPoint[] points = path.toArray();
			 // Starts at 1 and stops before the last point, so the two ends of the path, the
			 // link's endpoints, are skipped.
			 for(int i=1;i<points.length-1;i++) {
			  YPoint p = points[i];
			  Point bp = new Point(p.x,p.y);
      // Appends to the list returned by getBendpoints.
      constraint.add(
       new StrutsBendpoint(
        bp.getDifference(sp),
        bp.getDifference(tp)));
			 }
			}

		}
	}

	/**
	 * In manual routing, rebuilds the figure's routing constraint from the model bendpoints as
	 * relative bendpoints tied to the connection's anchors.
	 */
	protected void refreshBendpoints() {
		StrutsTransition transition = (StrutsTransition) getModel();
		if ( ((Integer)transition.getPropertyValue("Routing")).intValue()
				== StrutsTransition.AUTOMATIC_ROUTING) return;
		List modelConstraint = transition.getBendpoints();
		List figureConstraint = new ArrayList();
		for (int i = 0; i < modelConstraint.size(); i++) {
			StrutsBendpoint wbp =
				(StrutsBendpoint) modelConstraint.get(i);
			RelativeBendpoint rbp =
				new RelativeBendpoint(getConnectionFigure());
			rbp.setRelativeDimensions(
				wbp.getFirstRelDim(),
				wbp.getSecondRelDim());
			// Spreads the bendpoints evenly along the link. With 3 bendpoints the weights are 1/4,
			// 2/4 and 3/4; the +1 keeps every weight strictly between 0 and 1.
			rbp.setWeight((i + 1) / ((float) modelConstraint.size() + 1));
			figureConstraint.add(rbp);
		}
		getConnectionFigure().setRoutingConstraint(figureConstraint);
		
		Object constraint=getConnectionFigure().getConnectionRouter();	
	}
	
	/**
	 * Hands the reset to the model.
	 */
	public void resetRouting() {
		StrutsTransition transition = (StrutsTransition) getModel();
		transition.resetRouting();
	}
}
