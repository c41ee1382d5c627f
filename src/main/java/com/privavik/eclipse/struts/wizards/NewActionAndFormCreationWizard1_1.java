package com.privavik.eclipse.struts.wizards;

/**
 * Form, action and JSP wizard fixed to Struts version 1. The version is set before initWebProject runs.
 */
public class NewActionAndFormCreationWizard1_1 extends NewActionAndFormCreationWizard {
	public NewActionAndFormCreationWizard1_1() {
		super();
		setStrutsVersion(1);
		initWebProject();
	}
}
