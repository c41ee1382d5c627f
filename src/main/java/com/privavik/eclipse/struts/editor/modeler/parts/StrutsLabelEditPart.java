/*
 * Title bar of an activity box: an opaque, bordered label that shows the parent activity's title
 * and icon and is colored by node type. It listens to the parent StrutsActivity rather than to its
 * own StrutsLabel model, and updates the icon, text, font or color as matching events arrive.
 * parentModel is looked up in createFigure, so the figure must exist before activate registers the
 * listener. Subclasses that replace createFigure must set parentModel themselves.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsLabel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.swt.graphics.Color;

/**
 * Edit part for upper box, with the title of the model and the icon
 * 
 */

public class StrutsLabelEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {
	protected StrutsActivity parentModel;
	private Label label;
	
	/**
	 * The isActive guards make repeated activate or deactivate calls harmless, so the listener is
	 * added or removed at most once per state change.
	 */
	public void activate() {
		if (isActive()) {
			return;
		}
		super.activate();
		parentModel.addPropertyChangeListener(this);
	}

	public void deactivate() {
		if (!isActive()) {
			return;
		}
		super.deactivate();
		parentModel.removePropertyChangeListener(this);
	}

	protected IFigure createFigure() {
		// This is the only assignment of parentModel in this class, and activate, deactivate and
		// propertyChange all depend on it.
		parentModel = ((StrutsLabel) getModel()).getParent();
		Label lab = new Label(parentModel.getTitle());
		lab.setIcon(parentModel.getIcon());
		lab.setLabelAlignment(PositionConstants.LEFT);
		lab.setTextPlacement(PositionConstants.EAST);
		lab.setIconAlignment(PositionConstants.CENTER);
		lab.setBorder(new LineBorder(1));
		lab.setFont(StrutsConstants.titleFont);
		lab.setBackgroundColor(getColor());
		lab.setOpaque(true);
		
		return lab;
	}

	public boolean isSelectable() {
		return false;
	}

	protected void createEditPolicies() {
		// StrutsLabelEditPart is within StrutsActivityEditPart, and does not allow edit/remove through mouse
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		// Property names not listed here are ignored.
		if (prop.equals("nodeType")) {
			((Label)getFigure()).setIcon(parentModel.getIcon());
		} else if (prop.equals("Path")) {
			((Label)getFigure()).setText(parentModel.getTitle());
		} else if (prop.equals("Title Font")) {
			// The font comes from StrutsConstants.titleFont, not from the event.
			getFigure().setFont(StrutsConstants.titleFont);
			getFigure().repaint();
		} else if (prop.equals("NodeColor") || prop.equals("missing")) {
			getFigure().setBackgroundColor(getColor());
		}
	}
	
	private Color getColor() {
		// color depends on the node type; missing actions and forwards are grayed out
		switch (((StrutsLabel)getModel()).getParent().getNodeType()) {
			case 1:
				return StrutsConstants.HTML_LABEL_COLOR;
			case 2:
				return StrutsConstants.JSP_LABEL_COLOR;
			case 3:
				return StrutsConstants.XML_LABEL_COLOR;
			case 4:
				if(((StrutsLabel)getModel()).getParent().getMissingFromSource()){
					return ColorConstants.lightGray;
				}else{
					return StrutsConstants.ACTION_LABEL_COLOR;
				}
			case 5:
				if(((StrutsLabel)getModel()).getParent().getMissingFromSource()){
					return ColorConstants.lightGray;
				}else{
					return StrutsConstants.ACTION_FORWARD_LABEL_COLOR;
				}
			case 6:
				return StrutsConstants.GLOBAL_LABEL_COLOR;
		}
		
		return StrutsConstants.PAGE_LABEL_COLOR;
	}
}
