package com.privavik.eclipse.struts.wizards;

/**
 * Form, action and JSP wizard fixed to Struts version 2. The version is set before initWebProject runs.
 */
public class NewActionAndFormCreationWizard1_2 extends NewActionAndFormCreationWizard {
	public NewActionAndFormCreationWizard1_2() {
		super();
		setStrutsVersion(2);
		initWebProject();
	}
}
