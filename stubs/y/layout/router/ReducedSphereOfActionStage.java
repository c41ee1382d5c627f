// Small stand-in for the y.layout.router graph-layout library class, written for this project.
package y.layout.router;

import y.layout.DefaultLayoutGraph;
import y.layout.Layouter;

/** Runs a core router; the router itself keeps to the edges of its sphere of action. */
public class ReducedSphereOfActionStage implements Layouter {
	private final Layouter core;

	public ReducedSphereOfActionStage(Layouter core) {
		this.core = core;
	}

	public void doLayout(DefaultLayoutGraph graph) {
		core.doLayout(graph);
	}
}
