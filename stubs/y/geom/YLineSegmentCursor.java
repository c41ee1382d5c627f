// Small stand-in for the y.geom graph-layout library class, written for this project.
package y.geom;

/** Walks over the segments of a path: ok(), lineSegment(), next(). */
public class YLineSegmentCursor {
	private final YPoint[] points;
	private int index;

	YLineSegmentCursor(YPoint[] points) {
		this.points = points;
	}

	public boolean ok() {
		return index + 1 < points.length;
	}

	public LineSegment lineSegment() {
		return new LineSegment(points[index], points[index + 1]);
	}

	public void next() {
		index++;
	}
}
