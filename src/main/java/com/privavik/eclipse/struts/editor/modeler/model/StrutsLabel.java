package com.privavik.eclipse.struts.editor.modeler.model;

/**
 * The title part of a node: icon and title of its activity.
 */
public class StrutsLabel {
	private StrutsActivity parent;

	public StrutsLabel(StrutsActivity parent) {
		this.parent = parent;
	}

	public StrutsActivity getParent() {
		return parent;
	}
}
