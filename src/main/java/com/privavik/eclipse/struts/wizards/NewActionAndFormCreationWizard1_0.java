package com.privavik.eclipse.struts.wizards;

/**
 * Form, action and JSP wizard fixed to Struts version 0. The version is set before initWebProject runs.
 */
public class NewActionAndFormCreationWizard1_0 extends NewActionAndFormCreationWizard {
	public NewActionAndFormCreationWizard1_0() {
		super();
		setStrutsVersion(0);
		initWebProject();
	}
}
