/*
 * Connection anchor that puts a connection end on the facing edge of the owner's box, so the line
 * runs straight when the reference point lies directly across from the box horizontally or
 * vertically. In any other case it falls back to the standard chopbox point.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

//chopbox anchor that prefers straight horizontal or vertical connections
public class StrutsChopboxAnchor extends ChopboxAnchor {

	public StrutsChopboxAnchor(IFigure aFigure) {
		super(aFigure);

	}
	
	public Point getLocation(Point reference) {
		Rectangle r = Rectangle.SINGLETON;
		// Rectangle.SINGLETON is a shared scratch rectangle, so its values hold only until other
		// code reuses it. Shifting by -1 and growing by 1 moves the left and top edges out one
		// pixel while the right and bottom edges stay put: box (10, 20, 50, 30) becomes (9, 19,
		// 51, 31), with right at 60 and bottom at 50.
		r.setBounds(getBox());
		r.translate(-1, -1);
		r.resize(1, 1);
		getOwner().translateToAbsolute(r);

		// When the reference is within the box's horizontal span, the line runs vertically: to the
		// bottom edge if the reference is below the top, otherwise to the top edge. With the box
		// above, reference (30, 200) gives (30, 50).
		if ((r.x <= reference.x) && (reference.x < r.right())) {
			if (reference.y > r.y) {
				return new Point(reference.x, r.bottom());
			} else {
				return new Point(reference.x, r.y);
			}
		} else if ((r.y <= reference.y) && (r.bottom() >= reference.y)) {
			if (reference.x > r.x) {
				return new Point(r.right(), reference.y);
			} else {
				return new Point(r.x, reference.y);
			}
		} else {
			return super.getLocation(reference);
		}
	}

	public Point getLocationold(Point reference) {
		Rectangle r = Rectangle.SINGLETON;
		r.setBounds(getBox());
		r.translate(-1, -1);
		r.resize(1, 1);
		getOwner().translateToAbsolute(r);

		float centerX = (float) r.x + (0.5f * (float) r.width);
		float centerY = (float) r.y + (0.5f * (float) r.height);
		if (r.isEmpty() || (reference.x == (int) centerX && reference.y == (int) centerY)) {
			return new Point((int) centerX, (int) centerY); //This avoids divide-by-zero
		}

		float dx = (float) reference.x - centerX;
		float dy = (float) reference.y - centerY;

		// The scale places the point on the box edge. For a 40 by 20 box centered at (20, 10) and
		// reference (120, 10): dx is 100, scale is 0.5/(100/40) = 0.2, and the result is (40, 10)
		// on the right edge.
		float scale = 0.5f / Math.max(Math.abs(dx) / r.width, Math.abs(dy)
				/ r.height);

		dx *= scale;
		dy *= scale;
		centerX += dx;
		centerY += dy;

		return new Point(Math.round(centerX), Math.round(centerY));
	}

	/**
	 * Returns the bounds of the {@link RectangleFigure} needed to calculate the anchor location.
	 * @return the bounds of the anchor's reference figure
	 */
	protected Rectangle getBox() {
		// The owner must be a RectangleFigure, or this cast fails.
		return ((RectangleFigure) getOwner()).getBounds();
	}

}
