/*
 * Creates new diagram nodes from a template class and stamps each with the node type given at
 * construction. The template class must yield a StrutsActivity, as getNewObject casts to it.
 */
package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;

import org.eclipse.gef.requests.SimpleFactory;

public class StrutsCreationFactory extends SimpleFactory {
    private int nodeType;

    public StrutsCreationFactory(Class templateClass, int nodeType) {
        super(templateClass);
        this.nodeType = nodeType;
    }

    public Object getNewObject() {
        StrutsActivity newActivity = (StrutsActivity)super.getNewObject();
        newActivity.setNodeType(nodeType);
        return newActivity; 
    }
}
