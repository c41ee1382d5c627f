/*
 * Removes a transition from the diagram and, when the transition stands for configuration, the
 * matching setting as well. execute reads the transition's type, source and target, then either
 * unlinks the nodes, deletes or clears the forward held by the source, or clears the target
 * action's input. It saves the cleared forward paths and the flag returned by
 * setFlushSourceUndoStack. undo relies on those saved values and on the source and target fields
 * that execute fills in, so execute must run first.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.Command;

/**
 * Class ConnectionDeletionCommand.
 */
public class ConnectionDeletionCommand extends Command {
    
    private StrutsTransition transition;
    private StrutsActivity source;
    private StrutsActivity target;
    /**
     * Action forward saved before a type 5 source's forward is cleared; undo restores it.
     */
    private String forwardPath;
    /**
     * Global forward path saved before a type 6 source's path is cleared; undo restores it.
     */
    private String globalPath;
    private boolean flushUndo;
    
    /**
     * Constructor for ConnectionDeletionCommand.
     */
    public ConnectionDeletionCommand(StrutsTransition transition) {
        this.transition = transition;
    }

    /** Method deleteConnection.
     */
    private void deleteConnection() {
        source.removeOutput(transition);
        target.removeInput(transition);
    }

    /** Method addConnection.
     */
    private void addConnection() {
        source.addOutput(transition);
        target.addInput(transition);
    }        
    
    /** Method execute.
     */
    public void execute() {
        // A USER transition is a plain link, a FORWARD one a forward held in the source's config,
        // an INPUT one the target action's input.
        int transitionType = transition.getType();        
        // Source and target are kept in fields because undo needs them and reads no ends of its
        // own.
        source = transition.getSource();
        target = transition.getTarget();

        StrutsConfigEditor editor =
            source.getConfigDiagram().getStrutsConfigEditor();
        switch (transitionType) {
        case StrutsTransition.USER:
            deleteConnection();
            break;
        case StrutsTransition.FORWARD:
            switch (source.getNodeType()) {
            case 4:
                // A type 4 source keeps each forward as its own local config, so the whole config
                // is deleted here and added back on undo.
                editor.deleteLocalForwardConfig(source.getActionConfig().getPath(),
                    transition.getForwardConfig());
                break;
            case 5:
                ActionConfig actionConfig = source.getActionConfig();
                forwardPath = actionConfig.getForward();
                actionConfig.setForward(null);
                editor.updateActionConfig(actionConfig);
                break;
            case 6:
                ForwardConfig forwardConfig = source.getForwardConfig();
                globalPath = forwardConfig.getPath();
                forwardConfig.setPath(null);
                editor.updateGlobalForwardConfig(forwardConfig);
                break;
            }
            // For a USER transition, flushUndo stays false, and undo passes that value on.
            flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
            source.getConfigDiagram().refresh();
            break;
        case StrutsTransition.INPUT:
            target.getActionConfig().setInput(null);
            editor.updateActionConfig(target.getActionConfig());
            source.getConfigDiagram().refresh();            
            flushUndo = source.getConfigDiagram().setFlushSourceUndoStack(true);
            break;
        }
    }
    
    /**
     * Redo is not overridden, so GEF's default redo runs execute again and saves the paths afresh.
     */
    public void undo() {
        // Sets the flag back to what execute's call returned, which is false for a USER link.
        source.getConfigDiagram().setFlushSourceUndoStack(flushUndo);
        StrutsConfigEditor editor =
            source.getConfigDiagram().getStrutsConfigEditor();
        switch (transition.getType()) {
        case StrutsTransition.USER:
            addConnection();
            break;
        case StrutsTransition.FORWARD:
            switch (source.getNodeType()) {
            case 4:
                // Re-adds the transition's current ForwardConfig, so any change made to its path
                // since execute is carried along.
                editor.addActionForwardConfig(
                        source.getActionConfig().getPath(),
                        transition.getForwardConfig());
                break;
            case 5:
                ActionConfig actionConfig = source.getActionConfig();
                actionConfig.setForward(forwardPath);
                editor.updateActionConfig(actionConfig);
                break;
            case 6:
                ForwardConfig globalForward = source.getForwardConfig();
                globalForward.setPath(globalPath);
                editor.updateGlobalForwardConfig(globalForward);
                break;
            }
            source.getConfigDiagram().refresh();
            break;
        case StrutsTransition.INPUT:
            // Rebuilds the input from the source node's path instead of a saved value.
            target.getActionConfig().setInput(source.getPath());
            editor.updateActionConfig(target.getActionConfig());
            source.getConfigDiagram().refresh();
            break;
        }        
    }

}
