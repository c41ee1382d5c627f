/*
 * Links two diagram nodes and writes the link into the Struts configuration where the node types
 * call for it. setSource and setTarget must run first, because they cache both node types and the
 * editor, and execute, undo and redo branch on those cached types. When a node of type 0 to 3 is
 * linked to an action node of type 4 or 5, a yes/no/cancel question decides whether the link sets
 * that action's input. A type 4 source gets a local forward, from a wizard or from a supplied
 * ForwardConfig, and type 5 and 6 sources get their forward path set; other pairs become a plain
 * USER transition. resultCode, existingInput, forwardConfig and flushUndo carry what execute did
 * over to undo and redo.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;

import java.text.MessageFormat;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Class ConnectionCreationCommand.
 *
 */
public class ConnectionCreationCommand extends Command  {
    
    protected StrutsTransition transition;
    protected StrutsActivity source;
    protected StrutsActivity target;
    /**
     * Node types cached by setSource and setTarget; execute, undo and redo branch on these cached
     * values, not on the nodes' current types.
     */
    private int sourceType;
    private int targetType;
    /**
     * Value returned by setFlushSourceUndoStack(true) when execute changed the configuration; undo
     * passes it back, and it stays false when execute made only a plain transition.
     */
    private boolean flushUndo;
    /**
     * Outcome of the last dialog: the button index of the input question (0 for Yes, 1 for No),
     * the wizard's return code, or Dialog.OK (also 0) when a supplied forward was added; undo and
     * redo change the configuration only for these results.
     */
    private int resultCode;
    /**
     * Target action's input before execute replaced it, or null when it had none; undo writes it
     * back.
     */
    private String existingInput;
    /**
     * Local forward for a type 4 source, either set through setForwardConfig before execute or
     * taken from the wizard's result.
     */
    private ForwardConfig forwardConfig;
    
    /**
     * Editor that writes configuration changes back; setSource takes it from the source node's
     * diagram.
     */
    private StrutsConfigEditor editor;
    
    /** Method canExecute.
     * @return boolean
     */
    public boolean canExecute() {

        try {
            // Throws NullPointerException while source or target is still unset, and the catch
            // below turns that into true.
            int sourceType = source.getNodeType();
            int targetType = target.getNodeType();
            
            // source and target must not be the same
            if (source.equals(target)) {
                return false;
            }
            
            // these node types have at most a single output
            if (sourceType == 6
                    || sourceType == 5) {
                // For example, a global forward node (type 6) that already has one outgoing link
                // cannot get a second one.
                if (source.getOutgoingTransitions().size() >= 1) {
                    return false;
                }
                
                // and the output must not be a forward node
                if (targetType == 6) {
                    return false;
                }
            }
            
            // only nodes of type 4 may link to a forward node
            if (sourceType != 4
                    && targetType == 6) {
                // So a type 0 node dropped onto a forward node is refused, while a type 4 node may
                // link to it.
                return false;
            }
            
        } catch (NullPointerException npe) {
            // source or target is not set yet
            return true;
        }
        return true;
    }

    /** Method addConnection.
     */
    private void addConnection() {
        source.addOutput(transition);
        target.addInput(transition);
    }
    
    /** Method deleteConnection.
     */
    private void deleteConnection() {
        source.removeOutput(transition);
        target.removeInput(transition);
    }
    
    /** Method undo.
     */
    public void undo() {
        source.getConfigDiagram().setFlushSourceUndoStack(flushUndo);
        
        // Mirrors execute's branches, using resultCode and the saved state instead of showing the
        // dialogs again.
        switch (sourceType) {

        case 0:  
        case 1:
        case 2:
        case 3:
            
            switch (targetType) {
                case 4: 
                case 5:

                // Yes was chosen: put back the old input, or clear the input when the action had
                // none.
                if (resultCode == 0) {
                    if (existingInput == null) {
                        target.getActionConfig().setInput(null);
                    } else {
                        target.getActionConfig().setInput(existingInput);
                        // Detaches the link from the former input node that execute recorded in
                        // transition.
                        StrutsActivity existing = 
                            source.getConfigDiagram().getStrutsActivity(existingInput, -1, false);
                        existing.removeOutput(transition);
                        target.removeInput(transition);
                    }
                    editor.updateActionConfig(target.getActionConfig());
                    source.getConfigDiagram().refresh();
                    
                } else if (resultCode == 1) {
                    deleteConnection();
                }
                return;
            }
            break;
            
        case 4:
            StrutsConfigEditor.getStrutsVersion();
            // A link from type 4 to a forward node was a plain transition, so it breaks out and
            // reaches deleteConnection.
            if (targetType != 6) {
                if (resultCode == Dialog.OK) {
                    editor.deleteLocalForwardConfig(source.getActionConfig().getPath(),
                            forwardConfig);
                    source.getConfigDiagram().refresh();
                }
                return;
            }
            break;
            
        case 5:
            ActionConfig actionConfig = source.getActionConfig();
            // Clears the forward instead of restoring an earlier value.
            actionConfig.setForward(null);
            editor.updateActionConfig(actionConfig);
            source.getConfigDiagram().refresh();
            return;
            
        case 6:
            ForwardConfig forwardConfig = source.getForwardConfig();
            forwardConfig.setPath(null);
            editor.updateGlobalForwardConfig(forwardConfig);
            source.getConfigDiagram().refresh();
            return;
        }
        
        // Reached only for pairs that execute turned into a plain USER transition.
        deleteConnection();
    }
    
