/*
 * Maps each diagram model object to the edit part that shows it. The diagram itself, transitions,
 * activity nodes, labels and details each get their own part class, and the model is attached
 * before the part is returned to GEF.
 */
package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsDetails;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsLabel;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsDetailsEditPart;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsLabelEditPart;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsResizableNodeEditPart;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsTransitionEditPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class StrutsPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part = null;

		// The first matching instanceof test wins, so if one model class extends another, the
		// subclass must be tested before it.
		if (model instanceof StrutsConfigDiagram) {
			part = new StrutsConfigDiagramEditPart();
		} else if (model instanceof StrutsTransition) {
			part = new StrutsTransitionEditPart();
		} else if (model instanceof StrutsActivity) {
			part = new StrutsResizableNodeEditPart();
		} else if (model instanceof StrutsLabel) {
			part = new StrutsLabelEditPart();
		} else if (model instanceof StrutsDetails) {
			part = new StrutsDetailsEditPart();
		}

		part.setModel(model);
		return part;
	}

}
