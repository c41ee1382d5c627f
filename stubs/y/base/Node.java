// Small stand-in for the y.base graph-layout library class, written for this project.
package y.base;

import java.util.ArrayList;
import java.util.List;

/** A node of a {@link Graph}. */
public class Node {
	final List inList = new ArrayList();
	final List outList = new ArrayList();
	boolean inGraph = true;

	Node() {
	}

	public int inDegree() {
		return inList.size();
	}

	public EdgeCursor inEdges() {
		return new EdgeCursor(inList);
	}
}
