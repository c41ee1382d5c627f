/*
 * Eager singleton whose log writes every message at ERROR severity, tagged with the symbolic name
 * of the bundle that loaded ViperCore.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

/** Core services of the base bundle; here only its log. */
public class ViperCore {
	private static final ViperCore instance = new ViperCore();

	public static ViperCore getDefault() {
		return instance;
	}

	public void log(String message) {
		Platform.getLog(ViperCore.class).log(new Status(IStatus.ERROR,
				FrameworkUtil.getBundle(ViperCore.class).getSymbolicName(), message));
	}
}
