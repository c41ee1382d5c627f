package com.privavik.eclipse.core.portability;

import java.util.Enumeration;
import java.util.ResourceBundle;

import org.eclipse.wst.sse.ui.internal.SSEUIMessages;

/**
 * The source editor's resource bundle, read with the old "Prefix.label" keys; the SSE bundle
 * spells them "Prefix_label".
 */
public class ResourceHandler {
	public static ResourceBundle getResourceBundle() {
		final ResourceBundle bundle = SSEUIMessages.getResourceBundle();
		return new ResourceBundle() {
			protected Object handleGetObject(String key) {
				key = key.replace('.', '_');
				return bundle.containsKey(key) ? bundle.getObject(key) : null;
			}

			public boolean containsKey(String key) {
				return handleGetObject(key) != null;
			}

			public Enumeration getKeys() {
				return bundle.getKeys();
			}
		};
	}
}
