/*
 * Opens the form bean creation wizard from the outline, choosing the variant by the active
 * project's Struts version.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenFormBeanWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public OpenFormBeanWizardActionDelegate() {
		super();
	}

	public void init(IViewPart view) {
		super.init(view);
	}

	public void run(IAction action) {
		super.run(action);
	}

	protected NewEasyStrutsWizard createWizard() {
		NewFormCreationWizard wizard = null;
		
		// Version 2 gives the 1_2 wizard, version 1 (also the value when no project is found) the
		// 1_1 wizard, and all other values the 1_0 wizard.
		if (this.getStrutsVersion() == 2){
			wizard = new NewFormCreationWizard1_2();
		}
		else if (this.getStrutsVersion() == 1){
			wizard = new NewFormCreationWizard1_1();
		}
		else{
		    wizard = new NewFormCreationWizard1_0();
		}
		
		return wizard;
	}

}
