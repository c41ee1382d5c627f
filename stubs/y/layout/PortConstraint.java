// Small stand-in for the y.layout graph-layout library class, written for this project.
package y.layout;

/** The side of a node where an edge end should attach, and whether that is binding. */
public class PortConstraint {
	private final byte side;
	private final boolean strong;

	private PortConstraint(byte side, boolean strong) {
		this.side = side;
		this.strong = strong;
	}

	public static PortConstraint create(byte side, boolean strong) {
		return new PortConstraint(side, strong);
	}
}
