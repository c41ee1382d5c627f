/*
 * Base of the bendpoint commands; the caller sets the index, transition and the two relative
 * offsets before execute runs, and a subclass does its own list edit around super.execute() and
 * super.undo(). The base command's only model change is the transition's touched flag. A null
 * transition fails on execute.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * Base of the bendpoint commands. Executing marks the transition as touched, so its manual
 * bendpoints are kept and saved; undo restores the earlier mark.
 */
public abstract class StrutsBendpointCommand extends Command {
	/**
	 * Position in the transition's bendpoint list that a subclass inserts at or removes from.
	 */
	private int index;
	private Point location;
	private StrutsTransition transition;
	/**
	 * Offsets from the source and the target reference points; a subclass copies them into the
	 * StrutsBendpoint it creates.
	 */
	private Dimension firstRelDim;
	private Dimension secondRelDim;
	private boolean oldTouched;

	public void execute() {
		// The old flag is saved before it is overwritten, so undoing the first edit of an
		// untouched transition returns it to untouched.
		oldTouched = transition.getTouched();
		transition.setTouched(true);
	}

	public void undo() {
		transition.setTouched(oldTouched);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public StrutsTransition getTransition() {
		return transition;
	}

	public void setTransition(StrutsTransition transition) {
		this.transition = transition;
	}

	public void setRelDims(Dimension firstRelDim, Dimension secondRelDim) {
		this.firstRelDim = firstRelDim;
		this.secondRelDim = secondRelDim;
	}

	public Dimension getFirstRelDim() {
		return firstRelDim;
	}

	public Dimension getSecondRelDim() {
		return secondRelDim;
	}
}
