package com.privavik.eclipse.struts.editor.modeler.model;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * A manual bendpoint of a transition, kept as its offsets from the source and the target anchor
 * reference points (see draw2d's RelativeBendpoint).
 */
public class StrutsBendpoint {
	private Dimension firstRelDim;
	private Dimension secondRelDim;

	public StrutsBendpoint() {
	}

	public StrutsBendpoint(Dimension firstRelDim, Dimension secondRelDim) {
		setRelDims(firstRelDim, secondRelDim);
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
