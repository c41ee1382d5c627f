// Small stand-in for the y.layout.hierarchic.incremental graph-layout library class, written for this project.
package y.layout.hierarchic.incremental;

/** How the layered layout spaces nodes. */
public class NodeLayoutDescriptor {
	private double minimumDistance = 20;

	public void setMinimumDistance(double distance) {
		minimumDistance = distance;
	}

	public double getMinimumDistance() {
		return minimumDistance;
	}
}
