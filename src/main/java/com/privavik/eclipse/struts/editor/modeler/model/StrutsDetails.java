package com.privavik.eclipse.struts.editor.modeler.model;

/**
 * The body part of a node: the detail text of its activity.
 */
public class StrutsDetails {
	private StrutsActivity parent;

	public StrutsDetails(StrutsActivity parent) {
		this.parent = parent;
	}

	public StrutsActivity getParent() {
		return parent;
	}
}
