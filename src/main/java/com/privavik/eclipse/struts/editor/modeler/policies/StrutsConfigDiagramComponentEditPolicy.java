package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ActivityDeletionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * A EditPolicy used for components of the diagram. It creates the command
 * that deletes an Activity from the diagram; activities of node type 4 or 5
 * that are missing from the source can't be deleted.
 */
public class StrutsConfigDiagramComponentEditPolicy
	extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		StrutsActivity childModel =
			(StrutsActivity) getHost().getModel();

		int type = childModel.getNodeType();
		// A null command makes deletion unavailable for these activities.
		if ((type == 4 ||
		     type == 5 ) &&
		     childModel.getMissingFromSource()) return null;
		// The host's parent model must be a StrutsConfigDiagram.
		StrutsConfigDiagram parentModel =
			(StrutsConfigDiagram) getHost().getParent().getModel();

		ActivityDeletionCommand command = new ActivityDeletionCommand();
		command.setParent(parentModel);
		command.setChild(childModel);
		return command;
	}

}
