/*
 * Answers a delete request on a transition by wrapping the host's StrutsTransition model in a
 * ConnectionDeletionCommand.
 */
package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ConnectionDeletionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Used to create a ConnectionDeletionCommand
 */
public class StrutsTransitionEditPolicy extends ConnectionEditPolicy {

	protected Command getDeleteCommand(GroupRequest request) {
		StrutsTransition connection = (StrutsTransition) getHost().getModel();
		// The host's model must be a StrutsTransition; any other model makes this cast throw
		// ClassCastException.
		return new ConnectionDeletionCommand(connection);
	}
}
