/*
 * Anchor that attaches a connection beside a label's icon, on whichever side faces the reference
 * point, pushed out by a fixed offset.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

//anchors connections to the left or right of the label's icon
public class StrutsLeftRightAnchor extends AbstractConnectionAnchor {
	private int offset;

	public StrutsLeftRightAnchor(IFigure aFigure, int offset) {
		super(aFigure);
		this.offset = offset;
	}

	public Point getLocation(Point reference) {
		if (getOwner() instanceof Label) {
			// The copy keeps translateToAbsolute from changing the label's own icon bounds.
			// Example: icon (100, 50, 16, 16) with offset 4 gives (96, 58) for a reference left of
			// x 100, and (120, 58) otherwise.
			Rectangle iconRect = ((Label) getOwner()).getIconBounds().getCopy();
			getOwner().translateToAbsolute(iconRect);
			int y = iconRect.y + iconRect.height / 2;
			if (reference.x < iconRect.x) {
				return new Point(iconRect.x - offset, y);
			} else {
				return new Point(iconRect.right() + offset, y);
			}
		} else {
			// An owner that is not a Label must be a RectangleFigure, and the anchor is then its
			// top-left corner in absolute coordinates.
			Point location = ((RectangleFigure) getOwner()).getLocation();
			getOwner().translateToAbsolute(location);
			return location;
		}
	}
}
