package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import org.easystruts.struts.config.ExceptionConfig;

/**
 * Exception wizard for Struts 1.2. super(false) defers the web project set-up until the version
 * is switched to 2.
 */
public class NewExceptionCreationWizard1_2 extends NewExceptionCreationWizard1_1 {

	public NewExceptionCreationWizard1_2(ExceptionConfig exception, int srcOffset, int srcLength) {
		this();
		setEditData(exception, srcOffset, srcLength);
		setWindowTitle(Messages.dialog_title_edit_struts_exception);
	}

	public NewExceptionCreationWizard1_2() {
		super(false);
		setStrutsVersion(2);
		initWebProject();
	}

	public boolean isWizardSupported(int strutsVersion) {
		return strutsVersion == 2;
	}
}
