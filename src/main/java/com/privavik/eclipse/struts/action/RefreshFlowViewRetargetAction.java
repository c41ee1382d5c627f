/*
 * Adds a toolbar entry with no behaviour of its own. It forwards to the handler the active part
 * registers under RefreshFlowViewAction.ID, and stays disabled while no handler is registered.
 */
package com.privavik.eclipse.struts.action;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.eclipse.ui.actions.RetargetAction;

/**
 * Toolbar entry that runs the active editor's {@link RefreshFlowViewAction}.
 */
public class RefreshFlowViewRetargetAction extends RetargetAction {

	public RefreshFlowViewRetargetAction() {
		super(RefreshFlowViewAction.ID, Messages.RefreshFlowViewRetargetAction_text_refresh);
		setToolTipText(Messages.RefreshFlowViewRetargetAction_text_refresh);
		setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor(StrutsPlugin.FLOW_REFRESH_IMAGE));
	}
}
