package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.graphics.Color;

import y.layout.DefaultLayoutGraph;

/**
 * Edit part of a node: a box with the title (StrutsLabel) above the details (StrutsDetails). Its
 * bounds go to the layout graph, so layout and routing see the current geometry.
 */
public class StrutsResizableNodeEditPart extends StrutsActivityEditPart {

	protected IFigure createFigure() {
		RectangleFigure figure = new RectangleFigure();
		ToolbarLayout layout = new ToolbarLayout();
		layout.setStretchMinorAxis(true);
		figure.setLayoutManager(layout);
		figure.setBackgroundColor(getDetailColor());
		return figure;
	}

	protected List getModelChildren() {
		return ((StrutsActivity) getModel()).getModelChildren();
	}

	public void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s, Map map) {
		Node n = new Node(this, s);
		n.setSize(getFigure().getPreferredSize());
		n.incomingOffset = n.outgoingOffset = getAnchorOffset();
		graph.nodes.add(n);
		map.put(this, n);
	}

	int getAnchorOffset() {
		return -1;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (StrutsActivity.LOCATION.equals(prop) || StrutsActivity.SIZE.equals(prop)
				|| StrutsActivity.BOUNDS.equals(prop)) {
			refreshVisuals();
		} else if (StrutsActivity.HIGHLIGHTED.equals(prop)) {
			((RectangleFigure) getFigure()).setLineWidth(2);
			getFigure().setForegroundColor(ColorConstants.red);
		} else if (StrutsActivity.UNHIGHLIGHTED.equals(prop)) {
			((RectangleFigure) getFigure()).setLineWidth(1);
			getFigure().setForegroundColor(null);
		} else if ("NodeColor".equals(prop) || StrutsActivity.NODE_TYPE.equals(prop)) { //$NON-NLS-1$
			getFigure().setBackgroundColor(getDetailColor());
		}
		super.propertyChange(evt);
	}

	/**
	 * Gives the model's bounds to the layout graph and, when both location and size are known, to
	 * the diagram's layout as this node's constraint.
	 */
	protected void refreshVisuals() {
		StrutsActivity activity = (StrutsActivity) getModel();
		DefaultLayoutGraph graph = activity.getConfigDiagram().graph;
		Point location = activity.getLocation();
		Dimension size = activity.getSize();
		if (size != null)
			graph.setSize(activity.node, size.width, size.height);
		if (location != null)
			graph.setLocation(activity.node, location.x, location.y);
		if (location != null && size != null)
			((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(),
					new Rectangle(location, size));
	}

	public void applyRouterResults() {
		for (Iterator iter = getSourceConnections().iterator(); iter.hasNext();)
			((StrutsTransitionEditPart) iter.next()).applyRouterResults();
	}

	/**
	 * Takes this node's box from the layout graph and keeps it as its constraint.
	 */
	public void applyGraphLayouterResults() {
		StrutsActivity activity = (StrutsActivity) getModel();
		DefaultLayoutGraph graph = activity.getConfigDiagram().graph;
		Rectangle r = new Rectangle((int) graph.getX(activity.node), (int) graph.getY(activity.node),
				(int) graph.getWidth(activity.node), (int) graph.getHeight(activity.node));
		getFigure().getParent().getLayoutManager().setConstraint(getFigure(), r.getCopy());
		apply(r);
	}

	/**
	 * Takes this node's box from the grid layout. A node whose box changes has its links rerouted.
	 */
	public void applyGridLayouterResults(HashMap childrenMap) {
		Rectangle r = (Rectangle) childrenMap.get(getFigure());
		if (r == null)
			return;
		StrutsActivity activity = (StrutsActivity) getModel();
		if (!r.getLocation().equals(activity.getLocation()) || !r.getSize().equals(activity.getSize()))
			activity.getConfigDiagram().selectNode(activity);
		apply(r);
	}

	private void apply(Rectangle r) {
		StrutsActivity activity = (StrutsActivity) getModel();
		getFigure().setBounds(r);
		activity.setBounds(r.getLocation(), r.getSize());
		activity.getConfigDiagram().graph.setLocation(activity.node, r.x, r.y);
		activity.getConfigDiagram().graph.setSize(activity.node, r.width, r.height);
	}

	/**
	 * The body colour of the node's type, as chosen on the modeler preference page.
	 */
	private Color getDetailColor() {
		switch (((StrutsActivity) getModel()).getNodeType()) {
			case 1:
				return StrutsConstants.HTML_DETAIL_COLOR;
			case 2:
				return StrutsConstants.JSP_DETAIL_COLOR;
			case 3:
				return StrutsConstants.XML_DETAIL_COLOR;
			case 4:
				return StrutsConstants.ACTION_DETAIL_COLOR;
			case 5:
				return StrutsConstants.ACTION_FORWARD_DETAIL_COLOR;
			case 6:
				return StrutsConstants.GLOBAL_DETAIL_COLOR;
		}
		return StrutsConstants.PAGE_DETAIL_COLOR;
	}
}
