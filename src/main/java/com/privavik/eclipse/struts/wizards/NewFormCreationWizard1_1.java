/*
 * Form-bean wizard fixed to Struts version code 1, set in both constructors after the base
 * constructor has run.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.FormBeanConfig;

public class NewFormCreationWizard1_1 extends NewFormCreationWizard {

    /**
     * @see NewFormCreationWizard#NewFormCreationWizard()
     */
    public NewFormCreationWizard1_1() {
        super();
        setStrutsVersion(1);
        // Runs after setStrutsVersion, so the version is already set when the web project is
        // initialized.
        initWebProject();
    }

    /**
     * @see NewFormCreationWizard#NewFormCreationWizard(FormBeanConfig, int, int)
     */
    public NewFormCreationWizard1_1(FormBeanConfig cfg, int srcOffset, int srcLength) {
        super(cfg, srcOffset, srcLength);
        setStrutsVersion(1);
        initWebProject();
    }
}
