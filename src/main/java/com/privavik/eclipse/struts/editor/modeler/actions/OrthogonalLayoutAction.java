package com.privavik.eclipse.struts.editor.modeler.actions;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.actions.EditorPartAction;

/**
 * Lays the whole diagram out again: hierarchic node placement and orthogonal routes. The layout
 * runs with the next validation of the diagram, which then returns to its normal layout mode.
 */
public class OrthogonalLayoutAction extends EditorPartAction {

	public static final String ORTHOGONAL_LAYOUT = "Orthogonal Layout"; //$NON-NLS-1$

	public OrthogonalLayoutAction(StrutsEditor editor) {
		super(editor);
	}

	protected void init() {
		setId(ORTHOGONAL_LAYOUT);
		setText(ORTHOGONAL_LAYOUT);
	}

	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {
		StrutsEditor editor = (StrutsEditor) getEditorPart();
		editor.setLayoutMode(1);
		((GraphicalEditPart) editor.getGraphicalViewer().getContents()).getFigure().revalidate();
		editor.makeDirty();
	}
}
