// Small stand-in for another product's new-jsp-file wizard, written for this project: it hands on to Eclipse's new-file wizard.
package com.aston.wizards.jsp;

import com.aston.NewCreationWizard;

import org.eclipse.core.resources.IProject;

/** Creates a new .jsp file in a folder of the project. */
public class NewJspCreationWizard extends NewCreationWizard {

	public NewJspCreationWizard(IProject project) {
		super(project, "jsp"); //$NON-NLS-1$
	}
}
