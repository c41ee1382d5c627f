package com.privavik.struts.easystruts.core;

import org.easystruts.struts.config.ActionConfig;
import org.eclipse.core.runtime.IPath;

/**
 * The Struts model of one config file, as the flow editor sees it.
 */
public interface IStrutsModelManager {

    ActionConfig[] getActionConfigs();

    void createdPage(IPath path);

    void setStrutsModelEventListener(IStrutsModelEventListener listener);
}
