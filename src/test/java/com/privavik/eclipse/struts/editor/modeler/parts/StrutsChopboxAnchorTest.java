/*
 * Checks where StrutsChopboxAnchor places a link end on a box at (10,10) sized 100 by 50, so
 * spanning x 10 to 110 and y 10 to 60.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import static org.junit.Assert.assertEquals;

import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

/** The diagram's links meet a node straight when the other end lies within its span. */
public class StrutsChopboxAnchorTest {

	private final StrutsChopboxAnchor anchor = anchor(new Rectangle(10, 10, 100, 50));

	private static StrutsChopboxAnchor anchor(Rectangle bounds) {
		RectangleFigure box = new RectangleFigure();
		box.setBounds(bounds);
		return new StrutsChopboxAnchor(box);
	}

	@Test
	public void referenceWithinTheHorizontalSpanMeetsTopOrBottomStraight() {
		// Reference below at x 50 gives the bottom edge (10 + 50 = 60); above gives y 9, one pixel
		// over the top edge.
		assertEquals(new Point(50, 60), anchor.getLocation(new Point(50, 300)));
		assertEquals(new Point(50, 9), anchor.getLocation(new Point(50, 0)));
	}

	@Test
	public void referenceWithinTheVerticalSpanMeetsLeftOrRightStraight() {
		// Reference at the right gives x 110 (10 + 100); at the left it gives x 9.
		assertEquals(new Point(110, 30), anchor.getLocation(new Point(400, 30)));
		assertEquals(new Point(9, 30), anchor.getLocation(new Point(0, 30)));
	}

}
