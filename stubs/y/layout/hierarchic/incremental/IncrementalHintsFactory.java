// Small stand-in for the y.layout.hierarchic.incremental graph-layout library class, written for this project.
package y.layout.hierarchic.incremental;

/** Source of hints for incremental layered layout; this stand-in has none. */
public class IncrementalHintsFactory {
}
