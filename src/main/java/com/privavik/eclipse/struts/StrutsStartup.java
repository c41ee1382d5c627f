package com.privavik.eclipse.struts;

import org.eclipse.ui.IStartup;

/** The workbench's early startup hands on to the plug-in that the framework started (no second StrutsPlugin). */
public class StrutsStartup implements IStartup {

	public void earlyStartup() {
		StrutsPlugin.getDefault().earlyStartup();
	}
}
