package com.privavik.eclipse.modeling.parts;

/**
 * The edit part of a diagram link whose route comes from the diagram's router.
 */
public interface GraphEdgeEditPart {
	void applyRouterResults();

	void resetRouting();
}
