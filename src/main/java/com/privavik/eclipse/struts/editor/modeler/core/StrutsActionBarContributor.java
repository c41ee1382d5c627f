/*
 * Supplies the diagram editor's toolbar, View menu and global action keys. buildActions registers
 * one retarget action per command. contributeToToolBar and contributeToMenu then look these up by
 * id with getAction, so every id used there must match one registered in buildActions. The active
 * editor supplies the handler that each retarget action runs. Undo, redo, refresh, zoom level,
 * alignment and match-size actions go on the toolbar, while zoom, grid, match-size and layout
 * actions go in a View menu.
 */
package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.action.RefreshFlowViewRetargetAction;
import com.privavik.eclipse.struts.editor.modeler.actions.OrthogonalLayoutAction;
import com.privavik.eclipse.struts.editor.modeler.actions.ToggleSnapToGridAction;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.AlignmentRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.MatchHeightRetargetAction;
import org.eclipse.gef.ui.actions.MatchWidthRetargetAction;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RetargetAction;

public class StrutsActionBarContributor extends ActionBarContributor {

	protected void buildActions() {
		addRetargetAction(new UndoRetargetAction());
		addRetargetAction(new RedoRetargetAction());
		// Six alignment actions, one per edge or centre line; the toolbar finds them through the
		// GEFActionConstants ALIGN_ ids.
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.LEFT));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.CENTER));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.RIGHT));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.TOP));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.MIDDLE));
		addRetargetAction(new AlignmentRetargetAction(PositionConstants.BOTTOM));
		addRetargetAction(new ZoomInRetargetAction());
		addRetargetAction(new ZoomOutRetargetAction());
		addRetargetAction(new MatchWidthRetargetAction());
		addRetargetAction(new MatchHeightRetargetAction());
		addRetargetAction(new RefreshFlowViewRetargetAction());
		// Grid visibility and snap-to-grid are check-box actions, so the menu shows their on/off
		// state.
		addRetargetAction(new RetargetAction(
				GEFActionConstants.TOGGLE_GRID_VISIBILITY,
				GEFMessages.ToggleGrid_Label, IAction.AS_CHECK_BOX));
		// This literal id is repeated in contributeToMenu; both must change together.
		addRetargetAction(new RetargetAction("com.privavik.eclipse.struts.snap_to_grid",
				ToggleSnapToGridAction.SNAPTOGRID, IAction.AS_CHECK_BOX));

		// The layout constant serves as both id and label.
		addRetargetAction(new RetargetAction(OrthogonalLayoutAction.ORTHOGONAL_LAYOUT, 
				OrthogonalLayoutAction.ORTHOGONAL_LAYOUT, IAction.AS_UNSPECIFIED));
	}

	public void contributeToToolBar(IToolBarManager toolBarManager) {
		toolBarManager.add(getAction(ActionFactory.UNDO.getId()));
		toolBarManager.add(getAction(ActionFactory.REDO.getId()));
		// Looked up by literal id, so this must equal the id that RefreshFlowViewRetargetAction
		// registers under.
		toolBarManager.add(getAction("refreshFlowView"));
		
		// The three fit modes named by ZoomManager are handed to the combo as its starting
		// strings.
		String[] zoomLevels = new String[] { ZoomManager.FIT_ALL,
				ZoomManager.FIT_HEIGHT, ZoomManager.FIT_WIDTH };
		toolBarManager.add(new ZoomComboContributionItem(getPage(), zoomLevels));
		// Separators split the toolbar into groups: history and zoom, horizontal alignment,
		// vertical alignment, then size matching.
		toolBarManager.add(new Separator());

		toolBarManager.add(getAction(GEFActionConstants.ALIGN_LEFT));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_CENTER));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_RIGHT));
		toolBarManager.add(new Separator());
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_TOP));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_MIDDLE));
		toolBarManager.add(getAction(GEFActionConstants.ALIGN_BOTTOM));
		toolBarManager.add(new Separator());
		toolBarManager.add(getAction(GEFActionConstants.MATCH_WIDTH));
		toolBarManager.add(getAction(GEFActionConstants.MATCH_HEIGHT));
	}

	/**
	 * Global action keys let the workbench's Select All, Print and Delete commands reach the
	 * active diagram editor's handlers.
	 */
	protected void declareGlobalActionKeys() {
		addGlobalActionKey(ActionFactory.SELECT_ALL.getId());
		addGlobalActionKey(ActionFactory.PRINT.getId());
		addGlobalActionKey(ActionFactory.DELETE.getId());
	}

    public void contributeToMenu(IMenuManager menuMgr) {
        // The inherited menu contributions are kept; the View menu is added beside them.
        super.contributeToMenu(menuMgr);
        MenuManager viewMenu = new MenuManager(Messages.StrutsActionBarContributor_menu_view);
        viewMenu.add(getAction(GEFActionConstants.ZOOM_IN));
        viewMenu.add(getAction(GEFActionConstants.ZOOM_OUT));
        viewMenu.add(getAction(GEFActionConstants.TOGGLE_GRID_VISIBILITY));
        viewMenu.add(getAction("com.privavik.eclipse.struts.snap_to_grid"));
        viewMenu.add(new Separator());
        viewMenu.add(getAction(GEFActionConstants.MATCH_WIDTH));
        viewMenu.add(getAction(GEFActionConstants.MATCH_HEIGHT));
        viewMenu.add(new Separator());
        viewMenu.add(getAction(OrthogonalLayoutAction.ORTHOGONAL_LAYOUT));
        // Placed right after the menu item with id "edit", that is, the Edit menu if the manager
        // holds one under that id.
        menuMgr.insertAfter("edit", viewMenu);
    }
}
