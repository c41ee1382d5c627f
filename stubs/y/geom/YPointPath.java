// Small stand-in for the y.geom graph-layout library class, written for this project.
package y.geom;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** An immutable sequence of points, for example the route of an edge. */
public class YPointPath {
	private final YPoint[] points;

	public YPointPath(List points) {
		this.points = (YPoint[]) points.toArray(new YPoint[points.size()]);
	}

	public Iterator iterator() {
		return Arrays.asList(points).iterator();
	}

	public YPoint[] toArray() {
		return points.clone();
	}

	public YPoint getFirst() {
		return points[0];
	}

	public YPoint getLast() {
		return points[points.length - 1];
	}

	public YLineSegmentCursor lineSegments() {
		return new YLineSegmentCursor(points);
	}
}
