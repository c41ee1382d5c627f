/*
 * Checks where StrutsLeftRightAnchor puts a connection end: beside a label's icon, on the left or
 * right depending on the reference point, and for a plain box inside a pane scaled by two.
 */
package com.privavik.eclipse.struts.tests;

import static org.junit.Assert.assertEquals;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.ScalableLayeredPane;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.privavik.eclipse.struts.editor.modeler.parts.StrutsLeftRightAnchor;

/** A link ends beside a page label's icon, on the side the other end comes from. */
public class StrutsLeftRightAnchorTest {

	@Test
	public void anchorSitsLeftOrRightOfTheIconAtItsMiddle() {
		Image icon = new Image(Display.getDefault(), 16, 16);
		try {
			Label label = new Label("page.jsp", icon);
			label.setFont(Display.getDefault().getSystemFont());
			label.setLabelAlignment(Label.LEFT);
			label.setBounds(new org.eclipse.draw2d.geometry.Rectangle(20, 40, 120, 16));
			StrutsLeftRightAnchor anchor = new StrutsLeftRightAnchor(label, 3);
			int iconX = label.getIconBounds().x;
			// Bounds y 40 and height 16 give the middle y 48; a reference point at x 0 lies to the
			// left, so the anchor sits 3 left of the icon.
			assertEquals(new Point(iconX - 3, 48), anchor.getLocation(new Point(0, 0)));
			// A reference point at x 500 lies to the right, so the anchor is the icon's right
			// edge, iconX + 16, plus the gap of 3.
			assertEquals(new Point(iconX + 16 + 3, 48), anchor.getLocation(new Point(500, 0)));
		} finally {
			icon.dispose();
		}
	}

	@Test
	public void anchorOfABoxInAZoomedDiagramIsAbsolute() {
		ScalableLayeredPane zoomed = new ScalableLayeredPane();
		zoomed.setScale(2);
		RectangleFigure box = new RectangleFigure();
		box.setBounds(new org.eclipse.draw2d.geometry.Rectangle(10, 20, 50, 30));
		zoomed.add(box);
		// The expected point is the box's top-left corner (10, 20) doubled by the pane's scale of
		// 2.
		assertEquals(new Point(20, 40), new StrutsLeftRightAnchor(box, 3).getLocation(new Point(0, 0)));
	}
}
