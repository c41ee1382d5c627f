// Small stand-in for the y.base graph-layout library class, written for this project.
package y.base;

import java.util.ArrayList;

/** A plain list, used for paths of points. */
public class YList extends ArrayList {
}
