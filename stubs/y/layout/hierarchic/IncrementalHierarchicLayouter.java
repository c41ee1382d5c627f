// Small stand-in for the y.layout.hierarchic graph-layout library class, written for this project.
package y.layout.hierarchic;

import y.layout.hierarchic.incremental.EdgeLayoutDescriptor;
import y.layout.hierarchic.incremental.IncrementalHintsFactory;
import y.layout.hierarchic.incremental.NodeLayoutDescriptor;

/** The layered layout, set up through layout descriptors. */
public class IncrementalHierarchicLayouter extends HierarchicLayouter {
	private byte layoutMode;

	public void setEdgeLayoutDescriptor(EdgeLayoutDescriptor descriptor) {
		setMinimalEdgeDistance(descriptor.getMinimumDistance());
		setRoutingStyle(descriptor.isOrthogonallyRouted() ? ROUTE_ORTHOGONAL : ROUTE_POLYLINE);
	}

	public void setNodeLayoutDescriptor(NodeLayoutDescriptor descriptor) {
		setMinimalNodeDistance(descriptor.getMinimumDistance());
	}

	public void setMinimumLayerDistance(double distance) {
		setMinimalLayerDistance(distance);
	}

	public void setLayoutMode(byte mode) {
		layoutMode = mode;
	}

	public IncrementalHintsFactory createIncrementalHintsFactory() {
		return new IncrementalHintsFactory();
	}
}
