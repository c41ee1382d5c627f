package com.privavik.eclipse.struts.dialogs;

import org.eclipse.core.resources.IContainer;

/** Input of the web file dialogs: the tree shows the children of the wrapped container. */
public class StrutsExtendedFolder {
	private IContainer container;

	public StrutsExtendedFolder(IContainer container) {
		this.container = container;
	}

	public IContainer getContainer() {
		return container;
	}
}
