package com.privavik.eclipse.struts;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/** Sets the plug-in's preference defaults (StrutsPlugin.initializeDefaultPreferences) when the store is first read. */
public class StrutsPreferenceInitializer extends AbstractPreferenceInitializer {

	public void initializeDefaultPreferences() {
		StrutsPlugin.getDefault().initializeDefaultPreferences(StrutsPlugin.getDefault().getPreferenceStore());
	}
}
