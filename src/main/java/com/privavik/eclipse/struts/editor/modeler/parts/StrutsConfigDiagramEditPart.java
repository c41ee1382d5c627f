/*
 * Root edit part of the Struts configuration diagram. Its freeform figure is laid out by a
 * StrutsGraphLayoutManager that holds this part. The three apply methods pass layout or routing
 * results down to each direct child, and every child must be a StrutsResizableNodeEditPart. It
 * clears the node roles, installs root component and layout policies, routes connections
 * orthogonally and reruns routing on a routing event. Snap-to-grid comes from the viewer, and the
 * layout mode comes from the editor reached through the model.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.modeling.parts.DiagramEditPart;
import com.privavik.eclipse.struts.editor.modeler.actions.ToggleSnapToGridAction;
import com.privavik.eclipse.struts.editor.modeler.graph.StrutsGraphLayoutManager;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsConfigDiagramLayoutEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsRootComponentEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.ui.OrthogonalConnectionRouter;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToHelper;

/**
 * The root edit part corresponding to StrutsConfigDiagram
 *
 */
public class StrutsConfigDiagramEditPart extends StrutsStructuredActivityEditPart implements DiagramEditPart {
	/**
	 * Left empty, so the root sets no bounds of its own from the graph result.
	 */
	protected void applyOwnResults(CompoundDirectedGraph graph, Map map) {
	}

	public void applyRouterResults() {
		// apply results on all of its children to layout them
		Iterator iter = this.getChildren().iterator();
		// A child of any other type makes the cast throw ClassCastException.
		while (iter.hasNext()) {
			StrutsResizableNodeEditPart child = (StrutsResizableNodeEditPart) iter.next();
			child.applyRouterResults();
		}

	}

	public void applyGraphLayouterResults() {
		// apply results on all of its children to layout them
		Iterator iter = this.getChildren().iterator();
		while (iter.hasNext()) {
			StrutsResizableNodeEditPart child = (StrutsResizableNodeEditPart) iter.next();
			child.applyGraphLayouterResults();
		}
	}

	/**
	 * The same childrenMap is passed unchanged to every child.
	 */
	public void applyGridLayouterResults(HashMap childrenMap) {

		// apply results on all of its children to layout them
		Iterator iter = this.getChildren().iterator();
		while (iter.hasNext()) {
			StrutsResizableNodeEditPart child = (StrutsResizableNodeEditPart) iter.next();
			child.applyGridLayouterResults(childrenMap);
		}
	}

	protected IFigure createFigure() {
		Figure completeFig = new FreeformLayer();

		completeFig.setLayoutManager(new StrutsGraphLayoutManager(this));
		// A 30-pixel margin keeps laid-out children away from the layer's edges.
		completeFig.setBorder(new MarginBorder(30));

		return completeFig;
	}

	protected void createEditPolicies() {
		// Installing null under these roles clears any policy a superclass installed there.
		installEditPolicy(EditPolicy.NODE_ROLE, null);
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, null);
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new StrutsRootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new StrutsConfigDiagramLayoutEditPolicy());
	}

	public boolean isSelectable() {
		return false;
	}

	protected void refreshVisuals() {
		// route connections orthogonally
		ConnectionLayer cLayer = (ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER);
		// Each refresh installs a new router built on this part, replacing whatever the connection
		// layer held before.
		OrthogonalConnectionRouter router = new OrthogonalConnectionRouter(this);
		cLayer.setConnectionRouter(router);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only the routing event reruns routing; every other event goes to the inherited handling.
		// A null property name would throw here.
		if (evt.getPropertyName().equals("routing")) {
			StrutsGraphLayoutManager mgr = (StrutsGraphLayoutManager) getFigure().getLayoutManager();
			mgr.doRouting();
		} else {
			super.propertyChange(evt);
		}
	}

	public Object getAdapter(Class key) {
		if (key == SnapToHelper.class) {
			// The viewer property must hold a Boolean. When it is false, or for any other key, the
			// request falls through to the inherited adapter lookup.
			if (((Boolean) getViewer().getProperty(ToggleSnapToGridAction.SNAPTOGRID)).booleanValue()) {
				return new SnapToGrid(this);
			}
		}
		return super.getAdapter(key);
	}

	public int getLayoutMode() {
		// The layout mode is stored in the editor the model points to, not in this part, so the
		// getter and setter share that editor's state.
		return ((StrutsConfigDiagram) getModel()).getStrutsEditor().getLayoutMode();
	}

	public void setLayoutMode(int mode) {
		((StrutsConfigDiagram) getModel()).getStrutsEditor().setLayoutMode(mode);
	}

}
