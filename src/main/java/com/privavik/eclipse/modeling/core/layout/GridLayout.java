package com.privavik.eclipse.modeling.core.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Places figures for an XY layout manager: a child keeps the rectangle the manager holds as its
 * constraint, and a child without one goes, at its preferred size, into the first free cell of a
 * grid (cells of cellWidth by cellHeight, spacing apart, starting margin from the origin, filled
 * row by row). The rectangle found becomes the child's constraint.
 */
public class GridLayout {
	private LayoutManager owner;
	private int spacing;
	private int cellWidth;
	private int cellHeight;
	private int margin;
	private HashMap constraintMap = new HashMap();

	public GridLayout(LayoutManager owner, int spacing, int cellWidth, int cellHeight, int margin) {
		this.owner = owner;
		this.spacing = spacing;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.margin = margin;
	}

	/**
	 * Computes the rectangles of the container's children; with ignoreConstraints every child is
	 * placed on the grid.
	 */
	public void gridLayout(IFigure container, boolean ignoreConstraints) {
		constraintMap = new HashMap();
		List placed = new ArrayList();
		List free = new ArrayList();
		for (Iterator i = container.getChildren().iterator(); i.hasNext();) {
			IFigure child = (IFigure) i.next();
			Rectangle r = ignoreConstraints ? null : (Rectangle) owner.getConstraint(child);
			if (r == null) {
				free.add(child);
				continue;
			}
			r = r.getCopy();
			Dimension pref = child.getPreferredSize();
			if (r.width < 0)
				r.width = pref.width;
			if (r.height < 0)
				r.height = pref.height;
			constraintMap.put(child, r);
			placed.add(r);
		}
		int columns = Math.max(1, (int) Math.ceil(Math.sqrt(placed.size() + free.size())));
		int cell = 0;
		for (Iterator i = free.iterator(); i.hasNext();) {
			IFigure child = (IFigure) i.next();
			Rectangle r = new Rectangle(0, 0, 0, 0).setSize(child.getPreferredSize());
			do {
				r.setLocation(margin + (cell % columns) * (cellWidth + spacing),
						margin + (cell / columns) * (cellHeight + spacing));
				cell++;
			} while (overlaps(r, placed));
			owner.setConstraint(child, r.getCopy());
			constraintMap.put(child, r);
			placed.add(r);
		}
	}

	private boolean overlaps(Rectangle r, List placed) {
		Rectangle spaced = r.getExpanded(spacing / 2, spacing / 2);
		for (Iterator i = placed.iterator(); i.hasNext();) {
			if (spaced.intersects(((Rectangle) i.next()).getExpanded(spacing / 2, spacing / 2)))
				return true;
		}
		return false;
	}

	/** The rectangles of the last layout, by child figure. */
	public HashMap getConstraintMap() {
		return constraintMap;
	}
}
