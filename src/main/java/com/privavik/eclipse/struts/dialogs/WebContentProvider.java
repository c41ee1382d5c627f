/*
 * Lets a StrutsExtendedFolder stand in for its container in a workbench resource tree. When asked
 * for a folder's children, the provider returns the children of the container that the folder
 * wraps. Every other element, and the element, parent and has-children queries, go straight to
 * WorkbenchContentProvider.
 */
package com.privavik.eclipse.struts.dialogs;

import java.util.List;

import org.eclipse.ui.model.WorkbenchContentProvider;

public class WebContentProvider extends WorkbenchContentProvider 
{
	
	public WebContentProvider()
	{
	}
	
    public Object[] getChildren(Object element)
    {
    	if (element instanceof StrutsExtendedFolder)
    	{
    		StrutsExtendedFolder folder = (StrutsExtendedFolder)element;
    		
    		Object[] children = super.getChildren(folder.getContainer());
    		// Copies into a fresh array of the same length, so the caller gets its own array and
    		// not the one returned by super.
    		Object[] result = new Object[children.length];
    		for (int i=0; i<children.length; i++)
    			result[i] = children[i];
    		return result;
    	}
    	
    	return super.getChildren(element);
    }

    
    /**
     * Appends each element of a to l in order and returns a. A null array counts as empty, so l is
     * left unchanged and an empty array is returned.
     */
    protected Object[] addArrayInList (List l, Object a[])
    {
    	if (a == null)
    		a = new Object[0];
    	
		for (int i = 0; i < a.length; ++i)
			l.add (a[i]);
		
		return a;
    }
 
    public Object[] getElements(Object element)
    {
    	return super.getElements(element);
    }
    
    public Object getParent(Object element)
    {
    	return super.getParent(element);
    }

    public boolean hasChildren (Object element)
    {
    	return super.hasChildren(element);
    }

}
