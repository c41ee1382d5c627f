/*
 * Turns moves, resizes and creations of activities on the diagram into commands. A creation builds
 * an ActivityCreationCommand holding the diagram, the new activity and its bounds, and a move or
 * resize builds a SetConstraintCommand with the new rectangle. Adding a child from elsewhere and
 * deleting dependants produce no command.
 */
package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ActivityCreationCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.SetConstraintCommand;

import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Layout policy for the Struts config diagram.
  */
public class StrutsConfigDiagramLayoutEditPolicy extends XYLayoutEditPolicy {

 
	protected Command createAddCommand(EditPart child, Object constraint) {
		// No command, so parts cannot be added to the diagram from another container.
		return null;
	}

	protected Command createChangeConstraintCommand(
		EditPart child,
		Object constraint) {
		SetConstraintCommand cmd = new SetConstraintCommand();
		cmd.setPart((StrutsActivity) child.getModel());
		cmd.setLocation((Rectangle) constraint);
		return cmd;
	}

	protected Command getCreateCommand(CreateRequest request) {
		ActivityCreationCommand cmd = new ActivityCreationCommand();
		cmd.setParent((StrutsConfigDiagram) getHost().getModel());
		cmd.setChild((StrutsActivity) request.getNewObject());
		cmd.setConstraint((Rectangle) getConstraintFor(request));
		cmd.setLabel(Messages.StrutsConfigDiagramLayoutEditPolicy_label_create_struts_activity);
		return cmd;
	}

	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	/**
  * Locates the modification by size or by location
   * and calculates constraint based on difference.
   */
	protected Object getConstraintFor(
		ChangeBoundsRequest request,
		GraphicalEditPart child) {

		// A PrecisionRectangle keeps fractional values while the bounds go through the absolute
		// coordinates and the request's move or resize. For example, bounds (10,10,50,20) moved by
		// (5,0) at zoom 1 become (15,10,50,20).
		Rectangle r =
			new PrecisionRectangle(child.getFigure().getBounds());
		child.getFigure().translateToAbsolute(r);
		Rectangle original = r.getCopy();
		r = request.getTransformedRectangle(r);
		child.getFigure().translateToRelative(r);
		// Makes the constraint relative to the layout origin. With origin (100,100), a rectangle
		// at (115,110) becomes (15,10).
		r.translate(getLayoutOrigin().getNegated());
		return getConstraintFor(r);
	}

}
