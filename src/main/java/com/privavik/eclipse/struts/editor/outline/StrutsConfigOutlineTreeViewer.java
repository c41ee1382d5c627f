/*
 * Extends the JFace TreeViewer so the outline tree is patched in place when the Struts model
 * changes, rather than rebuilt. reconcile schedules update on the UI thread when there is no
 * sorter, and does a full refresh otherwise. update walks the new children of a node and the old
 * items side by side by index. It keeps, relabels or rebuilds each item, disposes surplus items,
 * creates items for extra children and recurses into expanded items. Elements are matched with
 * StrutsConfigOutlinePageComparer, so two model elements that wrap the same XML node count as the
 * same.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

public class StrutsConfigOutlineTreeViewer extends TreeViewer {

    private Item fReusedExpandedItem;

    public StrutsConfigOutlineTreeViewer(Tree tree) {
        super(tree);
        // Auto-expands two levels whenever input is set or items are created.
        setAutoExpandLevel(2);
        setComparer(new StrutsConfigOutlinePageComparer());
    }

    public void setSelection(ISelection selection) {
        super.setSelection(selection);
    }

    /**
     * Reconcile the given structural delta with the current structure of the tree.
     * @param delta
     */
    public void reconcile(final StrutsModelElement delta) {
		// With no sorter, only the item found for delta is updated, later on the display thread
		// through asyncExec. With a sorter, the whole tree is refreshed, because update matches
		// items by index and a sorter reorders them.
		if( getSorter() == null)  {
	    	getTree().getDisplay().asyncExec(new Runnable() {
	    		public void run() {
		            // findItem relies on the comparer; if delta has no item in the tree, nothing
		            // is updated.
		            Widget w = findItem(delta);
		            if (w != null) {
		                update(w, delta);
		            }
		    	}
	    	} );
		} else {
			refresh();
		}
    }

    /**
     * Rebuilds an item for new data. Old children are disassociated before disposal so the viewer
     * keeps no mapping to dead items. An item that was expanded is expanded again one level, with
     * children made from the new data. fReusedExpandedItem is set only for the duration of this
     * call.
     */
    protected void reuseTreeItem(Item item, Object element) {
        Item[] children = getChildren(item);
        if (children != null && children.length > 0) {
            // optimization: remove old children
            boolean isExpanded = getExpanded(item);
            if (isExpanded) //optimization: remember old expansion state
                fReusedExpandedItem = item;
            for (int i = 0; i < children.length; i++) {
                // Only items mapped to data are disassociated; items without data are just
                // disposed.
                if (children[i].getData() != null) {
                    disassociate(children[i]);
                }
                children[i].dispose();
            }
        }
        setExpanded(item, getExpanded(item));
        updateItem(item, element);
        updatePlus(item, element);
        internalExpandToLevel(item, item == fReusedExpandedItem ? 1 : 0);
        fReusedExpandedItem = null;
    }
    /**
     * Creates one item for element under parent, at index ix, or after the existing children when
     * ix is -1. If parent is an item that had no children, it is expanded so the first new child
     * becomes visible. Any exception is printed and logged instead of reaching the caller.
     */
    protected void createTreeItem(Widget parent, Object element, int ix) {
    	try  {
	        Item[] c = getChildren(parent);
	        
	        boolean shouldExpand = false;
	        if( parent instanceof Item)  {
	        	if( c == null || c.length == 0)  {
	        		shouldExpand = true;
	        	}
	        }
	        
	        Item item;
	        if (ix == -1)
	            item = newItem(parent, SWT.NULL, c.length);
	        else
	            item = newItem(parent, SWT.NULL, ix);
	        updateItem(item, element);
	        updatePlus(item, element);
	        
	        if( shouldExpand)  {
	        	setExpanded( (Item)parent, true);
	        }
	        internalExpandToLevel(item, 0);
    	} catch( Exception err)  {
    		err.printStackTrace();
    		StrutsPlugin.getDefault().log( err);
    	}
    }
    /**
     * Recursively aligns the items under widget with node's children from the content provider.
     * Old item i is compared with new child i: a matching label keeps the item and swaps its data,
     * while a different or null label rebuilds it. Example: 3 old items and 5 children means items
     * 0–2 are checked, then 2 items are created. 5 old items and 3 children means items 3 and 4
     * are disposed.
     */
    protected void update(Widget widget, StrutsModelElement node) {
    	try  {
	        if (widget == null)
	            return;
	        StrutsConfigOutlineContentProvider contentProvider = (StrutsConfigOutlineContentProvider)getContentProvider();
	        if( contentProvider == null)  {
	        	return;
	        }
	        Object[] children = contentProvider.getChildren(node);
	        
	        // An empty array of another type is replaced by an empty StrutsModelElement[] so the
	        // cast below does not fail.
	        if( children == null || ((children instanceof StrutsModelElement[] ) == false && children.length == 0))  {
	        	children = new StrutsModelElement[0];
	        }
	        
	        StrutsModelElement[] theChildren = (StrutsModelElement[]) children;
	        
	        Item[] oldChildren = getChildren(widget);
	        
	        Item oldItem;
	        StrutsModelElement newData;
	        
	        // Match the old items against the new children by position
	        for (int ixOldChildren = 0; ixOldChildren < oldChildren.length; ixOldChildren++) {
	            oldItem = oldChildren[ixOldChildren];
	        
	            if (ixOldChildren < theChildren.length) {
	                newData = theChildren[ixOldChildren];
	                
	                if (oldItem != null) {  
	                    if (oldItem.getData() != null) {
	    
	                    	String newDisplayedName = ((StrutsOutlineLabelProvider)getLabelProvider()).getText( newData);
	                    	
	                        if (newDisplayedName == null || !newDisplayedName.equals( oldItem.getText())) {
	                            reuseTreeItem(oldItem, newData);
	                        } else {
	                            oldItem.setData(newData);
	                        }
	                        // Expanded items recurse into their children; collapsed items are
	                        // rebuilt only when their child count differs.
	                        if (getExpanded(oldItem)) { //old tree item was expanded update children if needed
	                            update(oldItem, newData);
	                        } else {
	                            // optimization: if not expanded, compare number of children
	                            Item[] childNodes = getChildren(oldItem);
	                            // Items with no child items yet are left alone, since the viewer
	                            // creates their children when they are expanded.
	                            if (childNodes.length > 0 && 
	                               childNodes.length != newData.getChildren().length) {
	                                reuseTreeItem(oldItem, newData);
	                            } 
	                        }
	                        updatePlus(oldItem, newData);
	                    } else {
	                        reuseTreeItem(oldItem, newData);
	                        updatePlus(oldItem, newData);
	                    }
	                }
	            } else {
	               // This old item has no matching new child, so it is removed from the viewer's
	               // element map before disposal.
	               if (oldItem.getData() != null)
	                   disassociate(oldItem);
	               oldItem.dispose();
	       
	            }
	        }
	        
	        //go through the remaining new children that have no corresponding old widget tree Item
	        for( int ixOldChildren = oldChildren.length; ixOldChildren < theChildren.length; ixOldChildren++)  {
				// -1 appends each extra child after the existing items.
				createTreeItem(widget, theChildren[ixOldChildren], -1);
			}
		} catch( Exception err)  {
			err.printStackTrace();
			StrutsPlugin.getDefault().log( err);
		}
    }

}
