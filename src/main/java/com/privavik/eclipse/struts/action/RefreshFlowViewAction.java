package com.privavik.eclipse.struts.action;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.ui.IEditorPart;

/**
 * An action that refreshes the Struts config diagram shown in the flow view.
 */
public class RefreshFlowViewAction extends EditorPartAction {

    /**
     * Refresh Flow View action ID
     */
    public static final String ID = "refreshFlowView"; //$NON-NLS-1$

    /**
     * Creates an instance of a RefreshFlowViewAction.
     * 
     * @param editor
     *            the editor
     */
    public RefreshFlowViewAction(IEditorPart editor) {
        super(editor);
    }

    /**
     * @see org.eclipse.gef.ui.actions.EditorPartAction#init()
     */
    protected void init() {
        setId(ID);
    }

    /**
     * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
     */
    protected boolean calculateEnabled() {
        // Always enabled, whatever state the editor is in.
        return true;
    }

    /**
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        // The editor must adapt to a GraphicalViewer whose contents is a StrutsConfigDiagramEditPart,
        // or the chain below fails with a cast or null pointer error.
        ((StrutsConfigDiagram) ((StrutsConfigDiagramEditPart) getEditorPart()
                .getAdapter(GraphicalViewer.class).getContents()).getModel()).refresh();
    }
}
