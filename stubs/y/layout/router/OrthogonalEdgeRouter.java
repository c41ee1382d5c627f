// Small stand-in for the y.layout.router graph-layout library class, written for this project.
package y.layout.router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.TreeSet;

import y.base.DataMap;
import y.base.Edge;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;

/**
 * Routes edges as horizontal and vertical segments around the node boxes. An edge leaves its
 * source through a port on one of the four sides and enters its target the same way. The route
 * is the cheapest path on a grid made of the box sides, lines at the node distance around every
 * box and the port positions; length, bends and overlaps with or crossings of other edges add to
 * the cost, and paths may not come nearer than the node distance to other boxes. The sphere of
 * action picks the edges to route (all, the flagged edges, or the edges at flagged nodes); the
 * other edges keep their paths.
 */
public class OrthogonalEdgeRouter implements Layouter {
	public static final byte ROUTE_ALL_EDGES = 0;
	public static final byte ROUTE_SELECTED_EDGES = 2;
	public static final byte ROUTE_EDGES_AT_SELECTED_NODES = 4;

	private static final int[] DX = { 1, 0, -1, 0 };
	private static final int[] DY = { 0, 1, 0, -1 };

	private double minimumDistance = 10;
	private double minimumDistanceToNode = 10;
	private byte sphereOfAction = ROUTE_ALL_EDGES;

	public void setMinimumDistance(double distance) {
		minimumDistance = distance;
	}

	public void setMinimumDistanceToNode(double distance) {
		minimumDistanceToNode = distance;
	}

	public void setSphereOfAction(byte sphere) {
		sphereOfAction = sphere;
	}

