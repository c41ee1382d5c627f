package com.privavik.eclipse.struts.editor.modeler.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ExposeHelper;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

public class StrutsScrollingGraphicalViewer extends ScrollingGraphicalViewer {

    /**
     * Exposes the part through every adaptable ancestor and moves accessibility focus to it. Then
     * it scrolls smoothly so the figure is shown with at least a 5 pixel margin where the viewport
     * allows.
     */
    public void reveal(EditPart part) {
        if (part == null)
            return;

        // Cause the part to be exposed
        EditPart ancestor = part.getParent();
        // Walks all the way to the root, so every nested container gets a chance to expose the
        // part.
        while (ancestor != null) {
            if (ancestor instanceof IAdaptable) {
                IAdaptable adaptable = (IAdaptable) ancestor;
                ExposeHelper helper = (ExposeHelper) adaptable.getAdapter(ExposeHelper.class);
                if (helper != null)
                    helper.exposeDescendant(part);
            }
            ancestor = ancestor.getParent();
        }

        AccessibleEditPart acc = (AccessibleEditPart) part.getAdapter(AccessibleEditPart.class);
        if (acc != null)
            getControl().getAccessible().setFocus(acc.getAccessibleID());

        FigureCanvas canvas = getFigureCanvas();
        Viewport port = canvas.getViewport();

        // The cast assumes a GraphicalEditPart. Any other part fails here after the expose and
        // focus steps have already run.
        IFigure figure = ((GraphicalEditPart) part).getFigure();
        Rectangle bounds = figure.getBounds().getCopy();
        IFigure parent = figure.getParent();
        // Translates the bounds up to the viewport's contents, the same coordinates the scroll
        // location uses.
        while (parent != null && parent != port) {
            parent.translateToParent(bounds);
            parent = parent.getParent();
        }

        Dimension vpSize = port.getClientArea().getSize();

        // Find how much margin we have to work with
        int leftRightMargin = (vpSize.width - bounds.width - 1) / 2;
        // Example: a 400 wide viewport and a 100 wide figure give (400 - 100 - 1) / 2 = 149 pixels
        // per side. A figure wider than the viewport gives a negative value, which is raised to 5.
        int topBottomMargin = (vpSize.height - bounds.height - 1) / 2;
        leftRightMargin = leftRightMargin > 5 ? leftRightMargin : 5;
        topBottomMargin = topBottomMargin > 5 ? topBottomMargin : 5;

        /*
         * Generate the two corner points for easier access.
         */
        Point topLeft = bounds.getTopLeft();
        // bottomRight becomes the smallest view location that still shows the figure's
        // bottom-right corner. Together with topLeft it bounds the range of useful scroll
        // positions.
        Point bottomRight = bounds.getBottomRight().translate(vpSize.getNegated());

        Point newScrollLocation = new Point();

        // Calculate the X value
        if (vpSize.width < bounds.width) {
            // Can't fully fit all the objects
            // Try to keep current location if possible
            newScrollLocation.x = Math.min(bottomRight.x,
                    Math.max(topLeft.x, port.getViewLocation().x));
        } else {
            // Have room for all the objects
            // Keep current location if possible
            newScrollLocation.x = Math.min(topLeft.x,
                    Math.max(bottomRight.x, port.getViewLocation().x));
        }

        // Keep track of whether we didn't chose the right or left margin
        boolean right, top;
        // Each flag is set when the current view location was kept on that axis and no margin was
        // applied.
        right = top = false;

        if (newScrollLocation.x == topLeft.x) {
            // The object is not visible beyond the left edge
            // Scroll only so far as to show object and left margin
            newScrollLocation.x -= leftRightMargin;
        } else if (newScrollLocation.x == bottomRight.x) {
            // The object is not visible beyond the right edge
            // Scroll only so far as to show object and right margin
            newScrollLocation.x += leftRightMargin;
        } else
            // We didn't chose the left or right margins, so set this flag
            // to true;
            right = true;

        // Calculate the Y value
        if (vpSize.height < bounds.height) {
            // Can't fully fit all the objects
            // Try to keep current location if possible
            newScrollLocation.y = Math.min(bottomRight.y,
                    Math.max(topLeft.y, port.getViewLocation().y));
        } else {
            // Have room for all the objects
            // Keep current location if possible
            newScrollLocation.y = Math.min(topLeft.y,
                    Math.max(bottomRight.y, port.getViewLocation().y));
        }

        if (newScrollLocation.y == topLeft.y) {
            // The object is not visible beyond the top edge
            // Scroll only so far as to show object and top margin
            newScrollLocation.y -= topBottomMargin;
        } else if (newScrollLocation.y == bottomRight.y) {
            // The object is not visible beyond the bottom edge
            // Scroll only so far as to show object and bottom margin
            newScrollLocation.y += topBottomMargin;
        } else
            // We didn't chose the top or bottom margins, so set this flag
            // to true
            top = true;

        // If exactly one is true, that means that the XOR operation results
        // in "true"
        if (top ^ right) {
            // When exactly one axis kept its location, that axis is realigned to the figure's
            // top-left minus the margin. If both axes kept their location, nothing is realigned.
            if (right) // We didn't choose left or right margins
                newScrollLocation.x = topLeft.x - leftRightMargin;
            else
                // We didn't choose top or bottom margins
                // Adjust the y coordinate according to margins
                newScrollLocation.y = topLeft.y - topBottomMargin;
        }
        // The coordinates are view locations in the viewport's contents, and the scroll is
        // animated rather than jumping.
        getFigureCanvas().scrollSmoothTo(newScrollLocation.x, newScrollLocation.y);
    }
}
