package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.vU;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IActionDelegate;

/** Action delegate base that runs the licence check before its action. */
public abstract class LicenseValidatingActionDelegate implements IActionDelegate {

	protected boolean preRunValidate() {
		return vU.A__111164asdfae2342fa(true);
	}

	protected void setActionEnabled(IAction action, boolean enabled) {
		if (action != null)
			action.setEnabled(enabled);
	}
}
