/*
 * Moves one end of an existing transition by deleting it and linking the new pair of nodes, both
 * steps inside one CompoundCommand. canExecute works out the new pair from whichever end was set
 * through setSource or setTarget, and it fills the source and target fields that execute then
 * uses. For a forward held by a type 4 action, the same ForwardConfig is pointed at the new target
 * and handed to the creation command, so no wizard opens.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.CompoundCommand;

/**
 * Class ConnectionReconnectCommand.
 */
public class ConnectionReconnectCommand extends ConnectionCreationCommand
{
    private CompoundCommand command;  
    /**
     * These hide the inherited source and target: they hold the new pair of nodes, while the
     * inherited fields hold only the end that moved.
     */
    private StrutsActivity source;
    private StrutsActivity target;
    private ConnectionCreationCommand createCommand;
    private ConnectionDeletionCommand delCommand;

    private String oldForwardPath;

    /** Method canExecute.
     * @return boolean
     */
    public boolean canExecute()
    {
        // A set source means the tail moved and the head stays on the transition's target;
        // otherwise the head moved.
        if (getSource() != null) {
            source = getSource();
            target = transition.getTarget();
        } else if (getTarget() != null) {
            source = transition.getSource();
            target = getTarget();
        }
        
        if (source.equals(target))
        {
            return false;
        }
        int sourceType = source.getNodeType();
        int targetType = target.getNodeType();        
        // these node types have at most a single output
        if (sourceType == 6
                || sourceType == 5) {
            
            // and the output must not be a forward node
            if (targetType == 6) {
                return false;
            }
            
            // The single-output limit is checked only when a new source is set.
            if (getSource() != null) {
                if (source.getOutgoingTransitions().size() >= 1) {
                    return false;
                }
            }
        }

        // only nodes of type 4 may link to a forward node
        if (sourceType != 4
                && targetType == 6) {
            return false;
        }

        return true;
    }

    /** Method execute.
     */
    public void execute()
    {
        command = new CompoundCommand();        
        delCommand = new ConnectionDeletionCommand(transition);        
        command.add(delCommand);
        createCommand = new ConnectionCreationCommand();
        createCommand.setSource(source);
        createCommand.setTarget(target);

        if (transition.getType() == StrutsTransition.FORWARD
                && source.getNodeType() == 4) {
            ForwardConfig config = transition.getForwardConfig();
            // The old path is saved so that undo can restore it before the deletion adds the
            // config back.
            oldForwardPath = config.getPath();
            config.setPath(target.getPath());
            createCommand.setForwardConfig(config);
        }
        command.add(createCommand);        
        command.execute();
    }

    public void undo() {
        // Runs in the reverse order of execute: remove the new link, restore the path, then let
        // the deletion's undo add back the original.
        createCommand.undo();
        if (oldForwardPath != null) {
            ForwardConfig config = transition.getForwardConfig();
            config.setPath(oldForwardPath);
        }
        delCommand.undo();
    }

    public void redo() {
        // The deletion's redo reruns its execute; the path is then pointed at the target again,
        // because undo restored the old one.
        delCommand.redo();
        if (transition.getType() == StrutsTransition.FORWARD
                && source.getNodeType() == 4) {
            ForwardConfig config = transition.getForwardConfig();
            config.setPath(target.getPath());
            createCommand.setForwardConfig(config);
        }
        createCommand.redo();
    }               
}
