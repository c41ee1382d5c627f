/*
 * Drag tracker for creating and moving connection bendpoints that, while active, snaps the dragged
 * location through the diagram's SnapToHelper. activate looks the helper up once, through the
 * diagram edit part that parents the connection's target, and deactivate drops it.
 * updateSourceRequest consults the helper on each update of the bendpoint request, and uses the
 * raw mouse location when no helper exists or Alt is held.
 */
package com.privavik.eclipse.struts.editor.modeler.ui;

import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.requests.BendpointRequest;
import org.eclipse.gef.tools.ConnectionBendpointTracker;

/**
 * This is an advanced version of the ConnectionBendpointTracker, providing Snap to Grid
 * capabilities when possible.
 */

public class ConnectionGridSnapBendpointTracker
    extends ConnectionBendpointTracker {

    private SnapToHelper snapToHelper;

    public ConnectionGridSnapBendpointTracker(ConnectionEditPart cep, int index) {
        super(cep, index);
    }

    /**
     * @see org.eclipse.gef.tools.AbstractTool#activate()
     */
    public void activate() {
    	super.activate();
    	// The diagram is reached as the parent of the connection's target part, so that parent
    	// must be a StrutsConfigDiagramEditPart or the cast fails.
    	if (getConnectionEditPart() != null) {
    		StrutsConfigDiagramEditPart diagram = 
    			(StrutsConfigDiagramEditPart) getConnectionEditPart().getTarget().getParent();
    		if (diagram != null) {
    		    // Stays null when the diagram offers no SnapToHelper adapter, and
    		    // updateSourceRequest then passes locations through unsnapped.
    		    snapToHelper = (SnapToHelper) diagram.getAdapter(SnapToHelper.class);
    		}
    	}
    }    
    
    /**
     * @see org.eclipse.gef.tools.AbstractTool#deactivate()
     */
    public void deactivate() {
    	// Cleared so that the next activation looks the helper up again for whatever connection is
    	// being dragged then.
    	snapToHelper = null;
    	super.deactivate();
    }
    
    /**
	 * When the Alt modifier is not pressed and the diagram provides a
	 * SnapToHelper, the bendpoint location is snapped.
	 * 
	 * @see org.eclipse.gef.tools.AbstractTracker#updateSourceRequest()
	 */
    protected void updateSourceRequest() {
        BendpointRequest request = (BendpointRequest) getSourceRequest();

        Point loc;

        if (!getCurrentInput().isAltKeyDown() && snapToHelper != null) {
        	// pp receives the snapped result from snapPoint, while originalLoc carries the
        	// unmodified input; snapping is requested in both directions.
        	PrecisionPoint pp = new PrecisionPoint(getLocation());
        	PrecisionPoint originalLoc = new PrecisionPoint(getLocation());
            snapToHelper.snapPoint(request,
                                   PositionConstants.HORIZONTAL |
                                   PositionConstants.VERTICAL,
                                   originalLoc,
                                   pp);
            loc = new Point(pp.x, pp.y);
        }
        else {
            loc = getLocation();
        }
        request.setLocation(loc);
    }
}
