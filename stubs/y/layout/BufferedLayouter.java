// Small stand-in for the y.layout graph-layout library class, written for this project.
package y.layout;

/** Runs a core layouter on a graph. */
public class BufferedLayouter implements Layouter {
	private final Layouter core;

	public BufferedLayouter(Layouter core) {
		this.core = core;
	}

	public void doLayout(DefaultLayoutGraph graph) {
		core.doLayout(graph);
	}
}
