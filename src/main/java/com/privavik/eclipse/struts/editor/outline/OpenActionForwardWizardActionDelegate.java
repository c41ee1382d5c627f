/*
 * Opens the forward creation wizard for an action from the outline, picking the variant by the
 * active project's Struts version.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenActionForwardWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public OpenActionForwardWizardActionDelegate() {
		super();
	}

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewForwardCreationWizard wizard = null;
		
		// Version 2 maps to 1_2, 1 to 1_1 and anything else to 1_0. Each variant is built with a
		// false argument, whereas OpenGlobalForwardWizardActionDelegate uses the no-argument
		// constructors.
		if (getStrutsVersion() == 2) {
			wizard = new NewForwardCreationWizard1_2(false);
		}
		else if(getStrutsVersion() == 1){
		    wizard = new NewForwardCreationWizard1_1(false);
		}
		else{
			wizard = new NewForwardCreationWizard1_0(false);
		}
		
		return wizard;
	}

}
