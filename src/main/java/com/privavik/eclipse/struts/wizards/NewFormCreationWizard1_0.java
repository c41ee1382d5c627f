/*
 * Form-bean wizard fixed to Struts version code 0, set in both constructors after the base
 * constructor has run.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.FormBeanConfig;

public class NewFormCreationWizard1_0 extends NewFormCreationWizard {

    /**
     * @see NewFormCreationWizard#NewFormCreationWizard()
     */
    public NewFormCreationWizard1_0() {
        super();
        setStrutsVersion(0);
        // Runs after setStrutsVersion, so the version is already set when the web project is
        // initialized.
        initWebProject();
    }

    /**
     * @see NewFormCreationWizard#NewFormCreationWizard(FormBeanConfig, int, int)
     */
    public NewFormCreationWizard1_0(FormBeanConfig cfg, int srcOffset, int srcLength) {
        super(cfg, srcOffset, srcLength);
        setStrutsVersion(0);
        initWebProject();
    }
}
