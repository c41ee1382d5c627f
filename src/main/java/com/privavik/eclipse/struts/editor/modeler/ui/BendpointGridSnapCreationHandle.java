package com.privavik.eclipse.struts.editor.modeler.ui;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.handles.BendpointCreationHandle;

/**
 * This class provides Snap to Grid functionality for creating bendpoints.
 */
public class BendpointGridSnapCreationHandle
    extends BendpointCreationHandle {

    /**
     * Creates a <code>BendpointCreationHandle</code> attached to the given
     * owner ConnectionEditPart, with the given <code>index</code>. The Handle
     * is used to create a new bendpoint at the given <code>index</code>.
     *
     * @param connEP the connection being manipulated
     * @param index the index at which the new point will be added (i.e. for
     * <code>addPoint(Point,int)</code>
     * @param dist the minimum distance required for bendpoint creation to be
     * initiated
     */
    public BendpointGridSnapCreationHandle(ConnectionEditPart connEP,
                                           int index,
                                           int dist) {
        super(connEP, index, dist);
    }

    /**
     * Returns the appropriate drag tracker (as a ConnectionBendpointTracker)
     * for bendpoint creation
     *
     * @return Drag tracker for this handle
     */
    protected DragTracker createDragTracker() {
        // Swaps in the grid-snapping tracker for the default one, so a new bendpoint lands on the
        // diagram's snap location unless Alt is held.
        ConnectionGridSnapBendpointTracker tracker = new ConnectionGridSnapBendpointTracker(
            (ConnectionEditPart)getOwner(), getIndex());
        // The request type decides whether the tracker inserts or moves a bendpoint; this handle
        // always inserts a new one at its index.
        tracker.setType(RequestConstants.REQ_CREATE_BENDPOINT);
        tracker.setDefaultCursor(getCursor());
        return tracker;
    }
}
