package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsBendpoint;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

/**
 * DeleteBendpointCommand.
 */
public class StrutsDeleteBendpointCommand
    extends StrutsBendpointCommand
{

    /**
     * Holds the bendpoint that gets deleted.
     */
    private StrutsBendpoint bendpoint;

    /**
     * Remembers the bendpoint that is being deleted and removes it from the
     * connection.
     */
    public void execute()
    {
        StrutsTransition transition = getTransition();
        int index = getIndex();
        // Saved before removal for undo; the index must lie within the bendpoint list.
        bendpoint = (StrutsBendpoint) transition.getBendpoints().get(index);
        transition.removeBendpoint(index);
        super.execute();
    }

    /**
     * Re-inserts the deleted bendpoint into its connection.
     */
    public void undo()
    {
        // Reverses execute's order; reinserting at the same index shifts later bendpoints back
        // into place.
        super.undo();
        getTransition().insertBendpoint(getIndex(), bendpoint);
    }

}
