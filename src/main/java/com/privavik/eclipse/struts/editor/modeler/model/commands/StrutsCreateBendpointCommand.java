/*
 * Inserts a bendpoint built from the command's two offsets at its index, then marks the transition
 * touched.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsBendpoint;

/**
 * Inserts a new bendpoint into a transition.
 */
public class StrutsCreateBendpointCommand extends StrutsBendpointCommand {

	public void execute() {
		getTransition().insertBendpoint(getIndex(),
				new StrutsBendpoint(getFirstRelDim(), getSecondRelDim()));
		super.execute();
	}

	public void undo() {
		// Undo runs in reverse order: the flag is restored, then the bendpoint at the same index
		// is removed.
		super.undo();
		getTransition().removeBendpoint(getIndex());
	}
}
