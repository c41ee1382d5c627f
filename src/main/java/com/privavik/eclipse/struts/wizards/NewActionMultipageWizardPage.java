/*
 * Builds and validates a wizard page that declares a Struts action mapping: it creates a new one,
 * or edits an existing one when it is constructed with an ActionConfig. The constructor creates
 * every dialog field and wires it to the shared adapter. createControl then lays the fields out in
 * a four-column grid, a stack of type/forward/include panels and a tab folder, and in edit mode
 * fills them from the config. Field changes funnel into typePageDialogFieldChanged, which
 * recomputes one IStatus per field and passes the whole set to updateStatus through
 * doStatusUpdate. Browse and list buttons open selection or config dialogs, and the page status is
 * refreshed when something changed.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.dialogs.CancelPressedException;
import com.privavik.eclipse.struts.dialogs.ConfigDialog;
import com.privavik.eclipse.struts.dialogs.FormBeanSelectionDialog;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.ForwardConfig;
import org.easystruts.EasyStruts;
import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

/**
 * Page state lives in the dialog fields and the IStatus fields below. isEditor() switches between
 * create and edit behavior based only on whether actionConfig is set.
 */
public class NewActionMultipageWizardPage extends NewEasyStrutsWizardPage {
	
	public static final String PAGE_NAME = "action"; //$NON-NLS-1$

	/**
	 * Button labels shared by the forwards and exceptions lists. Their order matters: index 0
	 * adds, index 1 edits the single selected entry, and index 2 is registered as the remove
	 * button.
	 */
	String[] addButtons = new String[] {
		Messages.common_button_add,
		Messages.common_button_edit,
		Messages.common_button_remove
	};

	/**
	 * Edit-mode constructor. It delegates with actionIsNext false and then stores the config,
	 * which makes isEditor() true for the rest of the page's life.
	 */
	public NewActionMultipageWizardPage(ActionConfig actionConfig) {
		this(false);
		this.actionConfig = actionConfig;
	}
	
	/**
	 * Non-null only in edit mode. isEditor() reads it, and so does the duplicate-path check, so
	 * that the mapping's own path is not reported as a clash.
	 */
	protected ActionConfig actionConfig;
	protected StringDialogField path;
	protected SelectionButtonDialogFieldGroup actionTyped;
	/**
	 * Parent whose StackLayout shows one of typeComposite, forwardComposite or includeComposite,
	 * chosen to match the actionTyped radio.
	 */
	private Composite typeStackComposite;
	private StackLayout stackLayout;
	private Composite typeComposite;
	private Composite forwardComposite;
	private Composite includeComposite;
	protected SelectionButtonDialogFieldGroup newOrExistingType;
	protected StringButtonDialogField type;
	protected ComboDialogField superType;
	
	protected StringButtonDialogField forward;
	protected StringButtonDialogField include;
	protected StringButtonDialogField name;

	protected SelectionButtonDialogFieldGroup actionAtt ;
	protected StringDialogField attribute;
	
	protected ComboDialogField scope;
	protected StringDialogField parameter;

	protected SelectionButtonDialogFieldGroup methods;
	
	protected ListDialogField forwards;
	protected ListDialogField exceptions;

	/**
	 * While true, the input or attribute field is filled automatically. Each flag turns false once
	 * the user types a non-blank value into that field, and it is not re-evaluated after that, so
	 * once false it stays false.
	 */
	protected boolean isAutoFillInput;
	protected boolean isAutoFillAttribute;
	protected boolean pathHasWildcards;
	
	/**
	 * One status per validated field, each starting as an empty StatusInfo, which reports OK. Only
	 * statuses listed in doStatusUpdate take part in the page message.
	 */
	protected IStatus pathStatus;
	protected IStatus superTypeStatus;

	protected IStatus typeStatus;
	protected IStatus forwardStatus;
	protected IStatus includeStatus;
	protected IStatus nameStatus;
	protected IStatus attributeStatus;
	protected IStatus parameterStatus;

	protected String formNameBak="";
	/**
	 * Last superclass text seen by the superType handler. It is restored when the user switches
	 * from 'use existing class' back to 'create new'.
	 */
	protected String superTypeBak="";
	
	/**
	 * When true, the module and use-case controls are disabled in create mode, and formNameChanged
	 * skips its form-bean existence warning.
	 */
	private boolean actionIsNext;
	/**
	 * Set as the last step of createControl. canFlipToNextPage refuses to advance before the
	 * widgets exist.
	 */
	private boolean hasDisplayedControls;
	
