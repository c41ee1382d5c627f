package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;

import java.util.HashMap;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.gef.commands.Command;

/**
 * Renames a diagram node: moves its StrutsActivity in the diagram's activity map from the key for
 * the old path to the key for the new path, gives it the new path and keys its links under their
 * new ids.
 */
public class ActivityPropertiesCommand extends Command {
    
    private String oldPath;
    private String newPath;
    private ActionConfig actionConfig;
    private ForwardConfig forwardConfig;
    private StrutsConfigDiagram configDiagram;
    private HashMap strutsActivityMap;
    private String oldKey;
    private String newKey;
    
    public ActivityPropertiesCommand(ActionConfig actionConfig,
            StrutsConfigDiagram configDiagram) {
        this.actionConfig = actionConfig;
        // Both paths are read when the command is built, so execute uses the config's values from
        // that moment.
        oldPath = actionConfig.getOrigPath();
        newPath = actionConfig.getPath();
        this.configDiagram = configDiagram;
        strutsActivityMap = configDiagram.getStrutsActivityMap();
    }

    public ActivityPropertiesCommand(ForwardConfig forwardConfig,
            StrutsConfigDiagram configDiagram) {
        this.forwardConfig = forwardConfig;
        // Global forward nodes are named and keyed by the forward's name and node type 6, for
        // example "success;6".
        oldPath = forwardConfig.getOrigName() + ";" + 6;
        newPath = forwardConfig.getName() + ";" + 6;
        this.configDiagram = configDiagram;
        strutsActivityMap = configDiagram.getStrutsActivityMap();
    }
    
    public void execute() {
        if (actionConfig != null) {
            // Action nodes are keyed by the path after getWebAppPath.
            oldKey = configDiagram.getWebAppPath(oldPath);
            newKey = configDiagram.getWebAppPath(newPath);
        } else if (forwardConfig != null) {
            oldKey = oldPath;
            newKey = newPath;
        }
        if (actionConfig != null || forwardConfig != null) {
            StrutsActivity activity =
                (StrutsActivity) strutsActivityMap.get(oldKey);
            // If no node is stored under the old key, the map and the node are left untouched.
            if (activity == null) {
                return;
            }
            activity.setPath(newPath);
            // Remove runs before put, so when the old and new keys are equal the entry survives;
            // the reverse order would drop it.
            strutsActivityMap.remove(oldKey);
            strutsActivityMap.put(newKey, activity);
            configDiagram.updateTransitions(activity);
        }
    }
    
    /**
     * Relies on the keys computed by execute and swaps them back.
     */
    public void undo() {
        if (actionConfig != null || forwardConfig != null) {
            StrutsActivity activity =
                (StrutsActivity) strutsActivityMap.get(newKey);
            // Like execute, nothing is moved when no node is stored under the key.
            if (activity == null) {
                return;
            }
            activity.setPath(oldPath);
            strutsActivityMap.remove(newKey);
            strutsActivityMap.put(oldKey, activity);
            configDiagram.updateTransitions(activity);
        }
    }

    public void redo() {
        if (actionConfig != null || forwardConfig != null) {
            StrutsActivity activity =
                (StrutsActivity) strutsActivityMap.get(oldKey);
            if (activity == null) {
                return;
            }
            activity.setPath(newPath);
            strutsActivityMap.remove(oldKey);
            strutsActivityMap.put(newKey, activity);
            configDiagram.updateTransitions(activity);
        }
    }        
}
