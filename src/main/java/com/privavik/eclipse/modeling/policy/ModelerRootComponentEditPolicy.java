package com.privavik.eclipse.modeling.policy;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;

/**
 * Component policy of a diagram's root part that makes the root the target of one request type,
 * for example the request of a drop.
 */
public class ModelerRootComponentEditPolicy extends ComponentEditPolicy {
	private String requestType;

	public ModelerRootComponentEditPolicy(String requestType) {
		this.requestType = requestType;
	}

	public boolean understandsRequest(Request request) {
		return requestType.equals(request.getType()) || super.understandsRequest(request);
	}

	public EditPart getTargetEditPart(Request request) {
		if (requestType.equals(request.getType()))
			return getHost();
		return super.getTargetEditPart(request);
	}

	/**
	 * Turns a point of the viewer's control into diagram coordinates, taking scrolling and zoom
	 * into account.
	 */
	protected Point getViewportTranslatedLocation(Point location) {
		Point p = location.getCopy();
		((GraphicalEditPart) getHost()).getFigure().translateToRelative(p);
		return p;
	}
}
