/*
 * Builds the plug-in wizard for the outline's open-wizard action: init and run only forward to the
 * base class, and createWizard picks the wizard from the Struts version code, with 2 giving
 * NewPlugInCreationWizard1_2 and any other code NewPlugInCreationWizard1_1.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewPlugInCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewPlugInCreationWizard1_2;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewPart;

public class OpenPlugInWizardActionDelegate extends BasicOpenWizardActionDelegate {

	public void init(IViewPart viewPart) {
		super.init(viewPart);
	}
	
	public void run( IAction action )
	{
		super.run(action);
	}
	
	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
		
		if (getStrutsVersion() == 2) 
			wizard = new NewPlugInCreationWizard1_2();
		else
			wizard = new NewPlugInCreationWizard1_1();
		
		return wizard;
	}
}
