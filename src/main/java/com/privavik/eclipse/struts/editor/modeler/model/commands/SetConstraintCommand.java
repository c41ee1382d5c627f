package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Class SetConstraintCommand.
 */
public class SetConstraintCommand extends Command
{

    /** Field newLoc. */
    private Point newLoc;
    
    /** Field oldLoc. */
    private Point oldLoc;
    
    /** Field newDim. */
    private Dimension newDim;
    
    /** Field oldDim. */
    private Dimension oldDim;
    
    /** Field activity. */
    private StrutsActivity activity;

    /**
     * Constructor for SetConstraintCommand.
     */
    public SetConstraintCommand()
    {
        super();
    }

    /** Method setPart.
     * @param activity
     */
    public void setPart(StrutsActivity activity)
    {
        this.activity = activity;
    }

    /** Method setLocation.
     * @param rect
     */
    public void setLocation(Rectangle rect)
    {
        // Location is set before size; both setters capture the current values for undo, so
        // setPart must be called first.
        setLocation(rect.getLocation());
        setSize(rect.getSize());
    }

    /** Method setLocation.
     * @param location
     */
    public void setLocation(Point location)
    {
        // The old value is taken when the setter runs, not when execute runs.
        oldLoc = activity.getLocation();
        newLoc = location; 
    }
    
    /** Method setSize.
     * @param size
     */
    public void setSize(Dimension size) {
        oldDim = activity.getSize();
        newDim = size; 
    }    
    

    /** Method execute.
     */
    public void execute()
    {
        // Undo selects the node as well, so the node ends up selected either way. GEF's default
        // redo runs execute, which applies the new bounds again.
        activity.getConfigDiagram().selectNode(activity);
        activity.setBounds(new Rectangle(newLoc, newDim));
    }

    /** Method undo.
     */
    public void undo()
    {
        activity.getConfigDiagram().selectNode(activity);
        activity.setBounds(new Rectangle(oldLoc, oldDim));
    }

}