	/**
	 * Creates all dialog fields before any widget exists, so the create* methods and
	 * initFromActionConfig work on fields that are already configured.
	 */
	public NewActionMultipageWizardPage(boolean actionIsNext) {

		super(PAGE_NAME);
		this.actionIsNext=actionIsNext;
		
		// Add page status
		projectModuleNameStatus = new StatusInfo();
		superTypeStatus = new StatusInfo();
		
		inputStatus = new StatusInfo();

		pathStatus = new StatusInfo();

		typeStatus = new StatusInfo();
		forwardStatus = new StatusInfo();
		includeStatus = new StatusInfo();

		nameStatus = new StatusInfo();
		attributeStatus = new StatusInfo();
		parameterStatus = new StatusInfo();


		path = new StringDialogField();
		path.setDialogFieldListener(adapter);
		path.setLabelText(Messages.common_label_path); 
		
		actionTyped = new SelectionButtonDialogFieldGroup(SWT.RADIO, 
				new String[] { Messages.common_radio_type,
				Messages.common_radio_forward,
				Messages.common_radio_include }, 3);
		// The default action kind is 'type' at index 0. Indices 1 and 2 select the forward and
		// include panels, and typePageDialogFieldChanged tests the buttons by these indices.
		actionTyped.setSelection(0, true);
		actionTyped.setDialogFieldListener(adapter);
		actionTyped.setLabelText(Messages.common_label_action_type); 
		
		newOrExistingType = new SelectionButtonDialogFieldGroup(SWT.RADIO, 
				new String[] { Messages.NewActionMultipageWizardPage_radio_create_new_action_class, 
				Messages.NewActionMultipageWizardPage_radio_use_existing_action_class }, 2);
		newOrExistingType.setLabelText(Messages.NewActionMultipageWizardPage_label_action_impl); 
		// New action class is the default. Index 1 means an existing class, and for that choice
		// the type field's browse button is shown.
		newOrExistingType.setSelection(0, true);
		newOrExistingType.setDialogFieldListener(adapter);
		
		type = new StringButtonDialogField(adapter);
		type.setLabelText(Messages.common_label_type); 
		type.setButtonLabel(Messages.common_button_browse);

		superType=new ComboDialogField(SWT.DROP_DOWN);
		superType.setLabelText(Messages.NewActionMultipageWizardPage_label_superclass);
		String[] superclasses=new String[] {
			"org.apache.struts.action.Action", //$NON-NLS-1$
			"org.apache.struts.actions.DispatchAction", //$NON-NLS-1$
			"org.apache.struts.actions.LookupDispatchAction", //$NON-NLS-1$
			"org.apache.struts.actions.MappingDispatchAction" //$NON-NLS-1$
		};
		superType.setItems(superclasses);
		// Preselects the base Action class without firing the listener. superTypeStatus is
		// computed later, when the type kind is processed.
		superType.setTextWithoutUpdate(superclasses[0]);
		superType.setDialogFieldListener(adapter);

		
		forward = new StringButtonDialogField(adapter);
		forward.setDialogFieldListener(adapter);
		forward.setLabelText(Messages.common_label_forward_path+"       "); //$NON-NLS-1$
		forward.setButtonLabel(Messages.common_button_browse);
		
		include = new StringButtonDialogField(adapter);
		include.setDialogFieldListener(adapter);
		include.setLabelText(Messages.common_label_include_path+"       "); //$NON-NLS-1$
		include.setButtonLabel(Messages.common_button_browse);
	
		name = new StringButtonDialogField(adapter);
		name.setDialogFieldListener(adapter);
		name.setLabelText( Messages.common_label_name); 
		name.setButtonLabel(Messages.common_button_browse); 

		attribute = new StringDialogField();
		attribute.setDialogFieldListener(adapter);
		attribute.setLabelText( Messages.common_label_attribute); 

		scope=new ComboDialogField(SWT.DROP_DOWN);
		scope.setLabelText(Messages.common_label_scope); 
		scope.setItems(new String[] { "request", "session"}); //$NON-NLS-1$ //$NON-NLS-2$
		scope.setDialogFieldListener(adapter);
		
		// The single check box at index 0 maps to the config's validate flag.
		actionAtt = new SelectionButtonDialogFieldGroup (SWT.CHECK,  new String[] { Messages.common_check_validate_form}, 1);
		actionAtt.setDialogFieldListener(adapter);

		this.isAutoFillInput=true;
		this.isAutoFillAttribute=true;
		
		
		parameter = new StringDialogField();
		parameter.setDialogFieldListener(adapter);
		parameter.setLabelText( Messages.common_label_parameter); 


		// These labels use version 1 as a placeholder. projectModuleNameChanged rewrites both
		// texts with the method name configured for the chosen module's Struts version.
		methods = new SelectionButtonDialogFieldGroup(SWT.CHECK ,new String[] { "public ActionForward "+EasyStruts.getPref().getRequested(1)+"(HttpServletRequest...)","public ActionForward "+EasyStruts.getPref().getRequested(1)+"(ServletRequest...)"}, 1 );      //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        methods.setDialogFieldListener(adapter);     
        methods.setLabelText(Messages.common_label_question_create_methods);
        
        forwards = new ListDialogField(adapter, addButtons, new StrutsListLabelProvider());
		forwards.setDialogFieldListener(adapter);
		forwards.setLabelText(Messages.common_label_forwards); 
		// Index 2 is registered as the remove button. Edit, at index 1, starts disabled until
		// listAdapterSelectionChanged sees exactly one selected entry.
		forwards.setRemoveButtonIndex(2);
		forwards.enableButton(1, false);

		exceptions = new ListDialogField(adapter, addButtons, new StrutsListLabelProvider());
		exceptions.setDialogFieldListener(adapter);
		exceptions.setLabelText(Messages.common_label_exceptions); 
		exceptions.setRemoveButtonIndex(2);
		exceptions.enableButton(1, false);

	}
	
	/**
	 * Collects every field status into one array for updateStatus. A status field that is not
	 * listed here has no effect on the page message, whatever its value.
	 */
	private void doStatusUpdate() {
		// status of all used components
		IStatus[] status = new IStatus[] { 
			projectModuleNameStatus,
			inputStatus,
			superTypeStatus,
			pathStatus,
			typeStatus,
			forwardStatus,
			includeStatus,
			nameStatus,
			attributeStatus,
			parameterStatus
		};	
		updateStatus(status);
	}
	
