package com.privavik.eclipse.core.portability;

import org.eclipse.jdt.core.IJavaElement;

/** JDT's new-element wizard, for wizards that create no single Java element. */
public abstract class NewElementWizard extends org.eclipse.jdt.internal.ui.wizards.NewElementWizard {
	public IJavaElement getCreatedElement() {
		return null;
	}
}
