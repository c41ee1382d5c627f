package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import java.util.ArrayList;

import org.eclipse.ui.model.WorkbenchContentProvider;

/**
 * Content provider for config file
 */
public class StrutsConfigOutlineContentProvider extends
		WorkbenchContentProvider {
	private static final Object[] EMPTY_ARRAY = new Object[0];
	/**
	 * This one list is cleared and refilled on every getChildren call. Its contents are copied to
	 * an array before return.
	 */
	private ArrayList list = new ArrayList();
	
	public StrutsConfigOutlineContentProvider() {
	}

	/**
	 * @see IContentProvider#getChildren(Object)
	 */
	public Object[] getChildren(Object element) {
		Object[] ret = EMPTY_ARRAY;
		if (element == null || !(element instanceof StrutsModelElement)) {
			return ret;
		}
		StrutsModelElement node = (StrutsModelElement) element;
		Object[] children = null;

		list.clear(); //Clear list
		StrutsModelElement child = node.getPathAttr(); //Path attr
		// Attribute nodes come first, in a fixed order: path, key, type, forward, include. The
		// element children follow.
		if (child != null && (node.getType() != StrutsModelElement.ACTION_TAG)) { //Add Path if exists and is not an action
			list.add(child);
		}
		
		// data sources also show their key attribute
		if (node.getType() == StrutsModelElement.DATA_SOURCE_TAG) {
			child = node.getKeyAttr(); //Key attr
			if (child != null) {
				list.add(child);
			}
		}
		
		child = node.getTypeAttr(); //Type attr
		if (child != null) {
			list.add(child);
		}

		child = node.getForwardAttr(); //Forward attr
		if (child != null) {
			list.add(child);
		}

		child = node.getIncludeAttr(); //Include attr
		if (child != null) {
			list.add(child);
		}		
		
		if (node.hasChildren()){
			children = node.getChildren();
			for (int i = 0; i<children.length; i++) {
				list.add(children[i]);
			}
		}
		
		// The array is typed as StrutsModelElement. When nothing was collected, the result falls
		// back to EMPTY_ARRAY.
		if (!list.isEmpty()) {
			children = list.toArray(new StrutsModelElement[list.size()]);
		}

		ret = children; 
		if (ret == null)
			ret = EMPTY_ARRAY;

		return ret;
	}

	public Object getParent(Object element) {
		Object ret = null;
		if (element == null || !(element instanceof StrutsModelElement))
			return ret;
		StrutsModelElement node = (StrutsModelElement) element;

		ret = node.getParent();

		return ret;
	}

	public boolean hasChildren(Object element) {
		boolean ret = false;
		if (element == null || !(element instanceof StrutsModelElement))
			return ret;
		StrutsModelElement node = (StrutsModelElement) element;

		if (node.hasChildren()) {
			ret = true;
		} else {
			// A node with a path, type, forward or include attribute, or a data source with a key,
			// is expandable even without element children.
			if (node.getPathAttr() != null || node.getTypeAttr() != null 
					|| node.getForwardAttr() != null || node.getIncludeAttr() != null
					|| (node.getType() == StrutsModelElement.DATA_SOURCE_TAG && node.getKeyAttr() != null)) {
				ret = true;
			}
		}

		return ret;
	}
}