	/**
	 * Copies an existing mapping into the fields in edit mode, after the widgets exist. The action
	 * kind is chosen by the first non-empty value among type, forward and include. For example, a
	 * config with both a type and a forward is shown as a type action. The radios of the other
	 * kinds are disabled so the kind cannot be switched.
	 */
	protected void initFromActionConfig( ActionConfig config) {
		
		if (!Util.isNullOrEmpty(getActionConfig().getPath())) {
			path.setTextWithoutUpdate(getActionConfig().getPath().trim());
		}
		if (!Util.isNullOrEmpty(getActionConfig().getType())) {
			actionTyped.setSelection(0, true);
			
			actionTyped.getSelectionButton(1).setEnabled(false);
			actionTyped.getSelectionButton(2).setEnabled(false);
			
			// A configured type is an existing class. So 'use existing' is selected, the
			// superclass is cleared and disabled, and the method stubs are turned off.
			newOrExistingType.setSelection(0, false);
			newOrExistingType.setSelection(1, true);
			type.setText(config.getType().trim());
			superType.setTextWithoutUpdate(""); //$NON-NLS-1$
			superType.setEnabled(false);
			setMethodsEnabled(false);
		} else if (!Util.isNullOrEmpty(getActionConfig().getForward())) {
			actionTyped.setSelection(1, true);
			// The constructor left index 0 selected, so forward and include mappings must clear it
			// explicitly.
			actionTyped.setSelection(0, false);
			actionTyped.setSelection(2, false);

			actionTyped.getSelectionButton(0).setEnabled(false);
			actionTyped.getSelectionButton(2).setEnabled(false);

			forward.setText(config.getForward().trim());			
		} else if (!Util.isNullOrEmpty(getActionConfig().getInclude())) {
			actionTyped.setSelection(2, true);
			actionTyped.setSelection(0, false);
			actionTyped.setSelection(1, false);

			actionTyped.getSelectionButton(0).setEnabled(false);
			actionTyped.getSelectionButton(1).setEnabled(false);

			include.setText(config.getInclude().trim());			
		}
		
		// Text fields are only set when the config value is non-empty. Otherwise they keep
		// whatever the constructor or layout gave them.
		if (!Util.isNullOrEmpty(config.getParameter())) {
			parameter.setText(config.getParameter().trim());
		}
		if (!Util.isNullOrEmpty(config.getName())) {
			name.setText(config.getName().trim());
		}
		if (!Util.isNullOrEmpty(config.getInput())) {
			input.setText(config.getInput().trim());
		}
		if (!Util.isNullOrEmpty(config.getScope())) {
			scope.setText(config.getScope().trim());
		}
			
		// Validate is applied unconditionally, unlike the text fields above.
		actionAtt.setSelection(0, config.getValidate());
		
		if (!Util.isNullOrEmpty(config.getAttribute())) {
			attribute.setText(config.getAttribute().trim());
		}
		 
		
		ForwardConfig[] forwardConfigs = config.findForwardConfigs();
		for (int i=0; forwards != null && i<forwardConfigs.length; i++) {
			// Each element is added to the list as the easystruts subclass. An element of another
			// class fails here with a ClassCastException.
			org.easystruts.struts.config.ForwardConfig forwardConfig = (org.easystruts.struts.config.ForwardConfig)forwardConfigs[i];
			forwards.addElement(forwardConfig);
		}
		
		// The same cast requirement as for forwards applies here: exception entries must be the
		// easystruts subclass.
		ExceptionConfig[]  exceptionConfigs = config.findExceptionConfigs();
		for (int i=0; exceptions != null && i<exceptionConfigs.length; i++) {
			org.easystruts.struts.config.ExceptionConfig exceptionConfig = (org.easystruts.struts.config.ExceptionConfig)exceptionConfigs[i];
			exceptions.addElement(exceptionConfig);
		}
		 
		

	}
 	 	


	// ------ creating of controls
	