    public void setForwardConfig(ForwardConfig forwardConfig) {
        this.forwardConfig = forwardConfig;
    }
    
    /** Method execute.
     */
    public void execute() {
        
        // Branches on the cached source type, then on the target type; every branch that edits the
        // configuration returns early, so only the remaining pairs reach the plain transition at
        // the end.
        switch (sourceType) {
        
        case 0:
        case 1:
        case 2:
        case 3:
            
            switch (targetType) {
                case 4: 
                case 5: 
                
                String message = null;
                MessageDialog dialog = null;
                // Read before the question so the message can mention the replacement and undo can
                // restore the old value.
                existingInput = target.getActionConfig().getInput();
                if (existingInput == null) {
                    message = Messages.ConnectionCreationCommand_dialog_message_make_input;
                } else {
                    message = MessageFormat.format(
                            Messages.ConnectionCreationCommand_dialog_message_replace_input,
                            new Object [] {target.getPath()});
                }
                // Three buttons with Yes as the default; open returns the index of the chosen
                // button, 0 for Yes and 1 for No.
                dialog = new MessageDialog(null, 
                                Messages.ConnectionCreationCommand_dialog_title_configure_connection, 
                                null, message, MessageDialog.QUESTION,
                                new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
                resultCode = dialog.open();
                if (resultCode == 0) {
                    // Yes: the source node's path becomes the target action's input, and the
                    // editor saves the change.
                    target.getActionConfig().setInput(source.getPath());
                    editor.updateActionConfig(target.getActionConfig());
                    
                    
                    if (existingInput != null) {
                        StrutsActivity existing = 
                            source.getConfigDiagram().getStrutsActivity(existingInput, -1, false);
                        // Records the link from the former input node to the target, so undo can
                        // remove it and redo can add it again.
                        transition = new StrutsTransition(existing, target, null, StrutsTransition.USER);
                    }
                    source.getConfigDiagram().refresh();
                    // Keeps the returned flag so that undo can set it back.
                    flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
                } else if (resultCode == 1) {
                    // No: nothing is written to the configuration; the link is only a diagram
                    // transition, which undo and redo remove and add.
                    transition = new StrutsTransition(source, target, null, StrutsTransition.USER);
                }
                return;
            }
            break;
            
        case 4:
            int strutsVersion = StrutsConfigEditor.getStrutsVersion();
            if (targetType != 6) {
                // Without a supplied config, the wizard asks for the forward; with one, as
                // ConnectionReconnectCommand supplies, the forward is added without asking.
                if (forwardConfig == null) {
                    showWizard(source, target.getPath(), strutsVersion);
                } else {
                    // A supplied config is added directly, and resultCode OK marks it as created
                    // for undo and redo.
                    editor.addActionForwardConfig(source.getActionConfig().getPath(),
                            forwardConfig);
                    flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
                    resultCode = Dialog.OK;
                }
                return;
            }
            break;
                
        case 5:

            ActionConfig actionConfig = source.getActionConfig();
            // A type 5 source keeps its single output in the action's forward attribute, which is
            // set here to the target's path.
            actionConfig.setForward(target.getPath());
            editor.updateActionConfig(actionConfig);
            source.getConfigDiagram().refresh();

            flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
            return;
            
        case 6:

            ForwardConfig forwardConfig = source.getForwardConfig();
            forwardConfig.setPath(target.getPath());
            editor.updateGlobalForwardConfig(forwardConfig);
            source.getConfigDiagram().refresh();

            flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
            return;
        }
        // Pairs with no configuration meaning, such as type 4 to a forward node or types 0 to 3 to
        // other nodes, become a plain USER link.
        transition = new StrutsTransition(source, target, null, StrutsTransition.USER);
    }
    
    public void redo() {
        // Replays execute from the stored resultCode, existingInput and forwardConfig without
        // opening any dialog.
        switch (sourceType) {
        
        case 0:
        case 1:
        case 2:
        case 3:
            
            switch (targetType) {
                case 4: 
                case 5: 

                if (resultCode == 0) {
                    target.getActionConfig().setInput(source.getPath());
                    if (existingInput != null) {
                        StrutsActivity existing = 
                            source.getConfigDiagram().getStrutsActivity(existingInput, -1, false);

                        existing.addOutput(transition);
                        target.addInput(transition);
                    }
                    editor.updateActionConfig(target.getActionConfig());
                    source.getConfigDiagram().refresh();
                    // Unlike execute, this call does not store the returned flag, so flushUndo
                    // keeps the value execute gave it.
                    source.getConfigDiagram().setFlushSourceUndoStack(true);
                } else if (resultCode == 1) {
                    addConnection();
                }
                return;
            }
            break;
            
        case 4:
            StrutsConfigEditor.getStrutsVersion();
            if (targetType != 6) {
                if (resultCode == Dialog.OK) {
                    editor.addActionForwardConfig(source.getActionConfig().getPath(),
                            forwardConfig);
                    source.getConfigDiagram().setFlushSourceUndoStack(true);
                }
                return;
            }
            break;
            
        case 5:

            ActionConfig actionConfig = source.getActionConfig();
            actionConfig.setForward(target.getPath());
            editor.updateActionConfig(actionConfig);
            source.getConfigDiagram().refresh();

            flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
            return;
            
        case 6:

            ForwardConfig forwardConfig = source.getForwardConfig();
            forwardConfig.setPath(target.getPath());
            editor.updateGlobalForwardConfig(forwardConfig);
            source.getConfigDiagram().refresh();

            flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
            return;
        }
        // Adds back the plain transition that undo removed.
        addConnection();
    }
        
    
    public StrutsActivity getSource() {
        return source;
    }
    
    public StrutsActivity getTarget() {
        return target;
    }

    public StrutsTransition getTransition() {
        return transition;
    }

    /** Method setSource.
     * @param source
     */
    public void setSource(StrutsActivity source) {
        this.source = source;
        // The type and the editor are cached here, so the source must be set before execute runs.
        sourceType = source.getNodeType();
        editor = this.source.getConfigDiagram().getStrutsConfigEditor();
    }

    /** Method setTransition.
     * @param transition
     */
    public void setTransition(StrutsTransition transition) {
        this.transition = transition;
    }
    
    /** Method setTarget.
     * @param target
     */
    public void setTarget(StrutsActivity target) {
        this.target = target;
        targetType = target.getNodeType();
    }

    /**
     * Opens the forward wizard that matches the Struts version (2 for 1.2, 1 for 1.1, any other
     * value for 1.0), passing it the source's action config and the target path.
     */
    private void showWizard(final StrutsActivity strutsActivity,
            final String path,
            final int version) {
        Runnable r = new Runnable() {
            public void run() {
                NewEasyStrutsWizard wizard = null;
                if (version == 2) {
                    wizard = new NewForwardCreationWizard1_2(strutsActivity.getActionConfig(), path, true);
                } else if (version == 1) {
                    wizard = new NewForwardCreationWizard1_1(strutsActivity.getActionConfig(), path, true);
                } else {
                    wizard = new NewForwardCreationWizard1_0(strutsActivity.getActionConfig(), path, true);
                }
                WizardDialog dialog =
                    new WizardDialog(Display.getDefault().getActiveShell(), wizard);
                // Both fields are kept even when the wizard is cancelled; undo and redo act only
                // when resultCode is Dialog.OK.
                resultCode = dialog.open();
                forwardConfig = (ForwardConfig) wizard.getResult();
                if (resultCode == Dialog.OK) {
                    flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
                    strutsActivity.getConfigDiagram().refresh();
                }
            }
        };
        // showWhile runs the wizard under a busy cursor and returns only after run finishes, so
        // execute sees resultCode and forwardConfig already filled in.
        BusyIndicator.showWhile(Display.getCurrent(), r);
    }  
    
}
