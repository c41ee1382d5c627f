package com.privavik.eclipse.struts.editor.modeler.actions;

import com.privavik.eclipse.struts.Messages;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Action to toggle the Snap To Grid property of the viewer.
 */
public class ToggleSnapToGridAction extends Action {
    
	public static final String ID = "com.privavik.eclipse.struts.snap_to_grid"; //$NON-NLS-1$
	
    /**
     * The label text doubles as the viewer property key for both reading and writing.
     */
    public static final String SNAPTOGRID = Messages.ToggleSnapToGridAction_text_snap_to_grid;
    
    private GraphicalViewer diagramViewer;

    public ToggleSnapToGridAction(GraphicalViewer diagramViewer) {
        super(SNAPTOGRID, IAction.AS_CHECK_BOX);
        this.diagramViewer = diagramViewer;
        setToolTipText(SNAPTOGRID);
        setId(ID);
        setActionDefinitionId(ID);
        // isChecked reads the viewer property, so the state follows the viewer. A missing property
        // counts as off.
        setChecked(isChecked());
    }

    /**
     * Returns the <code>snapToGrid</code> property of the viewer.
     * @return <code>true</code> if Snap To Grid is on.
     */
    public boolean isChecked() {
        Boolean property = (Boolean)diagramViewer.getProperty(SNAPTOGRID);
        return property != null ? property.booleanValue() : false;
    }
    
    /**
     * Reverses the current state of the <i>snapToGrid</i> property.
     */
    public void run() {
        // Flips whatever isChecked reports, so an unset property becomes true.
        diagramViewer.setProperty(SNAPTOGRID, new Boolean(!isChecked()));
    }

}
