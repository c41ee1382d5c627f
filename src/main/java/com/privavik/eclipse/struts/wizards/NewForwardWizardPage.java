/*
 * Builds and validates the forward wizard's form: a project module chooser, a global or
 * local-action scope choice with an action path field, the name and path, a module combo above
 * Struts version 1, and redirect and context-relative checkboxes. The constructors only configure
 * the dialog fields. createControl lays them out in three columns, preselects the scope and, in
 * edit mode, finally copies the forward into them. typePageDialogFieldChanged recomputes every
 * status and checks for duplicate names, and the wizard's perform reads the scope back.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.dialogs.ActionSelectionDialog;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.text.MessageFormat;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page for creating or editing an action forward.
 */

public class NewForwardWizardPage extends NewEasyStrutsWizardPage {

	protected static String PAGE_NAME = "forward";
	
	protected ForwardConfig forwardConfig;
	
	/**
	 * Set by the create constructor or taken from the edited forward's parent action; when
	 * present, its path preselects the local scope.
	 */
	protected ActionConfig actionConfig;
	
    protected boolean isModelerContext = false;
    
    protected String fixedPath;

	/**
	 * Radio group with index 0 for a global forward and index 1 for a local action forward. It is
	 * created in createScopeControls, so it is null until createControl has run.
	 */
	protected SelectionButtonDialogFieldGroup scopeSelect;
	/**
	 * Holds the action path of a local forward; the wizard reads it in perform.
	 */
	protected StringButtonDialogField scope = new StringButtonDialogField(
			adapter);
	
	protected StringDialogField name;
	
	protected StringButtonDialogField path;
	
	protected ComboDialogField module;
	
	protected SelectionButtonDialogFieldGroup att;
	
	// status
	protected IStatus scopeStatus;
	
	protected IStatus nameStatus;
	
	protected IStatus pathStatus;
	
	protected IStatus moduleStatus;
	
	
	public NewForwardWizardPage(ForwardConfig fc, boolean isModelerContext) {
		this();
		this.forwardConfig = fc;
		this.isModelerContext = isModelerContext;
	}    

    public NewForwardWizardPage(ActionConfig ac, String fixedPath, boolean isModelerContext) {
		this();
        this.actionConfig = ac;
        this.fixedPath = fixedPath;
        this.isModelerContext = isModelerContext;
    }
    
	/**
	 * Configures labels and listeners on the dialog fields without creating widgets. Every status
	 * starts as a new StatusInfo, so doStatusUpdate never meets a null before the first change.
	 */
	public NewForwardWizardPage() {
		super(PAGE_NAME);

		scope.setDialogFieldListener(adapter);
		scope.setLabelText(Messages.NewForwardWizardPage_label_action_path); 
		scope.setButtonLabel(Messages.common_button_browse);

		this.name = new StringDialogField();
		name.setDialogFieldListener(adapter);
		name.setLabelText(Messages.common_label_name);  
		
		this.path = new StringButtonDialogField(adapter);
		path.setDialogFieldListener(adapter);
		path.setLabelText(Messages.common_label_path); 
		path.setButtonLabel(Messages.common_button_browse);
		
		this.module = new ComboDialogField(SWT.NONE);
		module.setDialogFieldListener(adapter);
		module.setLabelText("Module:");
		
		this.projectModuleNameStatus = new StatusInfo();
		this.scopeStatus = new StatusInfo();
		this.nameStatus = new StatusInfo();
		this.pathStatus = new StatusInfo();
		this.moduleStatus = new StatusInfo();
	}
	
	/**
	 * Must run after createControl has built att and scopeSelect, which it writes to. Both scope
	 * radios are disabled, so editing cannot switch scope, and the path and scope text stay locked
	 * in modeler context.
	 */
	protected void initFromForwardConfig(ForwardConfig fc) {
        ActionConfig ac = fc.getParent();
        
        if (ac != null)
            this.actionConfig = ac;
        
		this.name.setTextWithoutUpdate(fc.getName());
		this.path.setTextWithoutUpdate(Util.trimString(fc.getPath()));
		this.path.setEnabled(!isModelerContext());
        
		this.module.setTextWithoutUpdate(Util.trimString(fc.getModule()));
		this.att.setSelection(0, fc.getRedirect());		
		this.att.setSelection(1, fc.getContextRelative());
		
		this.scopeSelect.setSelection(0, ac == null);
		this.scopeSelect.setSelection(1, ac != null);
		
        this.scopeSelect.enableSelectionButton(0, false);
        this.scopeSelect.enableSelectionButton(1, false);
        
        this.scope.setEnabled(ac != null && !isModelerContext());
        String apathFromConfig = hasActionConfig() ? getActionConfig().getPath() : null;
        this.scope.setTextWithoutUpdate(Util.isNullOrEmpty(apathFromConfig) ? "" : apathFromConfig); 
	}
		
