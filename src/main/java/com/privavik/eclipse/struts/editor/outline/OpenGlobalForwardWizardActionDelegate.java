/*
 * Opens the forward creation wizard for global forwards from the outline, choosing the variant by
 * the project's Struts version.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenGlobalForwardWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public OpenGlobalForwardWizardActionDelegate() {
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
		
		// Version 2 selects the 1_2 wizard, 1 the 1_1 wizard, and anything else the 1_0 wizard,
		// each built with its no-argument constructor, unlike the action-forward delegate.
		if (this.getStrutsVersion() == 2){
			wizard = new NewForwardCreationWizard1_2();
		}
		else if (this.getStrutsVersion() == 1){
			wizard = new NewForwardCreationWizard1_1();
		}
		else{
		    wizard = new NewForwardCreationWizard1_0();
		}
		
		return wizard;
	}

}
