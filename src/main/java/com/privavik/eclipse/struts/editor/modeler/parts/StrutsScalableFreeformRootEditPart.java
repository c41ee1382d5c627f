package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;

import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;

/**
 * Root edit part of the flow diagram; its grid is drawn in the colour of the modeler preferences.
 */
public class StrutsScalableFreeformRootEditPart extends ScalableFreeformRootEditPart {
	public StrutsGridLayer gridLayer;

	/** A grid layer drawn in StrutsConstants.GRID_COLOR. */
	public static class StrutsGridLayer extends GridLayer {
		public void updateGridColor() {
			setForegroundColor(StrutsConstants.GRID_COLOR);
		}
	}

	protected GridLayer createGridLayer() {
		gridLayer = new StrutsGridLayer();
		gridLayer.updateGridColor();
		return gridLayer;
	}
}