	private void doStatusUpdate() {
		// status of all used components
		IStatus[] status= new IStatus[] {
				projectModuleNameStatus,
				scopeStatus,
				pathStatus,
				nameStatus,
				moduleStatus
		};

		// the most severe status will be displayed and the OK button
		// enabled/disabled.
		updateStatus(status);
	}	
	
	/**
	 * The scope row fills the three grid columns with one label cell plus a radio group spanning
	 * two, and the action path field follows on its own row. Global is selected and the path field
	 * is disabled by default.
	 */
	protected void createScopeControls(Composite composite, int nColumns) {		
		String[] buttonLabels = new String[] {
				Messages.NewForwardWizardPage_button_global_forward, Messages.NewForwardWizardPage_button_local_action_forward 
		};

		
		this.scopeSelect = new SelectionButtonDialogFieldGroup(SWT.RADIO,
				buttonLabels, 3);
		scopeSelect.setDialogFieldListener(adapter);
		scopeSelect.setLabelText(Messages.NewForwardWizardPage_label_forward_scope);
		scopeSelect.setSelection(0, true);
		LayoutUtil.setHorizontalSpan(scopeSelect.getLabelControl(composite), 1);

		Control control = scopeSelect.getSelectionButtonsGroup(composite);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = 2;
		control.setLayoutData(gd);

		this.scope.doFillIntoGrid(composite, nColumns);  
		LayoutUtil.setWidthHint(scope.getTextControl(null),
				this.getMaxFieldWidth(30)); 
		LayoutUtil.setHorizontalGrabbing(scope.getTextControl(null));
		
		this.scope.setEnabled(false);
	}

