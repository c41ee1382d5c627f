/*
 * Action wizard fixed to Struts version index 0, the index the properties page labels as 1.0.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.ActionConfig;

public class NewActionCreationWizard1_0 extends NewActionCreationWizard {
	public NewActionCreationWizard1_0(ActionConfig action, int srcOffset, int srcLength) {
		super(action, srcOffset, srcLength);
		// The version is set after the parent constructor and before initWebProject runs.
		setStrutsVersion(0);	
		initWebProject();
	}

	public NewActionCreationWizard1_0() {
		super();
		setStrutsVersion(0);
		initWebProject();
	}
}
