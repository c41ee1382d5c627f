/*
 * Connection locator that places its figure at the second point of the connection's point list, so
 * the list needs at least two points. On a two-point connection, that point is the target end.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class StrutsConnectionLocator extends ConnectionLocator {

	public StrutsConnectionLocator(Connection connection) {
		super(connection);
	}

	protected Point getLocation(PointList points) {
		return points.getPoint(1);
	}

}
