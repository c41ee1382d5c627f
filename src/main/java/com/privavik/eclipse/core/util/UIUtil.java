/*
 * Passes the active-shell lookup through to Util.getActiveShell.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.swt.widgets.Shell;

/** UI helpers. */
public class UIUtil {
	public static Shell getActiveShell() {
		return Util.getActiveShell();
	}
}
