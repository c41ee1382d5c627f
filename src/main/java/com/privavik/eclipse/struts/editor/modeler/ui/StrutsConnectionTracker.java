/*
 * Extends GEF click selection so that picking a Struts transition's connection also selects the
 * edit parts of its source and target, found by looking both model objects up in the viewer's
 * edit-part registry.
 */
package com.privavik.eclipse.struts.editor.modeler.ui;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;

import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.tools.SelectEditPartTracker;

/**
 * Selects every object that is related to the connection.
 */
public class StrutsConnectionTracker extends SelectEditPartTracker {
    private StrutsTransition trans;

    public StrutsConnectionTracker(EditPart owner, StrutsTransition trans) {
        super(owner);
        this.trans = trans;
    }

    protected void performSelection() {
        super.performSelection();

        EditPartViewer viewer = getCurrentViewer();
        Map map = viewer.getEditPartRegistry();
        viewer.appendSelection((EditPart) map.get(trans.getSource()));
        viewer.appendSelection((EditPart) map.get(trans.getTarget()));
        // Appending the connection again, last, makes it the primary selection, since GEF treats
        // the most recently appended part as primary.
        viewer.appendSelection(getSourceEditPart());
    }// performSelection
}// StrutsConnectionTracker
