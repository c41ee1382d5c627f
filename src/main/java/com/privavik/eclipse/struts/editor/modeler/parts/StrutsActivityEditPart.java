/*
 * Base edit part for an activity box in the Struts diagram. It listens to its StrutsActivity
 * model, refreshes its children or connections when the model reports a change, and then
 * revalidates the whole diagram so layout runs again. Graph layout works in two passes: subclasses
 * add nodes through contributeNodesToGraph, and this class walks the outgoing transitions and
 * child parts to add edges. applyGraphResults then writes the computed bounds to the figure, to
 * the parent's layout constraint and to the model. Every connection end uses a StrutsChopboxAnchor
 * on this part's figure.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsDetails;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsLabel;
import com.privavik.eclipse.struts.editor.modeler.policies.EntityHighlightEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsActivityNodeEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsConfigDiagramComponentEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Edit part for an activity, the model rep for piece of the config file
 *
 */
public abstract class StrutsActivityEditPart extends AbstractGraphicalEditPart
		implements PropertyChangeListener, NodeEditPart {

	/**
	 * Registration here is paired with removal in deactivate, so the part receives model events
	 * only while it is active.
	 */
	public void activate() {
		super.activate();
		((StrutsActivity) getModel()).addPropertyChangeListener(this);
	}

	public void deactivate() {
		super.deactivate();
		((StrutsActivity) getModel()).removePropertyChangeListener(this);
	}

	protected void createEditPolicies() {

		// connections are possible, similar to GEF's simple example
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
				new StrutsActivityNodeEditPolicy());

		//disallow move and resize
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new StrutsConfigDiagramComponentEditPolicy());
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new EntityHighlightEditPolicy());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// IF the children have changed, then update the diagram
		String property = evt.getPropertyName();

		// Property names are matched exactly, including case. Any other name skips the refresh but
		// still triggers the revalidation below.
		if ("Children".equals(property)) {
			refreshChildren();
		} else if ("inputs".equals(property)) {
			refreshTargetConnections();
		} else if ("outputs".equals(property)) {
			refreshSourceConnections();
		}

		// Revalidating the viewer's root contents figure, not only this one, lets the diagram-wide
		// layout manager recompute positions after any change. The root contents must be a
		// GraphicalEditPart.
		GraphicalEditPart root = (GraphicalEditPart) this.getViewer().getContents();
		root.getFigure().revalidate();
	}

	protected void refreshChildrenVisuals(PropertyChangeEvent evt) {
		StrutsLabel label = (StrutsLabel) children.get(0);
		StrutsDetails details = (StrutsDetails) children.get(1);
	}

	protected void applyGraphResults(CompoundDirectedGraph graph, Map map) {

		// the graph layout is rotated, so x/y and width/height are swapped
		Node n = ((Node) map.get(this));
		// Example: a node with x=10, y=40, width=100 and height=30 becomes location (40, 10) and
		// size 30 by 100.
		Dimension size = new Dimension(n.height, n.width);
		Point location = new Point(n.y, n.x);

		// The same rectangle goes to the figure, to the parent's layout constraint and to the
		// model. The parent must be a StrutsConfigDiagramEditPart, or the cast fails.
		getFigure().setBounds(new Rectangle(location, size));
		((StrutsConfigDiagramEditPart) this.getParent()).getFigure().getLayoutManager().setConstraint(getFigure(),
				new Rectangle(location, size));

		/*
		 * update the model with the calculated x, y and width, height
		 */
		((StrutsActivity) getModel()).setBounds(location, size);
	}

	/**
	 * Have the outgoing connections and the child edit parts contribute their edges to the graph
	 */
	public void contributeEdgesToGraph(CompoundDirectedGraph graph, Map map) {
		List sourceConnectionParts = getSourceConnections();

		// Every source connection must be a StrutsTransitionEditPart, and each one adds its own
		// edge.
		for (Iterator iter = sourceConnectionParts.iterator(); iter.hasNext();) {
			StrutsTransitionEditPart nextPart = (StrutsTransitionEditPart) iter.next();
			nextPart.contributeToGraph(graph, map);
		}

		List childrenParts = getChildren();
		// Recursing through the child parts lets nested activities add their edges too. Each child
		// must itself be a StrutsActivityEditPart.
		for (Iterator iter = childrenParts.iterator(); iter.hasNext();) {
			StrutsActivityEditPart child = (StrutsActivityEditPart) iter.next();
			child.contributeEdgesToGraph(graph, map);
		}

	}

	//adds the nodes of this part to the graph
	public abstract void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s, Map map);

	/**
	 * Outgoing model transitions become source connection parts and incoming ones become target
	 * parts. refreshSourceConnections and refreshTargetConnections rebuild them on the outputs and
	 * inputs events.
	 */
	protected List getModelSourceConnections() {
		return ((StrutsActivity) getModel()).getOutgoingTransitions();
	}

	protected List getModelTargetConnections() {
		return ((StrutsActivity) getModel()).getIncomingTransitions();
	}

	abstract int getAnchorOffset();

	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {
		// A new anchor is made on each call. StrutsChopboxAnchor reads its owner as a
		// RectangleFigure, so subclasses must create that kind of figure for connections to
		// attach.
		return new StrutsChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		return new StrutsChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new StrutsChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new StrutsChopboxAnchor(getFigure());
	}

	/**
	 * set size as 0 by default
	 */
	protected void setFigure(IFigure figure) {
		// Zeroing the size of the figure's bounds before registering it makes a new figure start
		// with no size until applyGraphResults assigns one.
		figure.getBounds().setSize(0, 0);
		super.setFigure(figure);
	}

}
