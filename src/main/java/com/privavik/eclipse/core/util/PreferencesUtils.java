/*
 * Opens the preference dialog on the active shell at the page with the given id.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.ui.dialogs.PreferencesUtil;

/** Opens preference pages. */
public class PreferencesUtils {
	public static void openCapabilitiesPreferences(String preferencePageId) {
		PreferencesUtil.createPreferenceDialogOn(Util.getActiveShell(), preferencePageId, null, null).open();
	}
}
