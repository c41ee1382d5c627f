// Small stand-in for another product's new-xml-file wizard, written for this project: it hands on to Eclipse's new-file wizard.
package com.aston.wizards.xml;

import com.aston.NewCreationWizard;

import org.eclipse.core.resources.IProject;

/** Creates a new .xml file in a folder of the project. */
public class NewXmlCreationWizard extends NewCreationWizard {

	public NewXmlCreationWizard(IProject project) {
		super(project, "xml"); //$NON-NLS-1$
	}
}
