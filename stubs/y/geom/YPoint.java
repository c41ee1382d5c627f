// Small stand-in for the y.geom graph-layout library class, written for this project.
package y.geom;

/** An immutable point with double coordinates. */
public class YPoint {
	public final double x;
	public final double y;

	public YPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public static YPoint midPoint(YPoint p, YPoint q) {
		return new YPoint((p.x + q.x) / 2, (p.y + q.y) / 2);
	}

	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
