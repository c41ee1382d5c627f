/*
 * Action wizard fixed to Struts version index 1, the index the properties page labels as 1.1.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.ActionConfig;

public class NewActionCreationWizard1_1 extends NewActionCreationWizard {
	public NewActionCreationWizard1_1(ActionConfig action, int srcOffset, int srcLength) {
		super(action, srcOffset, srcLength);
		// The version is set after the parent constructor and before initWebProject runs.
		setStrutsVersion(1);
		initWebProject();
	}

	public NewActionCreationWizard1_1() {
		super();
		setStrutsVersion(1);
		initWebProject();
	}
}
