/*
 * Edit part for an activity that contains others. It takes its children from the structured
 * activity's child list. In the layout graph it is not a node itself and hands the graph building
 * to its child edit parts.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsStructuredActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Subgraph;

/**
 * Edit part of an activity that contains activities; its children are the contained activities.
 */
public abstract class StrutsStructuredActivityEditPart extends StrutsActivityEditPart {

	protected List getModelChildren() {
		return ((StrutsStructuredActivity) getModel()).getChildren();
	}

	/**
	 * Each child adds its node to the same subgraph s, so contained activities are laid out next
	 * to each other and not inside a box for this activity.
	 */
	public void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s, Map map) {
		for (Iterator iter = getChildren().iterator(); iter.hasNext();)
			((StrutsActivityEditPart) iter.next()).contributeNodesToGraph(graph, s, map);
	}

	int getAnchorOffset() {
		return -1;
	}
}
