/*
 * Module wizard with the Struts version set to 2; each constructor sets it after the parent's
 * setup.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.j2eedt.core.IWebProject;

public class NewModuleCreationWizard1_2 extends NewModuleCreationWizard1_1 {
	
	public NewModuleCreationWizard1_2() {
		super(false);
		setStrutsVersion(2);
	}
	
	public NewModuleCreationWizard1_2(IWebProject webProject) {
		super(webProject);
		setStrutsVersion(2);
	}

}
