// Small stand-in for the y.base graph-layout library class, written for this project.
package y.base;

import java.util.List;

/** Walks over a snapshot of edges: ok(), edge(), next(). */
public class EdgeCursor {
	private final Object[] edges;
	private int index;

	EdgeCursor(List edges) {
		this.edges = edges.toArray();
	}

	public boolean ok() {
		return index < edges.length;
	}

	public Edge edge() {
		return (Edge) edges[index];
	}

	public void next() {
		index++;
	}
}
