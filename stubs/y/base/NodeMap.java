// Small stand-in for the y.base graph-layout library class, written for this project.
package y.base;

/** A data map keyed by nodes. */
public class NodeMap extends DataMap {
}
