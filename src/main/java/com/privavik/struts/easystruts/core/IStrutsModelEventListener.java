/*
 * Pairs create, update and delete callbacks for action configs and global forwards; a page has
 * only a creation callback, and a whole ConfigHolder only a deletion one.
 */
package com.privavik.struts.easystruts.core;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.runtime.IPath;

/**
 * Told by an IStrutsModelManager when configs of the Struts model are created, updated or deleted.
 */
public interface IStrutsModelEventListener {

    void createdActionConfig(ActionConfig actionConfig);

    void createdGlobalForwardConfig(ForwardConfig forwardConfig);

    /**
     * Unlike its siblings, this callback gets an IPath instead of a config object, the same shape
     * as IStrutsModelManager.createdPage.
     */
    void createdPage(IPath path);

    void deletedActionConfig(ActionConfig actionConfig);

    void deletedGlobalForwardConfig(ForwardConfig forwardConfig);

    void deletedConfig(ConfigHolder configHolder);

    void updatedActionConfig(ActionConfig actionConfig);

    void updatedGlobalForwardConfig(ForwardConfig forwardConfig);
}