	protected void createEditModeModuleNameControls(Composite composite, int nColumns) {
		// Module row for edit mode: a fixed '<config>' label instead of an editable field, padded
		// with nColumns-2 empty cells to finish the row.
		Label label0=new Label(composite, SWT.NONE);
		label0.setText(Messages.NewActionMultipageWizardPage_label_config_module);
		label0.setLayoutData(new GridData());
		Label label=new Label(composite, SWT.NONE);
		label.setText("<config>");
		label.setLayoutData(new GridData());
		
		DialogField.createEmptySpace(composite, nColumns-2);
	}
	protected void createActionPathControls(Composite composite, int nColumns) {
		// The text spans nColumns-1 cells and one empty cell completes the four-column row. Focus
		// starts on the path.
		path.doFillIntoGrid(composite, nColumns-1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(this.path.getTextControl(null),
				getMaxFieldWidth());
		path.setFocus();
	}

	protected void createActionNameControls(Composite composite, int nColumns) {
		name.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(this.name.getTextControl(null),
			getMaxFieldWidth());
		LayoutUtil.setHorizontalGrabbing(this.name.getTextControl(null));
	}
 
	protected void createActionTypedControls(Composite composite, int nColumns) {

		// Label takes one cell, buttons take nColumns-2 cells and one empty cell follows. With
		// four columns that is 1+2+1.
		LayoutUtil.setHorizontalSpan(
				actionTyped.getLabelControl(composite), 1);
		Control control = actionTyped.getSelectionButtonsGroup(composite);
  
        GridData data=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        data.horizontalSpan=nColumns-2;
        control.setLayoutData(data);
  
		DialogField.createEmptySpace(composite);
		
	}

	protected void createActionTypeControls(Composite composite, int nColumns) {
		
		// The StackLayout panel holds three children and shows only its topControl, starting with
		// the type panel. typePageDialogFieldChanged swaps the top control when the action kind
		// changes.
		typeStackComposite = new Composite(composite, SWT.NONE);
		stackLayout = new StackLayout();
		typeStackComposite.setLayout(stackLayout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = nColumns;
		typeStackComposite.setLayoutData(gridData);
		
		typeComposite = new Composite(typeStackComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		typeComposite.setLayout(gridLayout);
		stackLayout.topControl = typeComposite;
		// typeComposite has its own three-column grid. The radio row spans 3, the superclass combo
		// 2 plus one empty cell, and the type field 3.
		newOrExistingType.doFillIntoGrid(typeComposite, 3);
		superType.doFillIntoGrid(typeComposite, 2);
		LayoutUtil.setWidthHint(this.superType.getComboControl(null),
		getMaxFieldWidth());
		DialogField.createEmptySpace(typeComposite, 1);

		// The constructor only passed the adapter as the button handler. This call also routes
		// text changes of the type field into the adapter.
		type.setDialogFieldListener(this.adapter);
		type.doFillIntoGrid(typeComposite, 3);
		// The browse button stays hidden while 'create new' is selected. The newOrExistingType
		// handler shows it for an existing class.
		type.getChangeControl(null).setVisible(false);

		
		LayoutUtil.setWidthHint(this.type.getTextControl(null),
				getMaxFieldWidth());
		this.toolTip("action", type, "type");
		
		forwardComposite = new Composite(typeStackComposite, SWT.NONE);
		// The forward and include panels reuse the page's column count, so their fields line up
		// with the main grid.
		gridLayout = new GridLayout(nColumns, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		forwardComposite.setLayout(gridLayout);
		forward.doFillIntoGrid(forwardComposite, nColumns);
		LayoutUtil.setWidthHint(this.forward.getTextControl(null),
				getMaxFieldWidth());
		this.toolTip("action", forward, "forward");
		
		includeComposite = new Composite(typeStackComposite, SWT.NONE);
		gridLayout = new GridLayout(nColumns, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		includeComposite.setLayout(gridLayout);
		include.doFillIntoGrid(includeComposite, nColumns);
		LayoutUtil.setWidthHint(this.include.getTextControl(null),
				getMaxFieldWidth());
		this.toolTip("action", include, "include");
		
	}

 	protected void createActionAttControls(Composite composite, int nColumns) {


		LayoutUtil.setHorizontalSpan(
				actionAtt.getLabelControl(composite), 1);
		Control control = actionAtt.getSelectionButtonsGroup(composite);
        GridData data=new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        data.horizontalSpan=nColumns-2;
        control.setLayoutData(data);
		DialogField.createEmptySpace(composite);
        // A new mapping starts with validate checked. In edit mode the value comes from
        // initFromActionConfig instead.
        if(!isEditor())
        	actionAtt.getSelectionButton(0).setSelection(true);
		
		
	}
	
	protected void createActionAttributeControls(Composite composite, int nColumns) {
		attribute.doFillIntoGrid(composite, nColumns - 1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(this.attribute.getTextControl(null),
				getMaxFieldWidth());
	}

	protected void createActionScopeControls(Composite composite, int nColumns) {
		scope.doFillIntoGrid(composite, nColumns - 1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(this.scope.getComboControl(null),getMaxFieldWidth(20));
	}
	
	protected void createActionParameterControls(Composite composite, int nColumns) {
		parameter.doFillIntoGrid(composite, nColumns - 1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(this.parameter.getTextControl(null),
				getMaxFieldWidth());
	}
	
	protected void createActionMethodStubSelectionControls(Composite composite, int nColumns) {
		// The label takes a full row. The button group sits on the next row after one empty indent
		// cell and spans nColumns-1. The HttpServletRequest stub starts checked.
		LayoutUtil.setHorizontalSpan(
				methods.getLabelControl(composite), nColumns);
		
		DialogField.createEmptySpace(composite);
		LayoutUtil.setHorizontalSpan(
				methods.getSelectionButtonsGroup(composite), nColumns - 1);
		methods.getSelectionButton(0).setSelection(true);
	}
	
	protected void createForwardsPropertiesControls(Composite composite, int nColumns) {
		forwards.doFillIntoGrid(composite, nColumns);
		// Adjusts the layout data created by doFillIntoGrid: eight text lines tall, no extra
		// vertical growth, and the standard field width.
		GridData data = (GridData)forwards.getListControl(null).getLayoutData(); 
		data.heightHint = convertHeightInCharsToPixels(8);
		data.grabExcessVerticalSpace = false; 
		data.widthHint = getMaxFieldWidth(); 
	}

	protected void createExceptionsPropertiesControls(Composite composite, int nColumns) {
		exceptions.doFillIntoGrid(composite, nColumns);
		GridData data = (GridData)exceptions.getListControl(null).getLayoutData(); 
		data.heightHint = convertHeightInCharsToPixels(8);
		data.grabExcessVerticalSpace = false; 
		data.widthHint = getMaxFieldWidth(); 
	}
	
	/**
	 * Builds the page in a fixed order. initFromActionConfig needs every widget to exist, and the
	 * final typePageDialogFieldChanged(actionTyped) needs the stack panels to pick the visible one
	 * and compute the first statuses. The title and description are formatted with the Struts
	 * version; the description also says edit or create.
	 */
	public void createControl(Composite parent) {
		final String version = Integer.toString(getStrutsVersion());	
		setTitle(MessageFormat.format(
			Messages.NewActionMultipageWizardPage_dialog_title_struts_action_declaration,
			version));
		
		setDescription(MessageFormat.format(
			Messages.NewActionMultipageWizardPage_dialog_description_create_edit_action ,
				new Object[] { isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit :
					Messages.NewActionMultipageWizardPage_common_text_create, version }));
		
		initializeDialogUnits(parent);
	
		Composite composite = new Composite(parent, SWT.NONE);
		int nColumns = 4;
		
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);
							
		createProjectModuleNameControls(composite, nColumns);
		
		// The use-case controls exist only when creating. With actionIsNext, the module and use
		// case are locked.
		if (!isEditor()) {
			createUseCaseControls(composite, nColumns);
			
			createSeparator(composite, nColumns);
			
			moduleName.setEnabled(!actionIsNext);
			useCase.setEnabled(!actionIsNext);
		}
	
		createActionPathControls(composite, nColumns);
		
		createActionTypedControls(composite, nColumns);
		
		createSeparator(composite, nColumns);
				
		createActionTypeControls(composite, nColumns);
		
		//separator
  
		createSeparator(composite, nColumns);
		
		Label optionalLabel = new Label(composite, SWT.NONE);
		optionalLabel.setText(Messages.NewActionMultipageWizardPage_label_optional_details);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = nColumns;
		optionalLabel.setLayoutData(gridData);
		
		TabFolder optionalFolder = new TabFolder(composite, SWT.NONE);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = nColumns;
		optionalFolder.setLayoutData(gridData);
		
		Composite optionalComposite = new Composite(optionalFolder, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = nColumns;
		layout.marginHeight = TAB_PAGE_MARGIN_HT;
		layout.marginWidth = TAB_PAGE_MARGIN_WIDTH;
		optionalComposite.setLayout(layout);
		
		createActionNameControls(optionalComposite, nColumns);
		
		// The attribute field and the exceptions tab are only built for Struts versions above 0.
		// Code that touches the attribute elsewhere repeats a version check.
		if (getStrutsVersion() > 0) {
			createActionAttributeControls(optionalComposite, nColumns);
		}
		createActionScopeControls(optionalComposite, nColumns);
		
		createActionAttControls(optionalComposite, nColumns);
		
		createActionInputControls(optionalComposite, nColumns);

		TabItem tabItem = new TabItem(optionalFolder, SWT.NONE);
		tabItem.setText(Messages.NewActionMultipageWizardPage_common_tab_form);
		tabItem.setControl(optionalComposite);

		optionalComposite = new Composite(optionalFolder, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = nColumns;
		layout.marginHeight = TAB_PAGE_MARGIN_HT;
		layout.marginWidth = TAB_PAGE_MARGIN_WIDTH;
		optionalComposite.setLayout(layout);

		createActionParameterControls(optionalComposite, nColumns);
		
		tabItem = new TabItem(optionalFolder, SWT.NONE);
		tabItem.setText(Messages.NewActionMultipageWizardPage_common_tab_parameter);
		tabItem.setControl(optionalComposite);

		optionalComposite = new Composite(optionalFolder, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = nColumns;
		layout.marginHeight = TAB_PAGE_MARGIN_HT;
		layout.marginWidth = TAB_PAGE_MARGIN_WIDTH;
		optionalComposite.setLayout(layout);

		createActionMethodStubSelectionControls(optionalComposite, nColumns);
		
		tabItem = new TabItem(optionalFolder, SWT.NONE);
		tabItem.setText(Messages.NewActionMultipageWizardPage_common_tab_methods);
		tabItem.setControl(optionalComposite);

		optionalComposite = new Composite(optionalFolder, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = nColumns;
		layout.marginHeight = TAB_PAGE_MARGIN_HT;
		layout.marginWidth = TAB_PAGE_MARGIN_WIDTH;
		optionalComposite.setLayout(layout);

		createForwardsPropertiesControls(optionalComposite, nColumns);
						
		tabItem = new TabItem(optionalFolder, SWT.NONE);
		tabItem.setText(Messages.NewActionMultipageWizardPage_common_tab_forwards);
		tabItem.setControl(optionalComposite);
		
		if (getStrutsVersion() > 0) {
			optionalComposite = new Composite(optionalFolder, SWT.NONE);
			layout = new GridLayout();
			layout.numColumns = nColumns;
			layout.marginHeight = TAB_PAGE_MARGIN_HT;
			layout.marginWidth = TAB_PAGE_MARGIN_WIDTH;
			optionalComposite.setLayout(layout);
	
			createExceptionsPropertiesControls(optionalComposite, nColumns);
						
			tabItem = new TabItem(optionalFolder, SWT.NONE);
			tabItem.setText(Messages.NewActionMultipageWizardPage_common_tab_exceptions);
			tabItem.setControl(optionalComposite);
		}		
		
		// In edit mode the fields are filled from the config, and the superclass status is set to
		// OK because a type action's superclass was just cleared and disabled.
		if (this.isEditor()) {
			initFromActionConfig(this.getActionConfig());
			superTypeStatus=OK_STATUS;
		}

		// Runs the action-kind handler once, so that the matching stack panel is shown, the option
		// groups are enabled or disabled, and the kind-specific statuses are computed before
		// display.
		typePageDialogFieldChanged(actionTyped);

		toolTip("action", path, "path");
		toolTip("action", name, "name");
		if (getStrutsVersion() > 0) {
			toolTip("action", attribute, "attribute");
		}
		toolTip("action", scope, "scope");
		toolTip("action", parameter, "parameter");
		toolTip("action", input, "input");
		toolTip("action", actionAtt.getSelectionButton(0), "validate");
		
		setControl(composite);	
		
		useCase.setFocus();
		
		// initialize pageComplete
		this.setPageComplete(false);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context");//$NON-NLS-1$

		hasDisplayedControls = true;
	}
	
	/**
	 * Edit mode is defined only by a non-null actionConfig.
	 */
	public boolean isEditor() {
		if (getActionConfig() != null) {
			return true;
		}
		return false;
	}

	public ActionConfig getActionConfig() {
		return actionConfig;
	}

	public void init(IStructuredSelection selection) {
		doStatusUpdate();
	}

	/**
	 * Next requires everything the parent requires, plus built controls, a Struts version above 0,
	 * no current error message and a path that is not blank after trimming.
	 */
	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage() 
					&& hasDisplayedControls 
					&& getStrutsVersion() > 0 
					&& getErrorMessage() == null
					&& path.getText().trim().length() > 0;
	}
	/**
	 * Copies the value into the input field without firing its listener, but only while input
	 * auto-fill is still on.
	 */
	protected void inputPathChangedWithoutUpdate(String value) {
		if (isAutoFillInput) {
			input.setTextWithoutUpdate(value);
		}
	}
	
	/**
	 * Delegates to the parent first and returns a failing status as it is, without touching the
	 * labels. On success, both method-stub labels are rewritten with the request-method name from
	 * preferences for the module's Struts version.
	 */
	protected IStatus projectModuleNameChanged() {
		IStatus status=super.projectModuleNameChanged();
		if(!status.isOK()){
			return status;
		}
		int version=moduleRef.getStrutsVersion();
		methods.getSelectionButton(0).setText("public ActionForward "+EasyStruts.getPref().getRequested(version)+"(HttpServletRequest...)"); //$NON-NLS-1$ //$NON-NLS-2$
		methods.getSelectionButton(1).setText("public ActionForward "+EasyStruts.getPref().getRequested(version)+"(ServletRequest...)"); //$NON-NLS-1$ //$NON-NLS-2$
		return status;
	}
	
	private boolean validating = false;
	/**
	 * Central change handler for every field. It first recomputes the module status. Then,
	 * depending on the changed field, it updates the statuses of path, name, kind, parameter,
	 * attribute, input, type, superclass, forward and include, and finishes with doStatusUpdate.
	 * When areWildCardsSupported() is true, most blocks run whatever field changed, because
	 * wildcards in the path change how validatePattern judges the other values.
	 */
	protected void typePageDialogFieldChanged(DialogField field) {

		if (validating ) {
			return;
		}
		validating = false;

		try {
			projectModuleNameStatus =  projectModuleNameChanged(); 			
			String moduleName= this.normalizeModuleName(this.moduleName.getText());
			if (!isEditor()) {
				// In create mode, choosing a use case derives a default path and class name. It
				// then returns early, skipping the remaining checks and doStatusUpdate in this
				// call.
				if (field == useCase) {
	
					String actionPackage = EasyStruts.getPref().getActionPackage();
					String actionPackagePrefix;
					if (actionPackage != null) {
						actionPackage = actionPackage.trim();
						// Example: the preference ' actions ' trims to 'actions' and gives the
						// prefix 'actions.'. A blank or null preference gives an empty prefix.
						actionPackagePrefix = actionPackage.length() > 0 ? actionPackage + "." : ""; //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						actionPackagePrefix = ""; //$NON-NLS-1$
					}
	
					path.setText("/" + instanceName()); //$NON-NLS-1$					
					
					ArrayList packages;
					packages = new ArrayList();
					// Parts in order: base package, module, action package prefix, and the
					// use-case type name plus the configured action suffix. makeFullTypeName joins
					// them into the class name set on type.
					packages.add(getStrutsProject(false).getBaseJavaPackage());
					packages.add(moduleName);
					packages.add(actionPackagePrefix);
					packages.add(typeName() + EasyStruts.getPref().getActionSuffix());
					
					String fullTypeName = this.makeFullTypeName(packages);
					
					type.setText(fullTypeName);
					return;
				}
			} else {
				// In edit mode the module status is forced to OK, whatever
				// projectModuleNameChanged returned above.
				projectModuleNameStatus = OK_STATUS;
			}
			
			if (path == field && this.areWildCardsSupported()) {
			}
			
			pathStatus = pathChanged(path);

			// The duplicate-path check runs only on a path that passed pathChanged, and only when
			// a config editor for the module is returned. In edit mode the mapping's own path is
			// accepted unchanged. For example, editing '/login' without renaming it is fine, but
			// renaming it to another mapped path is an error.
			if (pathStatus.isOK()) {
				StrutsConfigEditor strutsConfigEditor = StrutsPlugin.getDefault().getStrutsConfigEditor(this.getModuleRef(), false);
				if (strutsConfigEditor != null) {
					String actionPath = path.getText().trim();
					if (StrutsModelUtils.findActionMapping(strutsConfigEditor.getStrutsRootElement(), actionPath) != null) {
						if (!isEditor() || !getActionConfig().getPath().equals(actionPath)) {
							((StatusInfo)pathStatus).setError(MessageFormat.format(
								Messages.NewActionMultipageWizardPage_error_action_with_path_exists,
								new Object[] { actionPath }));
						}
					}
				}
			}

			if (field == name || areWildCardsSupported()) {

				// Clearing the name disables the scope, input, validate and attribute controls and
				// empties the scope. Entering one enables them and defaults the scope to
				// "request". setFormOptionsEnabled returns early when the state already matches, so
				// further typing does not reset the scope.
				if (Util.isNullOrEmpty(name.getText())) {
					nameStatus = new StatusInfo();
					if (field == name) {
						scope.setText(""); //$NON-NLS-1$
						setFormOptionsEnabled(false);
					}
				} else {

					// A non-empty name passes three checks in order, stopping at the first non-OK
					// result: name syntax, then the wildcard/substitution rules, then a warning if
					// no such form bean is known.
					nameStatus =  nameChanged(name);
					if (nameStatus.isOK()) {
						nameStatus = validatePattern(name.getText(), name.getLabelControl(null).getText());
						if (nameStatus.isOK()) {
							nameStatus = formNameChanged(name.getText());
						}
					}
					
					if (field == name) {
						scope.setText("request"); //$NON-NLS-1$
						setFormOptionsEnabled(true);
					} 
				}
			
				// While attribute auto-fill is on, the attribute copies the name as the user types
				// it. This happens only when the project's Struts version is above 0, where the
				// attribute field exists.
				if ((isAutoFillAttribute) 
					&& field == name 
					&& getStrutsProject(false) != null && getStrutsProject(false).getStrutsVersion() > 0) {
					attribute.setTextWithoutUpdate(name.getText());
				}
				
			}
			
			// Switches the visible panel. It sets the statuses of the inactive kinds to OK, so an
			// error from a hidden field cannot block the page.
			if (field == actionTyped) {
				if (actionTyped.getSelectionButton(0).getSelection()) {
					// The type kind enables the form, method-stub, exception and forward options,
					// and validates both the superclass and the type.
					stackLayout.topControl = typeComposite;
					setFormEnabled(true);
					setMethodsEnabled(true);
					if (getStrutsVersion() > 0) {
						setExceptionsEnabled(true);
						setForwardsEnabled(true);
						
					}
					superTypeStatus = superTypeNameChanged(superType.getText());
					typeStatus =  typeNameChanged(type); 
					forwardStatus = OK_STATUS;
					includeStatus = OK_STATUS;
				} else if (actionTyped.getSelectionButton(1).getSelection()) {
					// Forward and include name no class. For versions above 0 they disable method
					// stubs, forwards and exceptions, and only the chosen path is validated.
					stackLayout.topControl = forwardComposite;
					setFormEnabled(true);
					typeStatus = pathChanged(type);
					if (getStrutsVersion() > 0) {
						setExceptionsEnabled(false);
						setForwardsEnabled(false);
						setMethodsEnabled(false);
					}
					superTypeStatus = OK_STATUS;
					typeStatus = OK_STATUS;
					forwardStatus = pathChanged(forward);
					includeStatus = OK_STATUS;
				} else if (actionTyped.getSelectionButton(2).getSelection()) {
					stackLayout.topControl = includeComposite;
					setFormEnabled(true);
					typeStatus = pathChanged(type);
					if (getStrutsVersion() > 0) {
						setExceptionsEnabled(false);
						setForwardsEnabled(false);
						setMethodsEnabled(false);
					}
					superTypeStatus = OK_STATUS;
					typeStatus = OK_STATUS;
					forwardStatus = OK_STATUS;
					includeStatus = pathChanged(include);
				}
				// A StackLayout only shows a new topControl after its parent is laid out again.
				typeStackComposite.layout();
			}
			
			// Optional fields: an empty value resets the status to OK, and a non-empty one is
			// checked as a name and then against the wildcard/substitution rules.
			if (this.parameter == field || this.areWildCardsSupported()) {
				if (!Util.isNullOrEmpty(parameter.getText())) {
					parameterStatus = nameChanged(parameter);
					if (parameterStatus.isOK()) {
						parameterStatus = validatePattern(parameter.getText(), parameter.getLabelControl(null).getText());
					}
				} else {
					parameterStatus = new StatusInfo();
				}
			}
			
			if (this.attribute == field || this.areWildCardsSupported()) {
				if (this.attribute == field && this.isAutoFillAttribute) {
					// stop auto-filling once the user has typed an attribute
					isAutoFillAttribute=this.attribute.getText().trim().length()==0;
				}
				if (!Util.isNullOrEmpty(this.attribute.getText())) {
					attributeStatus = this.nameChanged(this.attribute);
					if (attributeStatus.isOK()) {
						attributeStatus = validatePattern(attribute.getText(), attribute.getLabelControl(null).getText());
					}
				} else {
					attributeStatus = new StatusInfo();
				}
			}

			// Input is checked as a path rather than a name. The pattern check runs only if the
			// path check left the status OK.
			if (this.input == field || this.areWildCardsSupported()) {
				if (this.input == field && this.isAutoFillInput) {
					// stop auto-filling once the user has typed an input
					isAutoFillInput=this.input.getText().trim().length()==0;
				}
				if (!Util.isNullOrEmpty(this.input.getText())) {
					inputStatus = this.pathChanged(this.input);
				} else {
					inputStatus = new StatusInfo();
				}
				if (inputStatus.isOK()) {
					inputStatus = validatePattern(input.getText(), input.getLabelControl(null).getText());
				}
			}
			
			// The type is only validated while the type kind is selected. The last argument says
			// whether 'use existing class' is chosen.
			if (field == type || this.areWildCardsSupported()) {
				if (this.actionTyped.getSelectionButton(0).getSelection()) {
					typeStatus = typeNameChanged(type.getText(), true, newOrExistingType.isSelected(1));
				}
			}
			
			// The superclass is only validated for a new class. Its text is saved in superTypeBak
			// in both cases, so it can be restored later.
			if (this.superType == field) {
				if (this.newOrExistingType.isSelected(0)) {
					this.superTypeStatus = superTypeNameChanged(this.superType.getText());
				} else {
					this.superTypeStatus = OK_STATUS;
				}
				superTypeBak=this.superType.getText();
			}
			// Toggling new or existing class. 'Create new' restores the saved superclass, hides
			// browse and enables method stubs. 'Use existing' clears and disables the superclass,
			// shows browse and disables stubs. Re-setting the type to its own text through the
			// notifying setText revalidates it under the new mode.
			if (this.newOrExistingType == field) {
				if (this.newOrExistingType.isSelected(0)) {
					this.type.setLabelText(Messages.NewActionMultipageWizardPage_label_new_type);
					this.superType.setEnabled(true);
					this.superType.setText(superTypeBak);
					this.type.getChangeControl(null).setVisible(false);
					this.setMethodsEnabled(true);
				} else {
					// setTextWithoutUpdate keeps superTypeBak intact. A notifying setText would
					// run the superType block above and overwrite the saved value with an empty
					// string.
					this.superType.setTextWithoutUpdate(""); //$NON-NLS-1$
					this.superType.setEnabled(false);
					this.superTypeStatus = OK_STATUS;
					this.type.setLabelText(Messages.NewActionMultipageWizardPage_label_existing_type);
					this.type.getChangeControl(null).setVisible(true);
					this.setMethodsEnabled(false);
				}
				this.type.setText(this.type.getText());
			}

			// Forward and include paths are validated only while their own kind is selected.
			// Otherwise the OK set by the kind switch stays.
			if (field == forward || this.areWildCardsSupported()) {
				if (this.actionTyped.getSelectionButton(1).getSelection()) {
					forwardStatus = this.pathChanged(forward);
					if (forwardStatus.isOK()) {
						forwardStatus = validatePattern(forward.getText(), forward.getLabelControl(null).getText());
						
					}
				}
			}
			if (field == include || this.areWildCardsSupported()) {
				if (this.actionTyped.getSelectionButton(2).getSelection()) {
					includeStatus = this.pathChanged(include);
					if (includeStatus.isOK()) {
						includeStatus = validatePattern(include.getText(), include.getLabelControl(null).getText());
						
					}
				}
			}
			
			doStatusUpdate();
		} finally {
			validating = false;
		}
	}

	/**
	 * Reports a warning, not an error, when the form bean is missing from the active model, so
	 * getErrorMessage stays null and Next is not blocked by it. The lookup is skipped with
	 * actionIsNext or when the name contains a variable substitution.
	 */
	private IStatus formNameChanged(String formName) {
		StatusInfo status=new StatusInfo();
		if(!this.actionIsNext){
			if(!hasVariableSubstitution(formName)){
				 if(StrutsModelUtils.findFormBean(StrutsPlugin.getActiveStrutsModel(), formName) == null)
					 status.setWarning(Messages.warning_form_not_exist);
			}
		}
		return status;
	}

	/**
	 * Enables the options that depend on a form bean. The check is keyed on the scope's enabled
	 * state: when it already matches flag, nothing happens.
	 */
	protected void setFormOptionsEnabled(boolean flag){
		if(this.scope.isEnabled()==flag)
			return;
		this.scope.setEnabled(flag);
		this.input.setEnabled(flag);
		this.actionAtt.getSelectionButton(0).setEnabled(flag);
		if(getStrutsVersion()>0){
			this.attribute.setEnabled(flag);
		}
		
	}
	/**
	 * Keyed on the name field's enabled state. Only a real toggle clears name, scope, input and
	 * attribute, so calling it with the current state leaves the user's values untouched.
	 */
	protected void setFormEnabled(boolean flag){

		if(name.isEnabled()==flag){
			return;
		}
		
		name.setTextWithoutUpdate(""); //$NON-NLS-1$
		name.setEnabled(flag);
		scope.setTextWithoutUpdate(""); //$NON-NLS-1$
		scope.setEnabled(flag);
		input.setTextWithoutUpdate(""); //$NON-NLS-1$
		input.setEnabled(flag);
		actionAtt.getSelectionButton(0).setEnabled(flag);
		if(getStrutsVersion()>0){
			attribute.setTextWithoutUpdate(""); //$NON-NLS-1$
			attribute.setEnabled(flag);
		}
	}

	protected void setMethodsEnabled(boolean flag) {
		this.methods.setEnabled(flag);
	}
	protected void setForwardsEnabled(boolean flag) {
		this.forwards.setEnabled(flag);
	}
	protected void setExceptionsEnabled(boolean flag) {
		this.exceptions.setEnabled(flag);
	}

	/**
	 * The change button of a dialog field has been pressed.
	 * 
	 * @param field the dialog field whose button was pressed
	 */
	protected void typePageChangeControlPressed(DialogField field) {
		if (field == projectModuleName) {
			chooseStrutsModuleRef(this.getStrutsVersion());			
		}

		if (field == type)	 {
			
			// A null result from the chooser leaves the type text unchanged.
			IType type = chooseType(null, Messages.NewActionMultipageWizardPage_dialog_title_class_selection, NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message);
			if (type != null) {
				this.type.setText(type.getFullyQualifiedName());
			}
		}
		if (field == name) {
			// An empty module name is passed to the form-bean dialog when no module reference is
			// set.
			String strutsModuleRefName="";
			if(getModuleRef()!=null){
				strutsModuleRefName=getModuleRef().moduleName;
			}
			FormBeanSelectionDialog dialog=new FormBeanSelectionDialog(getShell(), strutsModuleRefName);
			dialog.open();
			if(dialog.getConfig()!=null){
				name.setText(((FormBeanConfig)dialog.getConfig()).getName());
			}
		}
		
		
		// Forward, include and input share one web-app path browser. It needs a Struts project,
		// and a null result leaves the field unchanged.
		if (getStrutsProject(false) != null && (field == forward || field == include || field == input)) {
				String webAppPath = EditorUtils.browseWebApp(getStrutsProject(false).getProject(), EditorUtils.PATH);
				if (webAppPath != null) {
					if (field == forward)
						forward.setText(webAppPath);
					else if (field == include)
						include.setText(webAppPath);
					else 
						input.setText(webAppPath);
				}
		}

	}

	/**
	 * Handles list buttons for forwards and exceptions. The page status is refreshed only when the
	 * dialog was not cancelled.
	 */
	protected void typePageCustomButtonPressed(DialogField field, int index) {
		boolean change = false;
		if (field == forwards) {
			change = addForward(index);
		}
		if (field == exceptions) {
			change = addException(index);
		}
		if (change) {
			doStatusUpdate();
		}
	}

	/**
	 * Edit is enabled only when exactly one element is selected. That is what lets addForward and
	 * addException read element 0 of the selection.
	 */
	protected void listAdapterSelectionChanged(DialogField field) {
		if (field == forwards) {
			if (forwards.getSelectedElements().size() == 1)
				forwards.enableButton(1, true);
			else
				forwards.enableButton(1, false);
		}
		if (field == exceptions) {
			if (exceptions.getSelectedElements().size() == 1)
				exceptions.enableButton(1, true);
			else
				exceptions.enableButton(1, false);
		}
	}

	/**
	 * Index 1 edits the selected exception in place and refreshes the list. Any other index opens
	 * the dialog on a new ExceptionConfig, with the list field passed along. Returns false when
	 * the dialog was cancelled.
	 */
	private boolean addException(int index ) {
		boolean res = true;
		if (index == 1) { // modify exception
			org.easystruts.struts.config.ExceptionConfig exception = (org.easystruts.struts.config.ExceptionConfig)exceptions.getSelectedElements().get(0);
			try {
				ConfigDialog.show(
					EasyStrutsPlugin.getActiveWorkbenchShell(), 
					exception, 
					false,
					exceptions, true);
				exceptions.refresh();
			} catch (CancelPressedException e) {
				res = false;
			}
		} else { // add exception	
			org.easystruts.struts.config.ExceptionConfig exception = new org.easystruts.struts.config.ExceptionConfig();
			
			try {
				ConfigDialog.show(EasyStrutsPlugin.getActiveWorkbenchShell(), 
					exception, 
					true,
					exceptions, false);
			} catch (CancelPressedException e) {
				res = false;
			}
		}
		return res;
	}

	/**
	 * Same flow as addException, applied to forward entries.
	 */
	private boolean addForward(int index ) {
		boolean res = true;
		if (index == 1) { // modify forward
			org.easystruts.struts.config.ForwardConfig forward = (org.easystruts.struts.config.ForwardConfig)forwards.getSelectedElements().get(0);
			try {
				ConfigDialog.show(
					EasyStrutsPlugin.getActiveWorkbenchShell(), 
					forward, 
					false,
					forwards, true);
				forwards.refresh();
			} catch (CancelPressedException e) {
				res = false;
			}
		} else { // add forward	
			org.easystruts.struts.config.ForwardConfig forward = new org.easystruts.struts.config.ForwardConfig();
			
			try {
				ConfigDialog.show(EasyStrutsPlugin.getActiveWorkbenchShell(), 
						forward, 
					true,
					forwards, false);
			} catch (CancelPressedException e) {
				res = false;
			}
		}
		return res;
	}
	
	/**
	 * Returns false while the path field is null, so it can be called before construction
	 * finishes.
	 */
	protected boolean pathHasWildCards(){
		if(this.path!=null && hasWildcards(this.path.getText()))
			return true;
		return false;
	}
	
	/**
	 * Checks run in order and return the first error: wildcards in the path on a module without
	 * wildcard support; a variable substitution with no wildcard path to supply it; bad
	 * substitution syntax. The label is quoted for the message, so Name: becomes 'Name' (a quote
	 * is prepended and ':' is replaced by a quote).
	 */
	protected IStatus validatePattern(String pattern, String labelText){
		StatusInfo status=new StatusInfo();
		
		if(pathHasWildCards() && (!this.areWildCardsSupported())){
			status.setError(MessageFormat.format(Messages.error_path_invalid_wildcards_unsupported, 
					new Object[]{"'" + labelText.replace(':', '\'') })); //$NON-NLS-1$
			return status;
		}
		
		if(hasVariableSubstitution(pattern)){
			if(!pathHasWildCards()){
				status.setError(MessageFormat.format(Messages.error_path_invalid_undefined_substitution, 
						new Object[]{"'" + labelText.replace(':', '\'') })); //$NON-NLS-1$
				return status;
			}
			if(!hasValidVariableSubstitution(pattern)){
				status.setError(MessageFormat.format(Messages.error_path_invalid_bad_substitution_syntax, 
						new Object[]{"'" + labelText.replace(':', '\'') })); //$NON-NLS-1$
				return status;
			}
		}
		return status;
	}
	
	/**
	 * Overrides the parent check. An empty name is an error, and an error from validatePattern is
	 * returned as it is. A name with a variable substitution only gets a warning and never reaches
	 * the parent. Plain names go on to the parent's checks.
	 */
	protected IStatus typeNameChanged(String typeName, boolean checkExistence, boolean mustExist) {
		if(Util.isNullOrEmpty(typeName)){
			StatusInfo status=new StatusInfo();
			status.setError(NewWizardMessages.NewTypeWizardPage_error_EnterTypeName);
			return status;
		}
		
		IStatus status=this.validatePattern(typeName, Messages.NewActionMultipageWizardPage_common_text_type);
		if(status.getSeverity()==IStatus.ERROR)
			return status;
		
		if(hasVariableSubstitution(typeName)){
			StatusInfo warning=new StatusInfo();
			warning.setWarning(Messages.NewActionMultipageWizardPage_warning_message_type_contains_variable_substitutions);
			return warning;
		}
		return super.typeNameChanged(typeName, checkExistence, mustExist);
		
	}

	/**
	 * True when the 'create new action class' radio is selected.
	 */
	public boolean isNewAction() {
		return newOrExistingType.getSelectionButton(0).getSelection();
	}

}
