// Small stand-in for another product's new-html-file wizard, written for this project: it hands on to Eclipse's new-file wizard.
package com.aston.wizards.html;

import com.aston.NewCreationWizard;

import org.eclipse.core.resources.IProject;

/** Creates a new .html file in a folder of the project. */
public class NewHtmlCreationWizard extends NewCreationWizard {

	public NewHtmlCreationWizard(IProject project) {
		super(project, "html"); //$NON-NLS-1$
	}
}