	protected void createNameControls(Composite composite, int nColumns) {
		this.name.doFillIntoGrid(composite, nColumns-1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(name.getTextControl(null),
				this.getMaxFieldWidth()); 
	}
	
	/**
	 * Disables the path field only when there is both a fixed path and a modeler context, but any
	 * fixed path then overrides this. For example, a fixedPath of "/a.jsp" outside the modeler is
	 * first enabled, then filled and made read-only.
	 */
	protected void createPathControls(Composite composite, int nColumns) {
		this.path.setEnabled(!hasFixedPath() || !isModelerContext());
		this.path.doFillIntoGrid(composite, nColumns); 
		LayoutUtil.setWidthHint(path.getTextControl(null),
				this.getMaxFieldWidth());
		
		if(hasFixedPath()) {
			path.setTextWithoutUpdate(getFixedPath());
			path.setEnabled(false);
		}
	}
	
	/**
	 * Uses the same enable rule as the path field, and lists the web project's non-default modules
	 * with a leading slash.
	 */
	protected void createModuleControls(Composite composite, int nColumns) {
		this.module.setEnabled(!hasFixedPath() || !isModelerContext());
		
		module.doFillIntoGrid(composite, nColumns-1);
		LayoutUtil.setWidthHint(module.getComboControl(null),
				this.getMaxFieldWidth());
		DialogField.createEmptySpace(composite);
		
		StrutsModuleRef[] refs = StrutsProjectRegistry.getSingleton()
		.getModuleRefs(getWebProject(), true);
		
		// Sized on the basis that exactly one entry named DEFAULT_MODULE_NAME is skipped: refs for
		// the default, admin and shop modules give {"/admin", "/shop"}. The items are only set
		// when at least one other module exists.
		String[] modules = new String[refs.length - 1];
		int idx = 0;
		
		for (int i = 0; i < refs.length; i++) {
			String mName = refs[i].moduleName; 
			
			if (!StrutsProjectRegistry.DEFAULT_MODULE_NAME.equals(mName)) {
			    modules[idx++] = new StringBuffer("/").append(mName).toString();
			}
		}
		
		if (modules.length > 0) {
			module.setItems(modules);
		}
	}
	
	/**
	 * Version 0 shows only redirect; later versions add context-relative, whose label gets the
	 * deprecated text above version 1. Since the label takes one column, the group spans nColumns
	 * - 1 with two boxes and nColumns - 2 with one.
	 */
	protected void createAttControls(Composite composite, int nColumns) {
		String[] buttonLabels = new String[getStrutsVersion() > 0 ? 2 : 1];
		buttonLabels[0] = Messages.button_redirect;
		if (getStrutsVersion() > 0) {
			buttonLabels[1] = MessageFormat.format(Messages.button_context_relative, (getStrutsVersion() > 1 ? Messages.button_deprecated : ""));
		}
		
		att = new SelectionButtonDialogFieldGroup(SWT.CHECK,
				buttonLabels, 3);
		att.setDialogFieldListener(adapter);
		att.setLabelText("");
		LayoutUtil.setHorizontalSpan(att.getLabelControl(composite), 1);

		Control control = att.getSelectionButtonsGroup(composite);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = getStrutsVersion() > 0 ? nColumns - 1 : nColumns - 2; 		
		control.setLayoutData(gd);
	}

	
	/**
	 * Builds the rows top to bottom, preselects the scope, and attaches tooltips and help. In edit
	 * mode it finally overwrites the defaults from the forward config, which must come after all
	 * controls exist.
	 */
	public void createControl(Composite parent) {
		String strutsVersion = Integer.toString(getStrutsVersion()); 
		setTitle(MessageFormat.format(Messages.NewForwardWizardPage_dialog_title_struts_forward_declaration, new Object[] { strutsVersion }));
	    setDescription(MessageFormat.format(Messages.NewForwardWizardPage_dialog_description_create_edit_forward, new Object[] { isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit : Messages.NewActionMultipageWizardPage_common_text_create, strutsVersion } )); 

		initializeDialogUnits(parent);
			    
		Composite composite = new Composite(parent, SWT.NULL);
		int nColumns = 3;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);

	      createProjectModuleNameControls(composite, nColumns);
	      
	      // In edit mode, with a given action, or in modeler context, the project module chooser
	      // is disabled and its change button is hidden.
	      if(isEditor() || hasActionConfig() || isModelerContext()) {
	          projectModuleName.setEnabled(false);
	          projectModuleName.getChangeControl(null).setVisible(false);
	      }
	   		
		createScopeControls(composite, nColumns);
		
		createSeparator(composite, nColumns);
		
		createNameControls(composite, nColumns);
		
		createPathControls(composite, nColumns);
		
		if (getStrutsVersion() > 1) 
			createModuleControls(composite, nColumns);
		
		createAttControls(composite, nColumns);
		
		setControl(composite);

		String activeActionPathValue = null;
		
		StrutsModelElement el = null;
		
		// The local action path comes from the given action config, or else, outside modeler
		// context, from the path attribute of the editor's active action. In modeler context
		// without an action config it stays null, which selects global.
		if(hasActionConfig()) {
            activeActionPathValue = getActionConfig().getPath();
        } else if (!isModelerContext()) {
			StrutsModelElement actionNode = StrutsPlugin.getDefault().getActiveAction();
    		el = (actionNode != null) ? actionNode
    		        .getPathAttr() : null;
    		activeActionPathValue = (el != null) ? el.getValue().trim() : ""; 
        }
		
		// Local scope is preselected only for a non-empty path. An active action with path
		// "/login" selects the second radio and puts "/login" in the scope field, while no action
		// selects global with an empty field.
		boolean localScopeEnabled = !Util.isNullOrEmpty(activeActionPathValue);

		this.scopeSelect.setSelection(0, !localScopeEnabled);
		this.scopeSelect.enableSelectionButton(0, !isModelerContext() && !isEditor());
		
		this.scopeSelect.setSelection(1, localScopeEnabled);
		this.scopeSelect.enableSelectionButton(1, !isModelerContext() && !isEditor());
		
		this.scope.setTextWithoutUpdate(localScopeEnabled ? activeActionPathValue
				.trim() : "");
		// The scope field starts disabled even when local scope is preselected;
		// typePageDialogFieldChanged enables it when the radio choice changes.
		this.scope.setEnabled(false);

		toolTip(PAGE_NAME, name, "name"); 
		toolTip(PAGE_NAME, path, "path");
		toolTip(PAGE_NAME, att.getSelectionButton(0), "redirect");
		if (getStrutsVersion() > 0)
			toolTip(PAGE_NAME, att.getSelectionButton(1), "contextRelative"); 

		this.name.setFocus();
		setPageComplete(false);		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				"org.eclipse.jdt.ui.new_class_wizard_page_context");
		
