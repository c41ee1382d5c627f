package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.modeler.actions.ExportImageAction;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.BasicOpenWizardAction;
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

/**
 * Builds the diagram's right-click menu from the editor's action registry and adds a New submenu
 * of wizards each time it opens.
 */
public class StrutsContextMenuProvider extends ContextMenuProvider {

	public StrutsContextMenuProvider(EditPartViewer viewer,
			ActionRegistry registry, StrutsConfigEditor editor) {
		super(viewer);
		setActionRegistry(registry);
		this.editor = editor;
	}

	public void buildContextMenu(IMenuManager menu) {
		// Standard groups must exist first, because appendToGroup targets them by id.
		GEFActionConstants.addStandardActionGroups(menu);

		IAction action;

		action = getActionRegistry().getAction(ActionFactory.UNDO.getId());
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		action = getActionRegistry().getAction(ActionFactory.REDO.getId());
		menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		// Delete, Properties and Reroute appear only when enabled. Each must be registered under
		// this id, or isEnabled is called on null.
		action = actionRegistry.getAction(ActionFactory.DELETE.getId());
		if (action.isEnabled())
			menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

		action = actionRegistry.getAction("Properties");
		if (action.isEnabled())
			menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

		action = actionRegistry.getAction("Reroute");
		if (action.isEnabled())
			menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

		// Image export is not offered on Mac platforms.
		if (!Util.isMacPlatform()) {
			menu.add(new ExportImageAction(editor.getFlowModeler()));
		}		
		StrutsModuleRef modRef = editor.getModuleRef();
		// Without a module reference the menu assumes Struts 1 and shows every wizard.
		int strutsVersion = 1;
		if (modRef != null) {
			strutsVersion = modRef.getStrutsVersion();
		}

		// A named "additions" separator gives other contributions a place in this menu.
		menu.add(new Separator("additions"));//$NON-NLS-1$
		
		// Add the wizard submenu
		MenuManager nm = new MenuManager(Messages.SourceEditor_common_menu_new);
		menu.add(nm);
		// Each entry pairs a wizard number with an image key given as a numeric string. Both are
		// read by BasicOpenWizardAction and the plugin's image lookup.
		nm.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_FORMBEAN_WIZARD_TEXT,
				2, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(5))));
		nm.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_ACTION_WIZARD_TEXT,
				5, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(12))));
		nm.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_FORM_AND_ACTION_WIZARD_TEXT,
				8, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(12))));
		nm.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_FORWARD_WIZARD_TEXT,
				4, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(9))));
		// The exception, message resource and plug-in wizards are shown only for Struts version 1
		// modules.
		if(strutsVersion == 1){
			nm.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_EXCEPTION_WIZARD_TEXT,
				3, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(7))));
		}	
		if(strutsVersion == 1){
			nm.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_MSGRESOURCE_WIZARD_TEXT,
				6, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(15))));
		}
		nm.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_DATASOURCE_WIZARD_TEXT,
				1, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(3))));
		if(strutsVersion == 1){
			nm.add(new BasicOpenWizardAction(
				BasicOpenWizardAction.SUBMENU_PLUGIN_WIZARD_TEXT,
				7, StrutsPlugin.getDefault()
						.getImageDescriptor(String.valueOf(17))));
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
