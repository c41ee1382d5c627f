package org.easystruts;

/** Thrown when a project or module has no Struts support. */
public class NoStrutsSupportException extends Exception {

	public NoStrutsSupportException(String message) {
		super(message);
	}
}
