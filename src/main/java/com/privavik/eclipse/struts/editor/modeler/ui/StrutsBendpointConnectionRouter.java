/*
 * Connection router for transition figures that ends the line on the source and target anchors and
 * passes through the bendpoints stored as the connection's constraint. Each anchor is aimed at a
 * reference point: the nearest bendpoint on its side or, without bendpoints, the midpoint between
 * the first and last points of the transition's edge path in the model's graph. The resulting list
 * is the source anchor point, then every bendpoint in order, then the target anchor point.
 */
package com.privavik.eclipse.struts.editor.modeler.ui;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsTransitionEditPart;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

import y.geom.YPoint;
import y.geom.YPointPath;

public class StrutsBendpointConnectionRouter extends BendpointConnectionRouter {

    /**
     * Scratch point reused for both anchor locations; addPoint copies its coordinates into the
     * list, so reusing it leaves the earlier entries unchanged.
     */
    private static final PrecisionPoint A_POINT = new PrecisionPoint();

    private StrutsTransitionEditPart transitionPart;

    public StrutsBendpointConnectionRouter(
			StrutsTransitionEditPart transitionPart) {
		this.transitionPart = transitionPart;
	}

    public void route(Connection conn) {
        PointList points = conn.getPoints();
        points.removeAllPoints();

        List bendPoints = (List)getConstraint(conn);
        if (bendPoints == null) {
            bendPoints = Collections.EMPTY_LIST;
        }

        // The source and target anchors are located towards the first and
        // last bendpoints. Without bendpoints, both anchors are located
        // towards the midpoint of the edge's path in the layout graph.

        Point firstPoint = null;
        Point lastPoint = null;

        if (bendPoints.isEmpty()) {
            StrutsTransition transition = (StrutsTransition)transitionPart.getModel();
    	      YPointPath path = transition.getSource().getConfigDiagram().graph.getPath(transition.edge);
    	      YPoint midPoint = YPoint.midPoint(path.getFirst(), path.getLast());
    	      firstPoint = new Point(midPoint.x, midPoint.y);
            // Anchors take their reference point in absolute coordinates, so the midpoint and
            // bendpoint locations are converted first, on copies, which leaves the stored
            // bendpoints untouched.
            conn.translateToAbsolute(firstPoint);
            lastPoint = firstPoint;
        }
        else {
            firstPoint = new Point(((Bendpoint)bendPoints.get(0)).getLocation());
            conn.translateToAbsolute(firstPoint);
            lastPoint = new Point(((Bendpoint)bendPoints.get(bendPoints.size() - 1)).getLocation());
            conn.translateToAbsolute(lastPoint);
        }

        A_POINT.setLocation(conn.getSourceAnchor().getLocation(firstPoint));
        // The anchor returns an absolute location, which is converted back to the connection's
        // relative coordinates before it is added.
        conn.translateToRelative(A_POINT);
        points.addPoint(A_POINT);

        // Bendpoints are added as stored, already relative; n bendpoints give n + 2 points, and
        // none give exactly two.
        for (int i = 0; i < bendPoints.size(); i++) {
            points.addPoint(((Bendpoint)bendPoints.get(i)).getLocation());
        }

        A_POINT.setLocation(conn.getTargetAnchor().getLocation(lastPoint));
        conn.translateToRelative(A_POINT);
        points.addPoint(A_POINT);

        conn.setPoints(points);
    }
}
