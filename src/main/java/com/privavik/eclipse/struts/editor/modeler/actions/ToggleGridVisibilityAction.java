package com.privavik.eclipse.struts.editor.modeler.actions;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ToggleGridAction;

/**
 * Shows or hides the diagram's grid (GEF's grid visibility action).
 */
public class ToggleGridVisibilityAction extends ToggleGridAction {

	public ToggleGridVisibilityAction(GraphicalViewer diagramViewer) {
		super(diagramViewer);
	}
}
