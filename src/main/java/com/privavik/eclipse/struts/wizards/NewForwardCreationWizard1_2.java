/*
 * Fixes the forward wizard to Struts version 2. Every construction path sets the version after the
 * superclass constructor and before initWebProject; the sibling classes differ only in passing 0
 * or 1.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;

public class NewForwardCreationWizard1_2 extends NewForwardCreationWizard {

    public NewForwardCreationWizard1_2() {
        // Passes a null forward with a zero offset and length, outside modeler context.
        this(null, 0, 0, false);
    }
    
    public NewForwardCreationWizard1_2(boolean isModelerContext) {
        this(null, 0, 0, isModelerContext);
    }

    public NewForwardCreationWizard1_2(ForwardConfig forwardConfig,
            int offset, int length, boolean isModelerContext) {
        super(forwardConfig, offset, length, isModelerContext);
        setStrutsVersion(2);
        initWebProject();
    }

    public NewForwardCreationWizard1_2(ActionConfig ac, String fixedPath,
            boolean isModelerContext) {
        super(ac, fixedPath, isModelerContext);
        setStrutsVersion(2);
        initWebProject();
    }

}
