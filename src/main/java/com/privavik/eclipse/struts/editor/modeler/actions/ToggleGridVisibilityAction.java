/*
 * Adds a check-box action bound to GEF's toggle-grid command that flips the viewer's grid-visible
 * property. The checked state is read from that property each time, not from a stored flag.
 */
package com.privavik.eclipse.struts.editor.modeler.actions;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Shows or hides the diagram's grid: flips the viewer's grid visibility property.
 */
public class ToggleGridVisibilityAction extends Action {

	private GraphicalViewer diagramViewer;

	public ToggleGridVisibilityAction(GraphicalViewer diagramViewer) {
		super(GEFMessages.ToggleGrid_Label, IAction.AS_CHECK_BOX);
		this.diagramViewer = diagramViewer;
		setToolTipText(GEFMessages.ToggleGrid_Tooltip);
		setId(GEFActionConstants.TOGGLE_GRID_VISIBILITY);
		setActionDefinitionId(GEFActionConstants.TOGGLE_GRID_VISIBILITY);
		// The initial state comes from the viewer; a property that was never set counts as hidden.
		setChecked(isChecked());
	}

	public boolean isChecked() {
		Boolean visible = (Boolean) diagramViewer.getProperty(SnapToGrid.PROPERTY_GRID_VISIBLE);
		// A missing property (null) gives false.
		return visible != null && visible.booleanValue();
	}

	public void run() {
		// Writes the opposite of the property's current value, so the toggle stays correct even if
		// something else changed the property.
		diagramViewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, Boolean.valueOf(!isChecked()));
	}
}
