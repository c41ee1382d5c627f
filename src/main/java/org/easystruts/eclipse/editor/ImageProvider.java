package org.easystruts.eclipse.editor;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.eclipse.jface.resource.ImageDescriptor;

/** Icons of the struts-config elements, registered in StrutsPlugin under their element type. */
public class ImageProvider {

	/** The icon of a StrutsModelElement's type, or null. */
	public static ImageDescriptor create(Object element) {
		if (element instanceof StrutsModelElement)
			return StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(((StrutsModelElement) element).getType()));
		return null;
	}
}