		if(isEditor()) {
			initFromForwardConfig(getForwardConfig());
		}
	}
	
	public boolean isEditor() {
		if(getForwardConfig() != null)
			return true;
		else 
			return false;
	}
	public ForwardConfig getForwardConfig() {
		return forwardConfig;
	}

	public void init(IStructuredSelection selection) {
	}


	protected void typePageDialogFieldChanged(DialogField field) {
		projectModuleNameStatus = projectModuleNameChanged();
		
		boolean isGlobalScope = scopeSelect.isSelected(0); 

		// Only a radio change toggles the scope field, enabling it for local scope outside modeler
		// and edit mode. Switching to global clears the action path and resets its status.
		if (field == this.scopeSelect) {
			this.scope.setEnabled(!isGlobalScope && !isModelerContext() && !isEditor());
			if (isGlobalScope) {
				scopeStatus = new StatusInfo();
				scope.setText("");
			}
		}
		
		// Local scope requires a non-empty action path, which actionPathChanged then validates;
		// global scope marks the scope status OK.
		if (!isGlobalScope) {
			scopeStatus = (Util.isNullOrEmpty(scope.getText())) ? new StatusInfo(
					StatusInfo.ERROR,
					Messages.NewForwardWizardPage_error_action_path_undefined)	
					: actionPathChanged(scope.getText());
		} else {
			((StatusInfo) scopeStatus).setOK();
		}
		
		// nameChanged builds a fresh status each time, so the previous one is kept so that a
		// duplicate-name error is not lost.
		IStatus oldNameStatus = nameStatus;
		nameStatus = nameChanged(name);

		// The duplicate lookup runs when the name was just edited and both name and scope are
		// valid, or when the scope choice or text changed. Any other change keeps the more severe
		// of the old and new name status.
		if	((
				field == name && nameStatus.isOK() && scopeStatus.isOK()
			) 
			 || field == scopeSelect || field == scope) {			
			
			StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(getModuleRef(), false);
			boolean forwardExist = false;
			if (editor != null && isGlobalForwardSelected()) {
	    		forwardExist = editor.hasGlobalForward(name.getText());
	    	} else if (editor != null) {
	    		forwardExist = editor.hasActionForward(scope.getText().trim(), name.getText().trim());
	    	}
			
			// In edit mode, a match on the forward's own original name is not a duplicate: editing
			// "success" without renaming it finds "success" but clears the flag.
			if (forwardExist && isEditor()) {
				forwardExist = !getForwardConfig()
												.getName()
												.equals(name.getText().trim());
			}
			if (forwardExist) {
				((StatusInfo)nameStatus).setError(MessageFormat.format(Messages.NewForwardWizardPage_error_forward_already_exists,
			    	new Object[] { isGlobalForwardSelected() ? Messages.NewForwardWizardPage_message_global : Messages.NewForwardWizardPage_message_action, name.getText() }
			    ));					
			}		    
		} else { // keep the more severe earlier name status
			if(oldNameStatus != null)			
				if(oldNameStatus.getSeverity() > nameStatus.getSeverity())
					nameStatus = oldNameStatus;
		}
		
		pathStatus = pathChanged(path);

		doStatusUpdate();
	}

    /**
     * Handles browse buttons. The project module button opens the module chooser, the scope button
     * copies the path of the action chosen in a selection dialog, and the path button fills in a
     * web application URI. A null result leaves the field unchanged.
     */
    protected void typePageChangeControlPressed(DialogField field) {
    	if (field == this.projectModuleName) {
    		chooseStrutsModuleRef(getStrutsVersion());
		}
		if (field == this.scope) {
		    ActionSelectionDialog dlg = new ActionSelectionDialog(getShell(), moduleName.getText(), ActionSelectionDialog.TYPED);
		    dlg.open();
		    
		    StrutsModelElement action = (StrutsModelElement) dlg.getConfig();
		    
		    if (action != null) {
		    	this.scope.setText(action.getPathAttr().getValue());
		    	
		    }
		}
		if (field == this.path) {
		    String relativeURI=EditorUtils.browseWebApp(moduleRef.webProject.getProject(), EditorUtils.PATH);
		    if (relativeURI != null) 
		    	path.setText( relativeURI );
		}
    }
    
    protected void listAdapterSelectionChanged(DialogField field) {
    }
    
    protected void typePageCustomButtonPressed(DialogField field, int index) {
    }

	public boolean isGlobalForwardSelected() {
		return scopeSelect.isSelected(0);
	}
	
	public boolean isModelerContext() {
		return isModelerContext;
	}
    
    public ActionConfig getActionConfig() {
        return actionConfig;
    }
    
    public boolean hasActionConfig() {
        if(getActionConfig() != null)
            return true;
        else
            return false;
    }
    
    public String getFixedPath() {
        return fixedPath;
    }
    
    public boolean hasFixedPath() {
        return !Util.isNullOrEmpty(getFixedPath());
    }
}
