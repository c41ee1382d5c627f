package com.privavik.eclipse.struts.editor.modeler.graph;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class StrutsSimpleConnectionRouter extends AbstractRouter{    
	int routeCount = 0;
    public void route(Connection conn) {
    	Point start, end;
    	PointList pl = new PointList();
    	start = getStartPoint(conn);
    	end = getEndPoint(conn);
    	conn.translateToRelative(start);
    	conn.translateToRelative(end);
        pl.addPoint(start);
        
        int pass;
        // Example with an even count: start (40,100) and end (200,300) give pass 65, with points
        // (40,100), (65,100), (65,300), (200,300).
        if (routeCount++ % 2 == 0) pass = start.x + 25;
        else pass = end.x - 25;
        pl.addPoint(pass, start.y);
        pl.addPoint(pass, end.y);
    	pl.addPoint(end);
    	conn.setPoints(pl);
    }
}
