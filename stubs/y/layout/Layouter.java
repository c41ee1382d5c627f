// Small stand-in for the y.layout graph-layout library interface, written for this project.
package y.layout;

/** Computes a layout of a graph in place. */
public interface Layouter {
	/** Data provider key of the node flags that select nodes for a layouter. */
	Object SELECTED_NODES = "y.layout.Layouter.SELECTED_NODES";
	/** Data provider key of the edge flags that select edges for a layouter. */
	Object SELECTED_EDGES = "y.layout.Layouter.SELECTED_EDGES";

	void doLayout(DefaultLayoutGraph graph);
}
