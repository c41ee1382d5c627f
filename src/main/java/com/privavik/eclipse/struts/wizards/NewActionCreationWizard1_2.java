/*
 * Action wizard fixed to Struts version index 2, the index the properties page labels as 1.2.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.ActionConfig;

public class NewActionCreationWizard1_2 extends NewActionCreationWizard {
	public NewActionCreationWizard1_2(ActionConfig action, int srcOffset, int srcLength) {
		super(action, srcOffset, srcLength);
		// The version is set after the parent constructor and before initWebProject runs.
		setStrutsVersion(2);
		initWebProject();
	}

	public NewActionCreationWizard1_2() {
		super();
		setStrutsVersion(2);
		initWebProject();
	}
}
