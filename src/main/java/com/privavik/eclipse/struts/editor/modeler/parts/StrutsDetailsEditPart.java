/*
 * Multi-line detail text under an activity's title, built from the parent activity's detail
 * string. It is updated when the name, path, type or node type changes, and when the detail font
 * changes.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsDetails;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.swt.graphics.Font;

/**
 * This is a text label on the bottom of the StrutsActivity box
 */

public class StrutsDetailsEditPart extends StrutsLabelEditPart {

	protected IFigure createFigure() {
		// parentModel is set here because the inherited activate uses it to register the listener.
		parentModel = ((StrutsDetails) getModel()).getParent();

		StrutsMultiLineLabelFigure figure = new StrutsMultiLineLabelFigure();
		figure.setFont(StrutsConstants.detailFont);
		figure.setBorder(new MarginBorder(5));
		figure.setText(parentModel.getDetailString());
		return figure;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (prop.equals("Name") || prop.equals("Path") || prop.equals("Type") || prop.equals("nodeType")) {
			((StrutsMultiLineLabelFigure) getFigure()).setText(parentModel.getDetailString() + "\n");
		} else if (prop.equals("Detail Font")) {
			// The new font is taken from the event's new value, while the title font in the parent
			// class is read from StrutsConstants.
			getFigure().setFont((Font) evt.getNewValue());
			getFigure().repaint();
		}
	}

}
