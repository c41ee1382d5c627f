/*
 * Builds the right-click menu of the Struts flow diagram from the editor's action registry and
 * from wizard actions made on the spot. GEF calls buildContextMenu each time the menu is about to
 * show. Which entries appear therefore follows the actions enabled for the current selection and
 * the module's Struts version. The registry and the editor are given once in the constructor and
 * held in the two fields at the end of the class.
 */
package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.actions.ExportImageAction;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.BasicOpenWizardAction;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

public class StrutsContextMenuProvider extends ContextMenuProvider {

	public StrutsContextMenuProvider(EditPartViewer viewer,
			ActionRegistry registry, StrutsConfigEditor editor) {
		super(viewer);
		setActionRegistry(registry);
		// Kept for the flow modeler and module reference used while building the menu.
		this.editor = editor;
	}

	public void buildContextMenu(IMenuManager menu) {
		// Creates the standard GEF groups first, since the undo and edit entries are appended to
		// them by name.
		GEFActionConstants.addStandardActionGroups(menu);

		IAction action;

		// Undo and redo are added even when disabled, so they show greyed out.
		action = getActionRegistry().getAction(ActionFactory.UNDO.getId());
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		action = getActionRegistry().getAction(ActionFactory.REDO.getId());
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		// The registry must hold actions under the DELETE, "Properties" and "Reroute" ids, since
		// each is asked isEnabled with no null check; disabled ones are left out.
		action = actionRegistry.getAction(ActionFactory.DELETE.getId());
		if (action.isEnabled())
			menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		action = actionRegistry.getAction("Properties");
		if (action.isEnabled())
			menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

		action = actionRegistry.getAction("Reroute");
		if (action.isEnabled())
			menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

		if (!Util.isMacPlatform()) {
			// Image export is not offered on the Mac platform.
			menu.add(new ExportImageAction(editor.getFlowModeler()));
		}		
		StrutsModuleRef modRef = editor.getModuleRef();
		// Without a module reference the version defaults to 1, which shows the full wizard list.
		int strutsVersion = 1;
		if (modRef != null) {
			strutsVersion = modRef.getStrutsVersion();
		}

		// Named "additions" so other contributions can be placed here by that group id.
		menu.add(new Separator("additions"));//$NON-NLS-1$
		
		// Add the wizard submenu
		MenuManager newMenu = new MenuManager(Messages.SourceEditor_common_menu_new);
		menu.add(newMenu);
		// Each entry pairs a wizard type with the image of the element it creates; the plugin's
		// images are registered under the element's tag type as a string.
		newMenu.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_FORMBEAN_WIZARD_TEXT,
				BasicOpenWizardAction.FORMBEAN_WIZARD, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(StrutsModelElement.FORM_BEAN_TAG))));
		newMenu.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_ACTION_WIZARD_TEXT,
				BasicOpenWizardAction.ACTION_WIZARD, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(StrutsModelElement.ACTION_TAG))));
		// The form-and-action wizard reuses the action image.
		newMenu.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_FORM_AND_ACTION_WIZARD_TEXT,
				BasicOpenWizardAction.FORM_AND_ACTION_WIZARD, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(StrutsModelElement.ACTION_TAG))));
		newMenu.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_FORWARD_WIZARD_TEXT,
				BasicOpenWizardAction.FORWARD_WIZARD, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(StrutsModelElement.FORWARD_TAG))));
		// Exception, message-resources and plug-in wizards are offered only for Struts version 1;
		// the form bean, action, form-and-action, forward and data source wizards appear for every
		// version.
		if(strutsVersion == 1){
			newMenu.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_EXCEPTION_WIZARD_TEXT,
				BasicOpenWizardAction.EXCEPTION_WIZARD, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(StrutsModelElement.EXCEPTION_TAG))));
		}	
		if(strutsVersion == 1){
			newMenu.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_MSGRESOURCE_WIZARD_TEXT,
				BasicOpenWizardAction.MSGRESOURCE_WIZARD, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(StrutsModelElement.MESSAGE_RESOURCES_TAG))));
		}
		newMenu.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_DATASOURCE_WIZARD_TEXT,
				BasicOpenWizardAction.DATASOURCE_WIZARD, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(StrutsModelElement.DATA_SOURCE_TAG))));
		if(strutsVersion == 1){
			newMenu.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_PLUGIN_WIZARD_TEXT,
				BasicOpenWizardAction.PLUGIN_WIZARD, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(StrutsModelElement.PLUG_IN_TAG))));
		}
	}

	private void setActionRegistry(ActionRegistry actionRegistry) {
		this.actionRegistry = actionRegistry;
	}

	private ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	private ActionRegistry actionRegistry;
	private StrutsConfigEditor editor;
}