	public void doLayout(DefaultLayoutGraph graph) {
		DataMap selectedNodes = graph.getDataProvider(SELECTED_NODES);
		DataMap selectedEdges = graph.getDataProvider(SELECTED_EDGES);
		Node[] nodes = graph.getNodeArray();
		double[][] boxes = new double[nodes.length][];
		for (int i = 0; i < nodes.length; i++) {
			double x = graph.getX(nodes[i]), y = graph.getY(nodes[i]);
			boxes[i] = new double[] { x, y, x + graph.getWidth(nodes[i]), y + graph.getHeight(nodes[i]) };
		}
		List segments = new ArrayList();
		List todo = new ArrayList();
		Edge[] edges = graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			Edge e = edges[i];
			if (!graph.contains(e.source()) || !graph.contains(e.target()))
				continue;
			boolean route = true;
			if (sphereOfAction == ROUTE_SELECTED_EDGES)
				route = selectedEdges != null && selectedEdges.getBool(e);
			else if (sphereOfAction == ROUTE_EDGES_AT_SELECTED_NODES)
				route = selectedNodes != null
						&& (selectedNodes.getBool(e.source()) || selectedNodes.getBool(e.target()));
			if (route)
				todo.add(e);
			else
				addSegments(segments, graph.getPath(e).toArray());
		}
		for (Iterator it = todo.iterator(); it.hasNext();) {
			Edge e = (Edge) it.next();
			double[] s = boxes[Arrays.asList(nodes).indexOf(e.source())];
			double[] t = boxes[Arrays.asList(nodes).indexOf(e.target())];
			YPoint[] path = search(boxes, s, t, minimumDistanceToNode, segments);
			if (path == null)
				path = search(boxes, s, t, 0, segments);
			if (path == null)
				path = fallback(s, t);
			YList list = new YList();
			list.addAll(Arrays.asList(path));
			graph.setPath(e, list);
			addSegments(segments, path);
		}
	}

	private static void addSegments(List segments, YPoint[] path) {
		for (int i = 0; i + 1 < path.length; i++)
			segments.add(new double[] { path[i].x, path[i].y, path[i + 1].x, path[i + 1].y });
	}

	/**
	 * A* search over (grid point, direction) states. Every box, s and t too, is grown by clearance
	 * (a closed box when clearance is 0). A route leaves s straight out of a port to the end of
	 * that margin, and comes into a port of t the same way.
	 */
	private YPoint[] search(double[][] boxes, double[] s, double[] t, double clearance, List segments) {
		double lane = Math.max(minimumDistanceToNode, 1);
		double slot = Math.max(minimumDistance, 1);
		TreeSet xset = new TreeSet(), yset = new TreeSet();
		for (int k = 0; k < boxes.length; k++) {
			double[] b = boxes[k];
			add(xset, b[0], b[2], b[0] - lane, b[2] + lane);
			add(yset, b[1], b[3], b[1] - lane, b[3] + lane);
		}
		List ports = new ArrayList();
		addPorts(ports, s, slot, clearance, false, xset, yset);
		addPorts(ports, t, slot, clearance, true, xset, yset);
		double[] xs = toArray(xset), ys = toArray(yset);
		int nx = xs.length, ny = ys.length;

		boolean[] hBlocked = new boolean[nx * ny], vBlocked = new boolean[nx * ny];
		for (int k = 0; k < boxes.length; k++)
			block(boxes[k], clearance, xs, ys, hBlocked, vBlocked);
		int[] hCost = new int[nx * ny], vCost = new int[nx * ny];
		int[] hCross = new int[nx * ny], vCross = new int[nx * ny];
		for (Iterator it = segments.iterator(); it.hasNext();) {
			double[] g = (double[]) it.next();
			if (g[1] == g[3])
				mark(g[1], Math.min(g[0], g[2]), Math.max(g[0], g[2]), ys, xs, hCost, vCross, ny, true);
			else if (g[0] == g[2])
				mark(g[0], Math.min(g[1], g[3]), Math.max(g[1], g[3]), xs, ys, vCost, hCross, ny, false);
		}

		int[] goalDir = new int[nx * ny];
		double[][] portAt = new double[nx * ny * 2][];
		double[] g = new double[nx * ny * 4];
		int[] parent = new int[nx * ny * 4];
		Arrays.fill(g, Double.POSITIVE_INFINITY);
		PriorityQueue open = new PriorityQueue(64, new Comparator() {
			public int compare(Object a, Object b) {
				return Double.compare(((double[]) a)[0], ((double[]) b)[0]);
			}
		});
		for (Iterator it = ports.iterator(); it.hasNext();) {
			double[] p = (double[]) it.next();
			if (!free(boxes, p[4] == 1 ? t : s, p, clearance))
				continue;
			int point = Arrays.binarySearch(xs, p[5]) * ny + Arrays.binarySearch(ys, p[6]);
			int side = (int) p[2];
			if (p[4] == 1) {
				goalDir[point] = (side + 2) % 4 + 1;
				portAt[point * 2 + 1] = p;
			} else if (p[3] < g[point * 4 + side]) {
				g[point * 4 + side] = p[3];
				parent[point * 4 + side] = -1;
				portAt[point * 2] = p;
				open.add(new double[] { p[3] + h(xs[point / ny], ys[point % ny], t), point * 4 + side });
			}
		}
		double bend = 2 * Math.max(minimumDistance, minimumDistanceToNode);
		while (!open.isEmpty()) {
			double[] top = (double[]) open.poll();
			int state = (int) top[1];
			int point = state / 4, d = state % 4, i = point / ny, j = point % ny;
			if (top[0] > g[state] + h(xs[i], ys[j], t))
				continue;
			if (goalDir[point] == d + 1 && (parent[state] != -1 || clearance > 0))
				return path(state, parent, xs, ys, ny, portAt);
			for (int turn = 0; turn < 3; turn++) {
				int nd = (d + (turn == 0 ? 0 : turn == 1 ? 1 : 3)) % 4;
				int ni = i + DX[nd], nj = j + DY[nd];
				if (ni < 0 || nj < 0 || ni >= nx || nj >= ny)
					continue;
				int seg = Math.min(i, ni) * ny + Math.min(j, nj);
				boolean horizontal = DY[nd] == 0;
				if (horizontal ? hBlocked[seg] : vBlocked[seg])
					continue;
				double len = horizontal ? Math.abs(xs[ni] - xs[i]) : Math.abs(ys[nj] - ys[j]);
				double cost = g[state] + len + (nd != d ? bend : 0)
						+ 3 * len * (horizontal ? hCost[seg] : vCost[seg])
						+ minimumDistance * (horizontal ? hCross[seg] : vCross[seg]);
				int next = (ni * ny + nj) * 4 + nd;
				if (cost < g[next]) {
					g[next] = cost;
					parent[next] = state;
					open.add(new double[] { cost + h(xs[ni], ys[nj], t), next });
				}
			}
		}
		return null;
	}

	private static void add(TreeSet set, double a, double b, double c, double d) {
		set.add(Double.valueOf(a));
		set.add(Double.valueOf(b));
		set.add(Double.valueOf(c));
		set.add(Double.valueOf(d));
	}

	private static double[] toArray(TreeSet set) {
		double[] values = new double[set.size()];
		int i = 0;
		for (Iterator it = set.iterator(); it.hasNext();)
			values[i++] = ((Double) it.next()).doubleValue();
		return values;
	}

	/**
	 * Ports sit on each side of box b: at its middle and every slot distance from it, keeping off
	 * the corners. Each is {x, y, side, cost, isTarget, x, y of the point the margin away}; side is
	 * also the outward direction.
	 */
	private static void addPorts(List ports, double[] b, double slot, double margin, boolean target,
			TreeSet xset, TreeSet yset) {
		double cx = Math.floor((b[0] + b[2]) / 2), cy = Math.floor((b[1] + b[3]) / 2);
		for (int side = 0; side < 4; side++) {
			boolean vertical = side == 0 || side == 2;
			double half = (vertical ? b[3] - b[1] : b[2] - b[0]) / 2 - slot / 2;
			for (int k = 0; k == 0 || k * slot <= half; k++) {
				for (int sign = 1; sign >= (k == 0 ? 1 : -1); sign -= 2) {
					double off = sign * k * slot;
					double x = vertical ? b[side == 0 ? 2 : 0] : cx + off;
					double y = vertical ? cy + off : b[side == 1 ? 3 : 1];
					double mx = x + DX[side] * margin, my = y + DY[side] * margin;
					xset.add(Double.valueOf(mx));
					yset.add(Double.valueOf(my));
					ports.add(new double[] { x, y, side, Math.abs(off) / 2, target ? 1 : 0, mx, my });
				}
			}
		}
	}

	/** Whether the way from port p out to the end of its margin keeps off the other boxes' margins. */
	private static boolean free(double[][] boxes, double[] own, double[] p, double margin) {
		for (int k = 0; k < boxes.length; k++) {
			double[] b = boxes[k];
			if (b != own && Math.max(p[0], p[5]) > b[0] - margin && Math.min(p[0], p[5]) < b[2] + margin
					&& Math.max(p[1], p[6]) > b[1] - margin && Math.min(p[1], p[6]) < b[3] + margin)
				return false;
		}
		return true;
	}

	/** Blocks every grid move whose midpoint lies in box b grown by grow (open when grown). */
	private static void block(double[] b, double grow, double[] xs, double[] ys, boolean[] hBlocked, boolean[] vBlocked) {
		double l = b[0] - grow, r = b[2] + grow, t = b[1] - grow, bo = b[3] + grow;
		int ny = ys.length;
		int i0 = Math.max(0, lower(xs, l) - 1), i1 = Math.min(xs.length - 1, lower(xs, r) + 1);
		int j0 = Math.max(0, lower(ys, t) - 1), j1 = Math.min(ny - 1, lower(ys, bo) + 1);
		for (int i = i0; i <= i1; i++) {
			for (int j = j0; j <= j1; j++) {
				if (inside(xs[i], l, r, grow) && j + 1 < ny && inside((ys[j] + ys[j + 1]) / 2, t, bo, grow))
					vBlocked[i * ny + j] = true;
				if (inside(ys[j], t, bo, grow) && i + 1 < xs.length && inside((xs[i] + xs[i + 1]) / 2, l, r, grow))
					hBlocked[i * ny + j] = true;
			}
		}
	}

	private static boolean inside(double v, double lo, double hi, double grow) {
		return grow > 0 ? v > lo && v < hi : v >= lo && v <= hi;
	}

	private static int lower(double[] values, double v) {
		int i = Arrays.binarySearch(values, v);
		return i >= 0 ? i : -i - 1;
	}

	/**
	 * Counts the segment at line coordinate c from lo to hi: as overlap on the moves along it, and
	 * as crossing on the moves across it. along holds the coordinates of the lines parallel to it.
	 */
	private static void mark(double c, double lo, double hi, double[] along, double[] across,
			int[] overlap, int[] cross, int ny, boolean horizontal) {
		int line = Arrays.binarySearch(along, c);
		int m = line >= 0 ? line : -line - 2;
		for (int k = 0; k < across.length; k++) {
			double mid = k + 1 < across.length ? (across[k] + across[k + 1]) / 2 : lo;
			if (line >= 0 && mid > lo && mid < hi)
				overlap[horizontal ? k * ny + line : line * ny + k] += 1;
			if (m >= 0 && m + 1 < along.length && across[k] > lo && across[k] < hi)
				cross[horizontal ? k * ny + m : m * ny + k] += 1;
		}
	}

	/** Manhattan distance from (x, y) to box b. */
	private static double h(double x, double y, double[] b) {
		return Math.max(0, Math.max(b[0] - x, x - b[2])) + Math.max(0, Math.max(b[1] - y, y - b[3]));
	}

	/** The points where the route starts, bends and ends: the ports and the bends between. */
	private static YPoint[] path(int state, int[] parent, double[] xs, double[] ys, int ny, double[][] portAt) {
		List points = new ArrayList();
		double[] port = portAt[state / 4 * 2 + 1];
		points.add(new YPoint(port[0], port[1]));
		points.add(0, point(state, xs, ys, ny));
		int last = state;
		for (int s = parent[state]; s != -1; s = parent[s]) {
			if (parent[s] == -1 || s % 4 != last % 4)
				points.add(0, point(s, xs, ys, ny));
			last = s;
		}
		port = portAt[last / 4 * 2];
		points.add(0, new YPoint(port[0], port[1]));
		List route = new ArrayList();
		for (Iterator it = points.iterator(); it.hasNext();) {
			YPoint p = (YPoint) it.next();
			int n = route.size();
			YPoint a = n > 1 ? (YPoint) route.get(n - 2) : null, b = n > 0 ? (YPoint) route.get(n - 1) : null;
			if (b != null && b.x == p.x && b.y == p.y)
				continue;
			if (a != null && (a.x == b.x && b.x == p.x || a.y == b.y && b.y == p.y))
				route.remove(n - 1);
			route.add(p);
		}
		return (YPoint[]) route.toArray(new YPoint[route.size()]);
	}

	private static YPoint point(int state, double[] xs, double[] ys, int ny) {
		return new YPoint(xs[state / 4 / ny], ys[state / 4 % ny]);
	}

	/** A straight or one-bend route between the boxes, for when the grid has none. */
	private static YPoint[] fallback(double[] s, double[] t) {
		double scx = (s[0] + s[2]) / 2, scy = (s[1] + s[3]) / 2, tcx = (t[0] + t[2]) / 2, tcy = (t[1] + t[3]) / 2;
		double lo = Math.max(s[0], t[0]), hi = Math.min(s[2], t[2]);
		if (lo <= hi && (s[3] <= t[1] || t[3] <= s[1])) {
			boolean down = s[3] <= t[1];
			return points((lo + hi) / 2, down ? s[3] : s[1], (lo + hi) / 2, down ? t[1] : t[3]);
		}
		double lo2 = Math.max(s[1], t[1]), hi2 = Math.min(s[3], t[3]);
		if (lo2 <= hi2 && (s[2] <= t[0] || t[2] <= s[0])) {
			boolean right = s[2] <= t[0];
			return points(right ? s[2] : s[0], (lo2 + hi2) / 2, right ? t[0] : t[2], (lo2 + hi2) / 2);
		}
		if (lo <= hi || lo2 <= hi2)
			return points(scx, scy, tcx, tcy);
		return new YPoint[] { new YPoint(scx, tcy > scy ? s[3] : s[1]), new YPoint(scx, tcy),
				new YPoint(tcx > scx ? t[0] : t[2], tcy) };
	}

	private static YPoint[] points(double x1, double y1, double x2, double y2) {
		return new YPoint[] { new YPoint(x1, y1), new YPoint(x2, y2) };
	}
}
