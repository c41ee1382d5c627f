package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsBendpoint;

/**
 * MoveConnectionBendpointCommand.
 */
public class StrutsMoveBendpointCommand
    extends StrutsBendpointCommand
{

    private StrutsBendpoint oldBendpoint;

    /**
     * Adds relative dimensions to a new StrutsBendpoint and adds this bendpoint on its
     * connection after saving the old bendpoint.
     */
    public void execute()
    {
        // A fresh bendpoint is used, so the saved old one stays unchanged for undo.
        StrutsBendpoint newBendpoint = new StrutsBendpoint();
        newBendpoint.setRelDims(getFirstRelDim(), getSecondRelDim());
        oldBendpoint = (StrutsBendpoint) getTransition().getBendpoints().get(getIndex());

        getTransition().setBendpoint(getIndex(), newBendpoint);
        super.execute();
    }

    /**
     * Replaces the current bendpoint with the original one.
     */
    public void undo()
    {
        // Reverses execute's order and puts the original bendpoint back at the same index.
        super.undo();
        getTransition().setBendpoint(getIndex(), oldBendpoint);
    }

}
