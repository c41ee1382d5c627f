// Small stand-in for the y.base graph-layout library class, written for this project.
package y.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A directed graph whose nodes and edges can be removed (hidden) and re-inserted later. Removing
 * a node also hides its edges; re-inserting the node does not bring them back.
 */
public class Graph {
	private final List nodes = new ArrayList();
	private final List edges = new ArrayList();

	public Node createNode() {
		Node node = new Node();
		nodes.add(node);
		return node;
	}

	public Edge createEdge(Node source, Node target) {
		Edge edge = new Edge(source, target);
		edge.inGraph = false;
		reInsertEdge(edge);
		return edge;
	}

	public boolean contains(Node node) {
		return node.inGraph;
	}

	public boolean contains(Edge edge) {
		return edge.inGraph;
	}

	public void removeNode(Node node) {
		List incident = new ArrayList(node.inList);
		incident.addAll(node.outList);
		for (Iterator i = incident.iterator(); i.hasNext();)
			removeEdge((Edge) i.next());
		nodes.remove(node);
		node.inGraph = false;
	}

	public void reInsertNode(Node node) {
		if (!node.inGraph) {
			nodes.add(node);
			node.inGraph = true;
		}
	}

	public void removeEdge(Edge edge) {
		if (edge.inGraph) {
			edges.remove(edge);
			edge.source().outList.remove(edge);
			edge.target().inList.remove(edge);
			edge.inGraph = false;
		}
	}

	public void reInsertEdge(Edge edge) {
		if (!edge.inGraph) {
			edges.add(edge);
			edge.source().outList.add(edge);
			edge.target().inList.add(edge);
			edge.inGraph = true;
		}
	}

	public EdgeCursor edges() {
		return new EdgeCursor(edges);
	}

	public Node[] getNodeArray() {
		return (Node[]) nodes.toArray(new Node[nodes.size()]);
	}

	public Edge[] getEdgeArray() {
		return (Edge[]) edges.toArray(new Edge[edges.size()]);
	}

	public NodeMap createNodeMap() {
		return new NodeMap();
	}

	public EdgeMap createEdgeMap() {
		return new EdgeMap();
	}
}
