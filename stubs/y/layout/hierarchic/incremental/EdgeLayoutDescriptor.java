// Small stand-in for the y.layout.hierarchic.incremental graph-layout library class, written for this project.
package y.layout.hierarchic.incremental;

/** How the layered layout draws edges. */
public class EdgeLayoutDescriptor {
	private boolean orthogonallyRouted;
	private double minimumDistance = 10;

	public void setOrthogonallyRouted(boolean orthogonal) {
		orthogonallyRouted = orthogonal;
	}

	public boolean isOrthogonallyRouted() {
		return orthogonallyRouted;
	}

	public void setMinimumDistance(double distance) {
		minimumDistance = distance;
	}

	public double getMinimumDistance() {
		return minimumDistance;
	}
}
