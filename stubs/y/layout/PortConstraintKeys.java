// Small stand-in for the y.layout graph-layout library class, written for this project.
package y.layout;

/** Data provider keys for port constraints and edge groups. */
public class PortConstraintKeys {
	public static final Object TARGET_PORT_CONSTRAINT_KEY = "y.layout.PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY";
	public static final Object TARGET_GROUPID_KEY = "y.layout.PortConstraintKeys.TARGET_GROUPID_KEY";
}
