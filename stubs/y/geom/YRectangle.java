// Small stand-in for the y.geom graph-layout library class, written for this project.
package y.geom;

/** A rectangle given by its upper left corner, width and height. */
public class YRectangle {
	private final double x, y, width, height;

	public YRectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}
}
