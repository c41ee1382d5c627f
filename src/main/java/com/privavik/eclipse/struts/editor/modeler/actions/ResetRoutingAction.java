/*
 * For each selected transition, this action marks its edge as true in the diagram's edge map,
 * fires a "routing" structure change, and resets the transition's routing. It then lets the edit
 * part add bendpoints and sets the "Routing" property to manual. It is enabled when at least one
 * transition edit part is selected; other selected objects are ignored in both calculateEnabled
 * and run.
 */
package com.privavik.eclipse.struts.editor.modeler.actions;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsTransitionEditPart;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class ResetRoutingAction extends SelectionAction {

	/**
	 * Action id, registered in the constructor.
	 */
	public static final String RESET_ROUTING = "Reroute";

	
	

	public ResetRoutingAction(IWorkbenchPart part) {
		super(part);
		
		setId(RESET_ROUTING);
		setText(Messages.ResetRoutingAction_text_reroute);
		
	}

    @Override
    protected boolean calculateEnabled() {
        List selectedObjects = getSelectedObjects();
        
        for (int i=0; i<selectedObjects.size(); i++) {
            Object obj = selectedObjects.get(i);
            if (obj instanceof StrutsTransitionEditPart) return true;
        }
        
        return false;
    }
	
	public void run() {
	    List selectedObjects = getSelectedObjects();
	    
	    Iterator it = selectedObjects.iterator();
	    while (it.hasNext())
	    {
		    Object obj = it.next();
		    if (obj instanceof StrutsTransitionEditPart)
		    {
		    	StrutsTransitionEditPart editPart = (StrutsTransitionEditPart)obj;
		    	StrutsTransition transition = (StrutsTransition)editPart.getModel();
		    	transition.getSource().getConfigDiagram().edgeMap.setBool(transition.edge, true);
		    	transition.getSource().getConfigDiagram().fireStructureChange("routing", null); //$NON-NLS-1$
		    	transition.resetRouting();
		    	editPart.addBendpointsIfRequired(); 

		    	// Whatever its earlier routing type, each reset transition ends up with manual
		    	// routing.
		    	transition.setPropertyValue("Routing", new Integer(StrutsTransition.MANUAL_ROUTING)); //$NON-NLS-1$
		    	
		    }
		    
	    }	

	}
	

	
}
