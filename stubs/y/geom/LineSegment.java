// Small stand-in for the y.geom graph-layout library class, written for this project.
package y.geom;

import java.awt.geom.Rectangle2D;

/** A straight segment between two points. */
public class LineSegment {
	private final YPoint first, second;

	public LineSegment(YPoint first, YPoint second) {
		this.first = first;
		this.second = second;
	}

	/** True when the segment touches the rectangle, its border included. */
	public boolean intersects(YRectangle r) {
		return new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight())
				.intersectsLine(first.x, first.y, second.x, second.y);
	}
}
