/*
 * A checkable diagram action that switches one selected transition between manual and automatic
 * routing. calculateEnabled enables it only for a single selected transition and syncs the check
 * mark with that transition's routing type. run flips the "Routing" property and sets the check
 * mark to match. run casts the first selected object without testing it, so it relies on
 * calculateEnabled's rule.
 */
package com.privavik.eclipse.struts.editor.modeler.actions;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsTransitionEditPart;

import java.util.List;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class ToggleRoutingTypeAction extends SelectionAction {

	public final static String TOGGLEROUTING = "Manual Routing"; //$NON-NLS-1$
	

	public ToggleRoutingTypeAction(IWorkbenchPart part) {
		super(part);
		
		setId(TOGGLEROUTING);
		setText(Messages.ToggleRoutingTypeAction_text_manual_routing);
		
	}

 
 
 
    @Override
    protected boolean calculateEnabled() {
        // there should be a single connection selected
        List selectedObjects = getSelectedObjects();
        if (selectedObjects.size()==1) 
        {
        	if (selectedObjects.get(0) instanceof StrutsTransitionEditPart)
        	{
        		StrutsTransitionEditPart transPart = (StrutsTransitionEditPart)selectedObjects.get(0);
        		StrutsTransition transition = (StrutsTransition)transPart.getModel();
        		// The check mark is updated as part of the enablement check, so it follows the
        		// transition's type whenever the selection is evaluated again.
        		if (transition.getRoutingType().intValue() == StrutsTransition.MANUAL_ROUTING)
        		{
        			setChecked(true);
        		}
        		else
        			setChecked(false);
        		return true;
        	}
        	else
        		return false;
        }
        else
            return false;

        
    }
	
	public void run() {
		List selectedObjects = getSelectedObjects();
		
		StrutsTransitionEditPart transPart = (StrutsTransitionEditPart)selectedObjects.get(0);
		StrutsTransition transition = (StrutsTransition)transPart.getModel();
		
		if (transition.getRoutingType().intValue() == StrutsTransition.MANUAL_ROUTING)
		{
			// Uses the same "Routing" property key that ResetRoutingAction sets to manual.
			transition.setPropertyValue("Routing", new Integer(StrutsTransition.AUTOMATIC_ROUTING));  //$NON-NLS-1$
			setChecked(false);
		}
		else
		{
			transition.setPropertyValue("Routing", new Integer(StrutsTransition.MANUAL_ROUTING)); //$NON-NLS-1$
			setChecked(true);
		}

	}
	

	
}
