package com.privavik.eclipse.struts.editor.modeler.ui;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.handles.BendpointMoveHandle;

/**
 * This class provides Snap to Grid functionality for moving bendpoints.
 */

public class BendpointGridSnapMoveHandle extends BendpointMoveHandle {

    public BendpointGridSnapMoveHandle(ConnectionEditPart owner, int index, int dist) {
        super(owner, index, dist);
    }

    /**
     * Returns a ConnectionBendpointTracker where the type is 'move bendpoint'.
     * Also sets the cursor of this tracker to the owner's cursor.
     *
     * @return DragTracker for this handle
     */
    protected DragTracker createDragTracker() {
    	// Same snapping tracker as the creation handle; only the request type differs, so the
    	// existing bendpoint at this index is moved rather than a new one inserted.
    	ConnectionGridSnapBendpointTracker tracker = new ConnectionGridSnapBendpointTracker(
              (ConnectionEditPart)getOwner(), getIndex());
	    tracker.setType(RequestConstants.REQ_MOVE_BENDPOINT);
	    tracker.setDefaultCursor(getCursor());
	    return tracker;
    }

}
