/*
 * Opens the exception creation wizard for global exceptions from the outline, picking the variant
 * by the project's Struts version.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenGlobalExceptionWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public OpenGlobalExceptionWizardActionDelegate() {
		super();
	}

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
		
		// Only version 2 selects the 1_2 wizard; every other value, including the default of 1,
		// selects the 1_1 wizard, since no 1_0 variant is used.
		if (this.getStrutsVersion() == 2){
			wizard = new NewExceptionCreationWizard1_2();
		}
		else{
		    wizard = new NewExceptionCreationWizard1_1();
		}
		
		return wizard;
	}

}
