package com.privavik.eclipse.modeling.parts;

import java.util.HashMap;

/**
 * The edit part of a whole diagram, as its layout manager sees it: the layout mode and the
 * results of the layouters, which it hands on to its node parts.
 */
public interface DiagramEditPart {
	int getLayoutMode();

	void setLayoutMode(int mode);

	void applyGridLayouterResults(HashMap childrenMap);

	void applyGraphLayouterResults();

	void applyRouterResults();
}
