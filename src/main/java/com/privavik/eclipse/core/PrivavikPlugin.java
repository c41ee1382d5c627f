/*
 * Base plug-in class. Stopping the bundle first runs the shutdown hook, which subclasses may
 * override, and then the framework's own stop. The log methods wrap each message in a status
 * tagged with the bundle's symbolic name: INFO for text alone, ERROR when a throwable is given.
 */
package com.privavik.eclipse.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/** Base of the plug-ins: an AbstractUIPlugin with log helpers writing to its log. */
public abstract class PrivavikPlugin extends AbstractUIPlugin {

	public PrivavikPlugin() {
		super();
	}

	public void stop(BundleContext context) throws Exception {
		shutdown();
		super.stop(context);
	}

	public void shutdown() throws CoreException {
	}

	public void log(String message) {
		getLog().log(new Status(IStatus.INFO, getBundle().getSymbolicName(), message));
	}

	public void log(String message, Throwable t) {
		getLog().log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), message, t));
	}

	public void log(Throwable t) {
		// String.valueOf turns a null exception message into the text "null".
		log(String.valueOf(t.getMessage()), t);
	}
}
