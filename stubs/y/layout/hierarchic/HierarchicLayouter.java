// Small stand-in for the y.layout.hierarchic graph-layout library class, written for this project.
package y.layout.hierarchic;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;

import y.base.Edge;
import y.base.Node;
import y.base.YList;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;
import y.layout.router.OrthogonalEdgeRouter;

/**
 * Layered layout from top to bottom. draw2d's DirectedGraphLayout assigns the layers and the
 * places in them; then the edges are routed, orthogonally around the boxes for routing style 1,
 * else as straight lines between the node centres.
 */
public class HierarchicLayouter implements Layouter {
	public static final byte ROUTE_POLYLINE = 0;
	public static final byte ROUTE_ORTHOGONAL = 1;

	private double minimalEdgeDistance = 10;
	private double minimalLayerDistance = 20;
	private double minimalNodeDistance = 20;
	private byte routingStyle = ROUTE_POLYLINE;

	public void setMinimalEdgeDistance(double distance) {
		minimalEdgeDistance = distance;
	}

	public void setMinimalLayerDistance(double distance) {
		minimalLayerDistance = distance;
	}

	public void setMinimalNodeDistance(double distance) {
		minimalNodeDistance = distance;
	}

	public void setRoutingStyle(byte style) {
		routingStyle = style;
	}

	public void doLayout(DefaultLayoutGraph graph) {
		Node[] nodes = graph.getNodeArray();
		if (nodes.length == 0)
			return;
		DirectedGraph dg = new DirectedGraph();
		int layer = (int) (minimalLayerDistance / 2), node = (int) (minimalNodeDistance / 2);
		dg.setDefaultPadding(new Insets(layer, node, layer, node));
		HashMap map = new HashMap();
		for (int i = 0; i < nodes.length; i++) {
			org.eclipse.draw2d.graph.Node n = new org.eclipse.draw2d.graph.Node(nodes[i]);
			n.width = (int) graph.getWidth(nodes[i]);
			n.height = (int) graph.getHeight(nodes[i]);
			dg.nodes.add(n);
			map.put(nodes[i], n);
		}
		Edge[] edges = graph.getEdgeArray();
		Set pairs = new HashSet();
		for (int i = 0; i < edges.length; i++) {
			Object s = map.get(edges[i].source()), t = map.get(edges[i].target());
			if (s != null && t != null && s != t && pairs.add(Arrays.asList(new Object[] { s, t })) && !pairs.contains(Arrays.asList(new Object[] { t, s })))
				dg.edges.add(new org.eclipse.draw2d.graph.Edge((org.eclipse.draw2d.graph.Node) s,
						(org.eclipse.draw2d.graph.Node) t));
		}
		new DirectedGraphLayout().visit(dg);
		for (int i = 0; i < nodes.length; i++) {
			org.eclipse.draw2d.graph.Node n = (org.eclipse.draw2d.graph.Node) map.get(nodes[i]);
			graph.setLocation(nodes[i], n.x, n.y);
		}
		if (routingStyle == ROUTE_ORTHOGONAL) {
			OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
			router.setMinimumDistance(minimalEdgeDistance);
			router.setMinimumDistanceToNode(minimalEdgeDistance);
			router.setSphereOfAction(OrthogonalEdgeRouter.ROUTE_ALL_EDGES);
			router.doLayout(graph);
		} else {
			// For the polyline style, this stub gives each edge a straight line between the node
			// centres with no bends, whereas the library's polyline routing places bends along
			// edges that span several layers.
			for (int i = 0; i < edges.length; i++) {
				YList path = new YList();
				path.add(graph.getCenter(edges[i].source()));
				path.add(graph.getCenter(edges[i].target()));
				graph.setPath(edges[i], path);
			}
		}
	}
}
