// Small stand-in for the y.layout graph-layout library class, written for this project.
package y.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import y.base.DataMap;
import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * A graph with geometry: each node has a box (30 by 30 at the origin until set), each edge a path
 * made of a source port and a target port, kept relative to the centres of their nodes, and the
 * absolute bends between them. Layouters find their parameters as data providers under keys.
 */
public class DefaultLayoutGraph extends Graph {
	private final HashMap nodeBoxes = new HashMap();
	private final HashMap edgePaths = new HashMap();
	private final HashMap dataProviders = new HashMap();

	private static class EdgePath {
		YPoint sourcePort = new YPoint(0, 0);
		YPoint targetPort = new YPoint(0, 0);
		List bends = new ArrayList();
	}

	private double[] box(Node node) {
		double[] box = (double[]) nodeBoxes.get(node);
		if (box == null) {
			box = new double[] { 0, 0, 30, 30 };
			nodeBoxes.put(node, box);
		}
		return box;
	}

	private EdgePath path(Edge edge) {
		EdgePath path = (EdgePath) edgePaths.get(edge);
		if (path == null) {
			path = new EdgePath();
			edgePaths.put(edge, path);
		}
		return path;
	}

	public void addDataProvider(Object key, DataMap provider) {
		dataProviders.put(key, provider);
	}

	public DataMap getDataProvider(Object key) {
		return (DataMap) dataProviders.get(key);
	}

	/** Sets the upper left corner of the node's box. */
	public void setLocation(Node node, double x, double y) {
		box(node)[0] = x;
		box(node)[1] = y;
	}

	public void setSize(Node node, double width, double height) {
		box(node)[2] = width;
		box(node)[3] = height;
	}

	public double getX(Node node) {
		return box(node)[0];
	}

	public double getY(Node node) {
		return box(node)[1];
	}

	public double getWidth(Node node) {
		return box(node)[2];
	}

	public double getHeight(Node node) {
		return box(node)[3];
	}

	public YPoint getCenter(Node node) {
		double[] box = box(node);
		return new YPoint(box[0] + box[2] / 2, box[1] + box[3] / 2);
	}

	public void setTargetPointRel(Edge edge, YPoint point) {
		path(edge).targetPort = point;
	}

	/** The absolute points of the edge: source port, bends, target port. */
	public YPointPath getPath(Edge edge) {
		EdgePath path = path(edge);
		YPoint s = getCenter(edge.source());
		YPoint t = getCenter(edge.target());
		List points = new ArrayList();
		points.add(new YPoint(s.x + path.sourcePort.x, s.y + path.sourcePort.y));
		points.addAll(path.bends);
		points.add(new YPoint(t.x + path.targetPort.x, t.y + path.targetPort.y));
		return new YPointPath(points);
	}

	/** Takes the first and last point as the ports and the points between as the bends. */
	public void setPath(Edge edge, YList points) {
		if (points.size() < 2)
			return;
		EdgePath path = path(edge);
		YPoint s = getCenter(edge.source());
		YPoint t = getCenter(edge.target());
		YPoint first = (YPoint) points.get(0);
		YPoint last = (YPoint) points.get(points.size() - 1);
		path.sourcePort = new YPoint(first.x - s.x, first.y - s.y);
		path.targetPort = new YPoint(last.x - t.x, last.y - t.y);
		path.bends = new ArrayList(points.subList(1, points.size() - 1));
	}
}
