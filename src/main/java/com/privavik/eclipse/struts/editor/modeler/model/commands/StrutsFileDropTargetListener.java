/*
 * Lets files be dropped onto the diagram. Each drag builds a StrutsFileRequest that carries the
 * drop location and, on drop, the first file's path, and the edit part under the cursor handles
 * that request.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * Class StrutsFileDropTargetListener.
 */
public class StrutsFileDropTargetListener extends AbstractTransferDropTargetListener {

    /**
     * Constructor for StrutsFileDropTargetListener.
     * @param viewer
     * @param xfer
     */
    public StrutsFileDropTargetListener(EditPartViewer viewer, Transfer xfer) {
        super(viewer, xfer);
    }
    
    /**
     * Constructor for StrutsFileDropTargetListener.
     * @param viewer
     */
    public StrutsFileDropTargetListener(EditPartViewer viewer) {
        // The default transfer is FileTransfer, whose data is an array of file paths.
        super(viewer, FileTransfer.getInstance());
    }

    /** Method createTargetRequest.
     * @return Request
     */
    protected Request createTargetRequest() {
        return new StrutsFileRequest();
    }

    /** Method getStrutsFileRequest.
     * @return StrutsFileRequest
     */
    protected StrutsFileRequest getStrutsFileRequest() {
        return (StrutsFileRequest) getTargetRequest();
    }

    /** Method updateTargetRequest.
     */
    protected void updateTargetRequest() {
        getStrutsFileRequest().setLocation(getDropLocation());
    }

    /** Method handleDragOver.
     */
    protected void handleDragOver()
    {
        // Forces a copy operation, so the drag source is not told to move or delete the dropped
        // file.
        getCurrentEvent().detail = DND.DROP_COPY;
        super.handleDragOver();
    }
    
    /** Method handleDrop.
     */
    public void handleDrop() {
        // Only the first of several dropped files is used; the path must be set before
        // super.handleDrop builds the command from this request.
        getStrutsFileRequest().setFilePath(((String[]) getCurrentEvent().data)[0]);
        super.handleDrop();
    }

}
