/*
 * Holds the undo-manager strings. The static block has NLS fill each public field from the bundle
 * named by BUNDLE_NAME, matching keys to field names, and the private constructor stops instances
 * from being made.
 */
package com.privavik.eclipse.modeling.core;

import org.eclipse.osgi.util.NLS;

/** Externalized strings of the modeling framework. */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.modeling.core.messages"; //$NON-NLS-1$

	public static String UnifiedUndoManager_button_ok;
	public static String UnifiedUndoManager_message_redo_in_modeler;
	public static String UnifiedUndoManager_message_redo_in_source;
	public static String UnifiedUndoManager_message_undo_in_modeler;
	public static String UnifiedUndoManager_message_undo_in_source;
	public static String UnifiedUndoManager_title_notice;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
