/*
 * Opens an edit wizard for the selected Struts diagram element: an action node, a global-forward
 * node, or a forward transition leaving an action node. calculateEnabled decides whether the
 * selection qualifies and stores the part in selectedPart; run then sends that part to the node
 * editor or the transition editor. Each editor finds the matching element in the model manager's
 * tree and records its XML node's start offset and length. It then opens, under a busy indicator,
 * a wizard chosen by the project's Struts version and given those values.
 */
package com.privavik.eclipse.struts.editor.modeler.actions;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.ModelManager;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ActivityPropertiesCommand;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsResizableNodeEditPart;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsTransitionEditPart;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;

import java.util.List;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class StrutsPropertiesAction extends SelectionAction {

	public static final String PROPERTIES = "Properties"; //$NON-NLS-1$
	/**
	 * Supplies the model tree searched for elements and, through the config editor, the project's
	 * Struts version.
	 */
	private ModelManager modelManager;

	/**
	 * Start offset of the edited element's XML node. Each edit method sets it just before the
	 * wizard's runnable reads it.
	 */
	private int srcOffset;

	private int srcLength;

	/**
	 * Shared between calculateEnabled, which sets it, and run, which reads it.
	 */
	private EditPart selectedPart;

	public StrutsPropertiesAction(IWorkbenchPart part, ModelManager modelManager) {
		super(part);	
		setId(PROPERTIES);
		setText(Messages.StrutsPropertiesAction_text_properties);
		this.modelManager=modelManager;	
	}
	
	/**
	 * Sets selectedPart directly, so run works on this part without a selection update. No id or
	 * text is set.
	 */
	public StrutsPropertiesAction(EditPart editPart, ModelManager modelManager) {
		super(null);	
		this.selectedPart = editPart;
		this.modelManager=modelManager;	
	}
	
    /**
     * Needs exactly one selected EditPart, which is stored for run. Node types 4 and 5 also need
     * an action config, and type 6 is accepted as is. A transition qualifies only if it is a
     * forward and its source node type is 4.
     */
    @Override
    protected boolean calculateEnabled() {
        // only one struts action or forward is supported.

        List selectedObjects = getSelectedObjects();
        if (selectedObjects.size()!=1) return false;
        
        try {
            // A selected object that is not an EditPart fails the cast, which disables the action.
            selectedPart = (EditPart)selectedObjects.get(0);
         
        } catch (ClassCastException e) {
            return false;
        }
        
        try {
        	// The casts act as type tests. A part that is not a node, or whose model is not an
        	// activity, falls through to the transition check.
        	StrutsResizableNodeEditPart nodePart = (StrutsResizableNodeEditPart) selectedPart;
            StrutsActivity activity = (StrutsActivity) nodePart
                    .getModel();
            int type = activity.getNodeType();
            if (type == 4 || type == 5)
            {
                //valid action
               if (((StrutsActivity) nodePart.getModel()).getActionConfig() != null)
            		   return true;
               return false;
            }
            if (type == 6)
               return true; //valid forward
               
            return false;
        } catch (ClassCastException e) {
            
        }
        
       try {
    	   
           StrutsTransitionEditPart transPart = (StrutsTransitionEditPart)selectedPart;
           StrutsTransition trans = (StrutsTransition) transPart.getModel();
           if (trans.getType() != StrutsTransition.FORWARD) return false;
           if (trans.getSource().getNodeType() != 4) return false;
           return true;
           
         } catch (ClassCastException e) {
         
         }
        
        
        return false;
    }
	
	/**
	 * Any part that is not a node edit part is cast to a transition edit part.
	 */
	public void run() {	
		
			if (selectedPart instanceof StrutsResizableNodeEditPart)
				editStrutsAction((StrutsResizableNodeEditPart) selectedPart);
			else
				editStrutsTransition((StrutsTransitionEditPart) selectedPart);
		
	}
	
	private void editStrutsAction(final StrutsResizableNodeEditPart nodePart) {
		
		final StrutsActivity activity = (StrutsActivity) nodePart.getModel();
		StrutsModelElement smo = null;
		// Types 4 and 5 look up the action mapping by path, and type 6 looks up the global forward
		// by name. Any other type returns without a dialog.
		switch (activity.getNodeType()) {
		case 4:
		case 5:
			smo = StrutsModelUtils.findActionMapping(modelManager
					.getSmeRoot(), activity.getActionConfig()
					.getPath());
			break;
		
		case 6:
			smo = StrutsModelUtils.findGlobalForward(modelManager
					.getSmeRoot(), activity.getForwardConfig()
					.getName());
			break;
			
		default:
			return;
		}
		IDOMNode node = smo.getXMLNode();
		// Offset and length of the element's XML node, handed to the wizard together with its
		// config.
		srcOffset = node.getStartOffset();
		srcLength = StrutsModelUtils.getXMLNodeLength(node);
		
		// BusyIndicator.showWhile runs this runnable synchronously on the current display. That is
		// why srcOffset and srcLength still hold the values set just above.
		Runnable run = new Runnable() {

			public void run() {

				NewEasyStrutsWizard wiz = null;
				int type = activity.getNodeType();
				// Version 2 selects the 1_2 wizards, version 1 the 1_1 wizards, and any other
				// value the 1_0 wizards.
				int version = modelManager.getStrutsConfigEditor()
						.getStrutsProject().getStrutsVersion();
				if (version == 2)
				{
					if (type == 4 || type == 5)
						wiz = new NewActionCreationWizard1_2(activity
							.getActionConfig(), srcOffset, srcLength);
					else
					if (type == 6)
						wiz = new NewForwardCreationWizard1_2(activity.getForwardConfig(),  srcOffset, srcLength, true);
				}
				
				else if (version == 1)
				{
					if (type == 4 || type == 5)
						wiz = new NewActionCreationWizard1_1(activity
							.getActionConfig(), srcOffset, srcLength);
					else
					if (type == 6)
						wiz = new NewForwardCreationWizard1_1(activity.getForwardConfig(),  srcOffset, srcLength, true);
				}
				else {
					if (type == 4 || type == 5)
						wiz = new NewActionCreationWizard1_0(activity
							.getActionConfig(), srcOffset, srcLength);
					else
					if (type == 6)
						wiz = new NewForwardCreationWizard1_0(activity.getForwardConfig(),  srcOffset, srcLength, true);
				}
				
				WizardDialog dialog = new WizardDialog(Display
						.getDefault().getActiveShell(), wiz );

				// Blocks until the wizard closes. Results are read only when it closes with OK_ID.
				int returnValue = dialog.open();

				
				if (returnValue == IDialogConstants.OK_ID) {
					if (type == 4 || type == 5)
					{
					ActionConfig config = (ActionConfig)wiz.getResult();
					if (config == null)
					{
						StrutsPlugin.getDefault().log("Invalid Action node");  //$NON-NLS-1$
						return;
					}
					// An ActivityPropertiesCommand is built only when the edited path differs from
					// the original path.
					if (!config.getPath().equals(config.getOrigPath())) 
					{
						StrutsActivity act = (StrutsActivity)selectedPart.getModel();
						new ActivityPropertiesCommand(config, act.getConfigDiagram()); 
						
					}
					}
					else
					if (type == 6)
					{
						ForwardConfig config = (ForwardConfig)wiz.getResult();
						if (config == null)
						{
							StrutsPlugin.getDefault().log("Invalid Forward Node");  //$NON-NLS-1$
							return;
						}
						// Forwards are compared by name instead of by path.
						if (!config.getName().equals(config.getOrigName())) 
						{
							StrutsActivity act = (StrutsActivity)selectedPart.getModel();
							new ActivityPropertiesCommand(config, act.getConfigDiagram()); 
							
						}
						
					}
				}
				
			}

		};
		
		BusyIndicator.showWhile(Display.getCurrent(), run);
	}

	/**
	 * The action path comes from the source activity's action config. The forward is found under
	 * that mapping by the transition's name; if it is not found, the method returns without a
	 * dialog.
	 */
	private void editStrutsTransition(final StrutsTransitionEditPart transPart) {
		
		final StrutsTransition trans = (StrutsTransition) transPart.getModel();
		final StrutsActivity activity = trans.getSource();
		StrutsModelElement actionForward = null;

		String actionPath = activity.getActionConfig().getPath();
		String forwardName = trans.getName();
		actionForward = StrutsModelUtils.findActionForward(
				StrutsModelUtils.findActionMapping(modelManager.getSmeRoot(), actionPath),
				actionPath, forwardName);
		
		if (actionForward == null) return;
		
	
		IDOMNode node = actionForward.getXMLNode();
		srcOffset = node.getStartOffset();
		srcLength = StrutsModelUtils.getXMLNodeLength(node);

		Runnable run = new Runnable() {

			public void run() {
				NewEasyStrutsWizard wiz = null;
				int version = modelManager.getStrutsConfigEditor()
						.getStrutsProject().getStrutsVersion();
				WizardDialog dialog;
				
				// Versions 2 and 1 choose the 1_2 or 1_1 forward wizard. When it closes with OK,
				// the editor's unified undo manager refreshes the modeler actions.
				if (version == 2)
				{
					wiz = new NewForwardCreationWizard1_2(trans.getForwardConfig(), srcOffset, srcLength,true);
					dialog = new WizardDialog(Display
							.getDefault().getActiveShell(), wiz);
				    if (dialog.open() == IDialogConstants.OK_ID)
					{
						 activity.getConfigDiagram().getStrutsEditor()
								.getUnifiedUndoManager().updateModelerActions();
					}
					
				}
				else
				if (version == 1)
				{
					wiz = new NewForwardCreationWizard1_1(trans.getForwardConfig(), srcOffset, srcLength,true);
					dialog = new WizardDialog(Display
							.getDefault().getActiveShell(), wiz);

					 if (dialog.open() == IDialogConstants.OK_ID)
						{
							 activity.getConfigDiagram().getStrutsEditor()
									.getUnifiedUndoManager().updateModelerActions();
						}
						
				}
					
			}
		};

		BusyIndicator.showWhile(Display.getCurrent(), run);

	}
	
	
}
