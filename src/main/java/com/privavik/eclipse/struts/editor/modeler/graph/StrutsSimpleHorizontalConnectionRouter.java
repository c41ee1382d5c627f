package com.privavik.eclipse.struts.editor.modeler.graph;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class StrutsSimpleHorizontalConnectionRouter extends AbstractRouter{    
	int routeCount = 0;
    public void route(Connection conn) {
    	Point start, end;
    	PointList pl = new PointList();
    	start = getStartPoint(conn);
    	end = getEndPoint(conn);
    	// The end points are converted to the connection's own coordinates before they are added,
    	// because setPoints takes points in those coordinates.
    	conn.translateToRelative(start);
    	conn.translateToRelative(end);
        pl.addPoint(start);
        
        int pass;
        // With routeCount even: start (40,100) to end (200,300) gives pass 125, points (40,100),
        // (40,125), (200,125), (200,300).
        if (routeCount++ % 2 == 0) pass = start.y + 25;
        else pass = end.y - 25;
        pl.addPoint(start.x, pass);
        pl.addPoint(end.x, pass);
    	pl.addPoint(end);
    	conn.setPoints(pl);
    }
}
