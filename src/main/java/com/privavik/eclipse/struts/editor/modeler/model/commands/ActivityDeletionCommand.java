/*
 * Deletes a diagram node and keeps the Struts config consistent. execute first unwires the
 * transitions that touch the node, then deletes the node's action or global forward config, or
 * removes it as a page, then sets the flush flag and refreshes. Type codes 4 and 5 are treated as
 * actions, 6 as a global forward, and any other code as a page. Each transition that execute
 * changes is kept in modifiedTransitions. undo restores the node first and then rewires those
 * transitions, because the rewiring reuses the node's path. setParent must be called before
 * execute or undo, since it caches the editor.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.util.ArrayList;
import java.util.List;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.Command;

/**
 * Activity Deletion Command. Removes the supplied activity and its transitions.
 */
public class ActivityDeletionCommand extends Command {
    
    private StrutsConfigDiagram parent;

    private StrutsConfigEditor editor;

    private StrutsActivity activity;

    /**
     * Holds the value setFlushSourceUndoStack(true) returned in execute; undo passes it back
     * before restoring anything.
     */
    private boolean flushUndo;

    private List incomingTransitions;
    private List outgoingTransitions;
    /**
     * Only the transitions that removeTransitions actually changed go here, in the order they were
     * changed. addTransitions replays exactly this list.
     */
    private List modifiedTransitions = new ArrayList();

    public void setParent(StrutsConfigDiagram parent) {
        this.parent = parent;
        this.editor = parent.getStrutsConfigEditor();
    }

    public void setChild(StrutsActivity activity) {
        this.activity = activity;
    }

    /**
     * The node's config or page is restored before addTransitions runs, because forward and input
     * rewiring writes activity.getPath() back into other configs.
     */
    public void undo() {
        parent.setFlushSourceUndoStack(flushUndo);
        switch (activity.getNodeType()) {
        case 6: // global forward
            editor.addGlobalForwardConfig(activity.getForwardConfig());
            break;
        case 4: // action
        case 5: // action with forward attribute
            // Only adds the action config back when the node has one.
            if (activity.getActionConfig() != null)
                editor.addActionConfig(activity.getActionConfig());
            break;
        default:
            //  Page
            parent.insertPage(activity.getPath());
        break;
        }
        addTransitions();
        parent.refresh();
    }

    public void execute() {
        int nodeType = activity.getNodeType();
        removeTransitions();
        switch (nodeType) {
        case 6: // global forward
            editor.deleteGlobalForwardConfig(activity.getForwardConfig());
            break;
        case 4: // action
        case 5: // action with forward attribute
            editor.deleteActionConfig(activity.getActionConfig());
            break;
        default:
            //  Page
            parent.removePage(activity.getPath());
            break;
        }
        flushUndo = parent.setFlushSourceUndoStack(true);
        parent.refresh();
    }
    
    private void removeTransitions() {
        // Cleared so that a repeated execute does not collect the same transitions twice.
        modifiedTransitions.clear();
        // The list is copied before walking it, because detach calls removeOutput and removeInput
        // on the ends of each transition.
        incomingTransitions = new ArrayList(activity.getIncomingTransitions());
        for (int i=0; i<incomingTransitions.size(); i++) {
            StrutsTransition trans = (StrutsTransition)incomingTransitions.get(i);
            switch (trans.getType()) {
            
            case StrutsTransition.USER:
                trans.detach();
                modifiedTransitions.add(trans);
                break;
                
            // An incoming forward is cleared on its source side, according to the source's type.
            // Type 4 deletes the local forward from the source action's path. Type 5 nulls the
            // action's forward attribute. Type 6 nulls the global forward's path.
            case StrutsTransition.FORWARD:
                StrutsActivity source = trans.getSource();
                switch (source.getNodeType()) {
                case 4:
                    editor.deleteLocalForwardConfig(source.getActionConfig().getPath(),
                            trans.getForwardConfig());
                    break;

                case 5:
                    ActionConfig actionConfig = source.getActionConfig();
                    actionConfig.setForward(null);
                    editor.updateActionConfig(actionConfig);
                    break;

                case 6:
                    ForwardConfig forwardConfig = source.getForwardConfig();
                    forwardConfig.setPath(null);
                    editor.updateGlobalForwardConfig(forwardConfig);
                    break;
                }
                modifiedTransitions.add(trans);
                break;
                
            // Incoming input transitions are neither changed nor recorded, so undo does not touch
            // them.
            case StrutsTransition.INPUT:
                break;
            }
        }

        outgoingTransitions = new ArrayList(activity.getOutgoingTransitions());
        for (int i=0; i<outgoingTransitions.size(); i++) {
            StrutsTransition trans = (StrutsTransition)outgoingTransitions.get(i);
            switch (trans.getType()) {
            
            case StrutsTransition.USER:
                trans.detach();
                modifiedTransitions.add(trans);
                break;
                
            case StrutsTransition.FORWARD:
                break;
                
            // An outgoing input transition means the target action names this node as its input.
            // That input is cleared and the action is updated in the editor.
            case StrutsTransition.INPUT:
                trans.getTarget().getActionConfig().setInput(null);
                editor.updateActionConfig(trans.getTarget().getActionConfig());
                modifiedTransitions.add(trans);
                break;
            }
        }
    }

    /**
     * Mirrors removeTransitions case by case. User edges are reattached. Forward paths are set
     * back to this node's path. The target action's input is set back to the source's path.
     */
    private void addTransitions() {
        for (int i=0; i<modifiedTransitions.size(); i++) {
            StrutsTransition trans = (StrutsTransition)modifiedTransitions.get(i);
            switch (trans.getType()) {
            
            case StrutsTransition.USER:
                trans.reAttach();
                break;
                
            case StrutsTransition.FORWARD:
                StrutsActivity source = trans.getSource();
                switch (source.getNodeType()) {
                case 4:
                    editor.addActionForwardConfig(
                            source.getActionConfig().getPath(),
                            trans.getForwardConfig());
                    break;

                case 5:
                    ActionConfig actionConfig = source.getActionConfig();
                    actionConfig.setForward(activity.getPath());
                    editor.updateActionConfig(actionConfig);
                    break;

                case 6:
                    ForwardConfig forwardConfig = source.getForwardConfig();
                    forwardConfig.setPath(activity.getPath());
                    editor.updateGlobalForwardConfig(forwardConfig);
                    break;
                }
                break;
                
            case StrutsTransition.INPUT:
                trans.getTarget().getActionConfig().setInput(
                        trans.getSource().getPath());
                editor.updateActionConfig(trans.getTarget().getActionConfig());
                break;
            }
        }
    }
}
