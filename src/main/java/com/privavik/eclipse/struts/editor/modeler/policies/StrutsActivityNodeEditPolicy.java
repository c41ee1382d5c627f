/*
 * Lets the user join and rejoin activities with transitions by building commands. Creating a link
 * takes two steps. On the source, getConnectionCreateCommand builds a ConnectionCreationCommand
 * with the source activity and stores it as the request's start command. On the target,
 * getConnectionCompleteCommand takes that same command back and sets the target. Reconnecting
 * builds a ConnectionReconnectCommand for the dragged transition with either a new source or a new
 * target, and node types 4 and 5 that are missing from the source are never a target.
 */
package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ConnectionCreationCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ConnectionReconnectCommand;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsActivityEditPart;

import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.FeedbackHelper;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * An EditPolicy which allows connecting and reconnecting activities.
 */
public class StrutsActivityNodeEditPolicy extends GraphicalNodeEditPolicy {


	/**
	 * Returns the feedback helper, routing the feedback connection
	 * with a Manhattan router.
	 * @return	the feedback helper
	 */
	protected FeedbackHelper getFeedbackHelper(CreateConnectionRequest request) {
		// Built once and reused; the Manhattan router is set on the feedback connection the
		// superclass call just created.
		if (feedbackHelper == null) {
			feedbackHelper = super.getFeedbackHelper(request);
			connectionFeedback
			.setConnectionRouter(new ManhattanConnectionRouter());
		}
		return feedbackHelper;
	}
	
	protected Command getConnectionCompleteCommand(
		CreateConnectionRequest request) {

		ConnectionCreationCommand command =
			(ConnectionCreationCommand) request.getStartCommand();
		// Casts the request's start command, so the drag must have begun on a node whose policy
		// stored a ConnectionCreationCommand.
		command.setTarget((StrutsActivity) getHost().getModel());
		return command;
	}

	protected Command getConnectionCreateCommand(
		CreateConnectionRequest request) {

		ConnectionCreationCommand command = new ConnectionCreationCommand();
		command.setSource(getActivity());
		request.setStartCommand(command);
		return command;
	}

	protected StrutsActivityEditPart getActivityPart() {
		return (StrutsActivityEditPart) getHost();
	}

	protected StrutsActivity getActivity() {
		return (StrutsActivity) getHost().getModel();
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		ConnectionReconnectCommand command =
			new ConnectionReconnectCommand();
		command.setTransition(
			(StrutsTransition) request
				.getConnectionEditPart()
				.getModel());
		command.setSource(getActivity());
		return command;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		ConnectionReconnectCommand command =
			new ConnectionReconnectCommand();
		command.setTransition(
			(StrutsTransition) request
				.getConnectionEditPart()
				.getModel());
		command.setTarget(getActivity());
		return command;
	}
	
	/**
	 * Returning null here refuses every request, not only connection requests, for such nodes.
	 */
	public EditPart getTargetEditPart(Request request) {
	   StrutsActivity model = getActivity();
	   int type = model.getNodeType();
		// node types 4 and 5 that are missing from the source accept no connections
		if (
	     (type == 4 ||
	       type == 5) &&
	     model.getMissingFromSource() ) return null;
	 return super.getTargetEditPart(request);
	}
}
