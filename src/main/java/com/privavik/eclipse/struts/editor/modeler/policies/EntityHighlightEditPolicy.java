/*
 * Shows a floating bold blue label with the host's name while the pointer hovers over a selected
 * link or activity. getTargetEditPart claims only selection-hover requests. showTargetFeedback
 * builds the label on the first hover and moves it on later ones. eraseTargetFeedback drops the
 * label, so the next hover builds a fresh one.
 */
package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gef.requests.LocationRequest;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * Pops-up the name of the entity on "selection hover".
 */
public class EntityHighlightEditPolicy extends GraphicalEditPolicy {

	private Label feedbackLabel;
	/**
	 * One font is shared by every instance and created on the default display.
	 */
	private static Font font = new Font(Display.getDefault(),"Trebuchet MS",9,SWT.BOLD);

	public void eraseTargetFeedback(Request request) {
		if (feedbackLabel != null) {
			removeFeedback(feedbackLabel);
			// Cleared so the next hover builds a new label.
			feedbackLabel = null;
		}
	}

	public EditPart getTargetEditPart(Request request) {
		if (request.getType().equals(RequestConstants.REQ_SELECTION_HOVER))
			return getHost();
		return null;
	}

	public void showTargetFeedback(Request request) {
		if (request instanceof LocationRequest)
			showName(((LocationRequest) request).getLocation());
	}

	protected void showName(Point location) {
		// Copied because translateToRelative below changes the point in place, which would
		// otherwise change the request's location.
		location = location.getCopy();
		// If the host's model is neither a transition nor an activity, the cast throws
		// ClassCastException. It is caught, and no label is shown.
		try{
		if (feedbackLabel == null) {
			Object model = getHost().getModel();
			if ( model instanceof StrutsTransition) {
				feedbackLabel = new Label(((StrutsTransition) model).getName());
			}else {
				StrutsActivity activity = (StrutsActivity)model;
				if ( activity.getNodeType() != 6 ) {
					feedbackLabel = new Label(activity.getPath());
				}else {
					// For node type 6, only the text before the first ';' of the path is shown, so
					// "a;b;c" gives "a".
					feedbackLabel = new Label(activity.getPath().split(";",2)[0]);
				}
			}
			addFeedback(feedbackLabel);
			feedbackLabel.setFont(font);
			feedbackLabel.setForegroundColor(ColorConstants.blue);
			feedbackLabel.setBounds(feedbackLabel.getTextBounds());
		}
		feedbackLabel.translateToRelative(location);
		// Places the label 10 pixels to the right of the pointer.
		feedbackLabel.setLocation(new Point(location.x + 10, location.y));
		} catch ( java.lang.ClassCastException e) {
		}
	}

	public void deactivate() {
		super.deactivate();
		// Passing null is accepted because eraseTargetFeedback ignores the request.
		eraseTargetFeedback(null);
	}
}
