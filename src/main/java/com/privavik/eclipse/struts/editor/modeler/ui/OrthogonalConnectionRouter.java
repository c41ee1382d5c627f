/*
 * Connection router that draws a connection as a polyline through its bendpoints alone, without
 * computing anchor points at either end. The bendpoints come from the router's constraint for the
 * connection; with none, a fixed two-point line is emitted, so the connection always has a start
 * and an end.
 */
package com.privavik.eclipse.struts.editor.modeler.ui;

import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Router that places the connection points exactly on the Bendpoints of the
 * connection's constraint, without adding anchor points.
 */
public class OrthogonalConnectionRouter
		extends BendpointConnectionRouter {

    private StrutsConfigDiagramEditPart diagramPart;

    public OrthogonalConnectionRouter(
			StrutsConfigDiagramEditPart diagramPart) {

		this.diagramPart = diagramPart;
	}

    public void route(Connection conn) {
        PointList points = conn.getPoints();
        // The connection's own point list is reused, so it is emptied before the new route is
        // added.
        points.removeAllPoints();

        // A missing constraint counts as an empty bendpoint list.
        List bendPoints = (List)getConstraint(conn);
        if (bendPoints == null) {
            bendPoints = Collections.EMPTY_LIST;
        }

        for (int i = 0; i < bendPoints.size(); i++) {
            points.addPoint(((Bendpoint)bendPoints.get(i)).getLocation());
        }

        if (points.size() == 0) { // Add placeholder points when there are no bendpoints
            points.addPoint(new Point(0, 0));
            points.addPoint(new Point(0, 10));
        }

        conn.setPoints(points);
    }
}
