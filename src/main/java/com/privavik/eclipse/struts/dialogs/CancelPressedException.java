package com.privavik.eclipse.struts.dialogs;

/** Thrown when a config dialog is left with Cancel instead of OK. */
public class CancelPressedException extends Exception {
	private static final long serialVersionUID = 1L;

	public CancelPressedException() {
		super();
	}
}
