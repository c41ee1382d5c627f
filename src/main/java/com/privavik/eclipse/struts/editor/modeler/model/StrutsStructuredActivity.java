package com.privavik.eclipse.struts.editor.modeler.model;

import java.util.ArrayList;
import java.util.List;

import y.layout.DefaultLayoutGraph;

public class StrutsStructuredActivity extends StrutsActivity {
	protected List children = new ArrayList();

	/**
	 * Insert the describe child into the model and update views.
	 */
	public void addChild(StrutsActivity child, int index) {
		// A negative index appends to the end.
		if (index >= 0) {
			children.add(index, child);
		} else {
			children.add(child);
		}
		
		DefaultLayoutGraph graph = child.getConfigDiagram().graph;	
		
		// A node removed earlier is put back into the layout graph so layout sees it again.
		if (!graph.contains(child.node)) {
			graph.reInsertNode(child.node);
		}
		
		
		fireStructureChange("Children", child);
	}

	/**
	 * Insert the describe child at the end of the model and update the views.
	 */
	public void addChild(StrutsActivity child) {
		addChild(child, -1);
	}


	/**
	 * Remove the describe child from the model and update the views.
	 */
	public void removeChild(StrutsActivity child) {
		children.remove(child);
		
		DefaultLayoutGraph graph = child.getConfigDiagram().graph;
		// Only removes the node when it is still present in the layout graph.
		if (graph.contains(child.node))
			graph.removeNode(child.node);		

		fireStructureChange("Children", child);
	}


	/**
	 * Getter for property children.
	 * @return Value of property children.
	 */
	public List getChildren() {
		return children;
	}

}
