package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.eclipse.jface.viewers.IElementComparer;

/**
 * Tells the viewer that two model elements are the same item when they wrap the same XML node.
 * This lets a rebuilt model map onto the existing tree items.
 */
public class StrutsConfigOutlinePageComparer implements IElementComparer {

    /**
     * Compares the two given elements for equality and returns
     * <code>true</code> if they are equal.
     *
     * @param left the left element
     * @param right the right element
     *
     * @return <code>true</code> if the elements are equal; <code>false</code>
     * otherwise.
     */
    public boolean equals(Object left, Object right) {
        if (left == right) {
            return true;
        }
        
        // Identity was already checked, so a null left against a non-null right is unequal.
        if (left == null) {
            return false;
        }
        
        if (left.equals(right)) {
            return true;
        }
        
        StrutsModelElement leftElement = left instanceof StrutsModelElement ? (StrutsModelElement) left : null;
        StrutsModelElement rightElement = right instanceof StrutsModelElement ? (StrutsModelElement) right : null;
        
        // Mixed element types, or non-model objects that failed equals, are unequal.
        if (leftElement != null && rightElement != null) {
            // elements wrapping the same XML node are considered equal
            if (leftElement.getXMLNode() == rightElement.getXMLNode()) {
                return true;
            }
            return false;
        }
        
        return false;
    }

    /**
     * Returns a hash code for the given element.
     *
     * @param element the element
     * @return a hash code
     */
    public int hashCode(Object element) {
        // element must not be null.
        return element.hashCode();
    }
}
