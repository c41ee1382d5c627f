/*
 * Maps the modeler's palette icon keys onto the image keys of StrutsPlugin and looks up image
 * descriptors through the running plug-in instance.
 */
package com.privavik.eclipse.modeling.core;

import com.privavik.eclipse.struts.StrutsPlugin;

import org.eclipse.jface.resource.ImageDescriptor;

/** Images of the modeler's palette and nodes, from the plug-in's image registry. */
public class ModelerImages {
	public static final String PALETTE_FORWARD_ICON24 = StrutsPlugin.PALETTE_FORWARD_IMAGE24;
	public static final String PALETTE_JSP_ICON24 = StrutsPlugin.PALETTE_JSP_IMAGE24;
	public static final String PALETTE_HTML_ICON24 = StrutsPlugin.PALETTE_HTML_IMAGE24;
	public static final String PALETTE_XML_ICON24 = StrutsPlugin.PALETTE_XML_IMAGE24;

	/**
	 * Needs the plug-in to be started, since getDefault supplies the instance whose registry holds
	 * the key.
	 */
	public static ImageDescriptor getImageDescriptor(String key) {
		return StrutsPlugin.getDefault().getImageDescriptor(key);
	}
}
