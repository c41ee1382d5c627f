// Small stand-in for the y.base graph-layout library class, written for this project.
package y.base;

/** A directed edge of a {@link Graph}. */
public class Edge {
	private final Node source;
	private final Node target;
	boolean inGraph = true;

	Edge(Node source, Node target) {
		this.source = source;
		this.target = target;
	}

	public Node source() {
		return source;
	}

	public Node target() {
		return target;
	}
}
