/*
 * Builds the wizard page that declares or edits a Struts form bean: a name, a choice between a new
 * class, an existing class or a dynamic form class, property rows, method stubs to generate and a
 * JSP path. Every widget reports to the shared listener, which routes changes and button presses
 * into typePageDialogFieldChanged, typePageChangeControlPressed and typePageCustomButtonPressed.
 * Each handler recomputes one of six status fields, and doStatusUpdate then sends all six to
 * updateStatus. When a FormBeanConfig is supplied, createControl fills the built widgets from it
 * after layout, so the type stack composites exist before initFromFormBeanConfig touches them.
 * When actionIsNext is set, use-case and JSP edits are also copied into the wizard's "action"
 * page.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.dialogs.CancelPressedException;
import com.privavik.eclipse.struts.dialogs.ConfigDialog;
import com.privavik.eclipse.struts.dialogs.FormPropertyDialogPage;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.struts.config.FormPropertyConfig;
import org.easystruts.EasyStruts;
import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.codemanipulation.GetterSetterUtil;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;

/**
 * Radio index 0 means a new form class, 1 an existing class and 2 a dynamic form; the isNew,
 * isUseExisting and isDynamic accessors read exactly those indices.
 */
public class NewFormMultipageWizardPage extends NewEasyStrutsWizardPage {

	protected static String PAGE_NAME = "form-bean"; //$NON-NLS-1$

    protected static final String DYNAMIC_FORM_CLASS = "org.apache.struts.action.DynaActionForm"; //$NON-NLS-1$

	/**
	 * Returns true when the name is DynaActionForm itself, or when the project resolves it to a
	 * type whose supertypes include DynaActionForm, such as the validator Dyna forms listed in the
	 * dynamic combo. A name the project cannot find, or a Java model error while walking
	 * supertypes, yields false, not an exception.
	 */
	public static boolean computeIsDynamicFormType(IJavaProject project,
			String type) {

		boolean isDynamic = DYNAMIC_FORM_CLASS.equals(type);
		if (isDynamic) {
			return true;
		}

		try {
			IType formType = project.findType(type);
			if (formType == null) {
				return false;
			}

			if (isDynamic) {
				return isDynamic;
			}
			// The supertype walk stops at the first match; a type that resolves but has no
			// DynaActionForm ancestor falls through and returns false.
			IType[] types = JavaModelUtil.getAllSuperTypes(formType,
					new NullProgressMonitor());
			for (int i = 0; i < types.length && !isDynamic; i++) {
				isDynamic = types[i].getFullyQualifiedName().equals(
						DYNAMIC_FORM_CLASS);
			}
			return isDynamic;
		} catch (JavaModelException ex) {
			return false;
		}
	}

    protected static final String NEW_TYPE_PREFIX = "New";
    protected static final String NEW_TYPE_SUFFIX = "";

    /**
     * Inserts prefix and suffix around the simple class name while keeping the package. For
     * example "app.form.LoginForm" with prefix "New" and an empty suffix gives
     * "app.form.NewLoginForm"; a null or empty prefix or suffix adds nothing.
     */
    public static String createNewTypeName(String type, String prefix, String suffix) {
        String packagePrefix = "";
        String typeName = type;

        int classNameIndex = type.lastIndexOf('.');
        // The test is "> 0", so a name whose only dot is at index 0, such as ".Foo", is handled as
        // having no package and becomes "New.Foo".
        if (classNameIndex > 0) {
            packagePrefix = type.substring(0, classNameIndex + 1).trim();
            typeName = type.substring(classNameIndex + 1).trim();
        }

        StringBuffer newName = new StringBuffer();
        newName.append(packagePrefix);
        newName.append(Util.isNullOrEmpty(prefix) ? "" : prefix);
        newName.append(typeName);
        newName.append(Util.isNullOrEmpty(suffix) ? "" : suffix);

        return newName.toString();
    }

    /**
     * Form bean name; it is checked for uniqueness against the open struts-config editor in
     * typePageDialogFieldChanged.
     */
    protected StringDialogField name;

    /**
     * Three radio buttons selecting new, existing or dynamic form class; switching them swaps the
     * stacked type composite.
     */
    protected SelectionButtonDialogFieldGroup newOrExistingType;

    /**
     * Superclass combo used only for a new form class; it is cleared and disabled when an existing
     * class is shown.
     */
    protected ComboDialogField superType;

    /**
     * Dynamic form class combo, shown in place of the class fields when the dynamic radio is
     * selected.
     */
    protected ComboDialogField dynamicType;

    /**
     * Form class name with a Browse button, which is hidden for a new class and shown for an
     * existing one.
     */
    protected StringButtonDialogField type;

    /**
     * Holds typeComposite and dynamicTypeComposite in a StackLayout; after stackLayout.topControl
     * changes, this composite must be laid out again before the switch shows.
     */
    private Composite typeStackComposite;
    private StackLayout stackLayout;
    private Composite typeComposite;
    private Composite dynamicTypeComposite;

    /**
     * Check boxes for the validate and reset stubs; createFormMethodStubSelectionControls ticks
     * the first two by default.
     */
    protected SelectionButtonDialogFieldGroup stubs;

    protected SelectionButtonDialogField fPropertiesI18n;

    /**
     * Property rows as org.easystruts FormPropertyConfig objects; buttons are Add at 0, Edit at 1
     * and Remove at 2.
     */
    protected ListDialogField fProperties;

    /**
     * Six statuses combined by doStatusUpdate; each handler replaces only its own one.
     */
    protected IStatus nameStatus;
    protected IStatus typeStatus;
    protected IStatus formPropertiesStatus;
    protected IStatus formJSPStatus;

    protected IStatus superTypeStatus;

    /**
     * Stays true until the user types a non-empty JSP path; while true, changing the use case
     * rewrites the JSP path.
     */
    protected boolean isAutoFillJspPath;

    /**
     * superTypeBak records the superclass text after each superclass change.
     */
    protected String typeBak;
    protected String superTypeBak;
    /**
     * When true, use-case and JSP changes are copied into the wizard's "action" page.
     */
    private boolean actionIsNext;

    /**
     * The superclass and dynamic combos start on their first item, and the new-class radio starts
     * selected. Edit starts disabled because no property row is selected yet. Every status starts
     * as an empty StatusInfo, so nothing is reported until a field changes.
     */
    public NewFormMultipageWizardPage(boolean actionIsNext) {
        super(PAGE_NAME);
        this.actionIsNext = actionIsNext;

        name = new StringDialogField();
        name.setDialogFieldListener(this.adapter);
        name.setLabelText(Messages.common_label_name);

        newOrExistingType = new SelectionButtonDialogFieldGroup(SWT.RADIO,
                new String[] {
                        Messages.NewFormMultipageWizardPage_radio_new_form_bean,
                        Messages.NewFormMultipageWizardPage_radio_existing_form_bean,
                        Messages.NewFormMultipageWizardPage_radio_dynamic_form_bean},3);
        newOrExistingType.setLabelText(Messages.NewFormMultipageWizardPage_label_form_impl);
        newOrExistingType.setSelection(0, true);
        newOrExistingType.setDialogFieldListener(this.adapter);

        superType = new ComboDialogField(SWT.DROP_DOWN);
        superType.setLabelText(Messages.NewFormMultipageWizardPage_label_superclass);
        String[] items = new String[] { DEFAULT_SUPERTYPE_TEXT,
                 "org.apache.struts.action.ActionForm", //$NON-NLS-1$
                 "org.apache.struts.validator.ValidatorForm", //$NON-NLS-1$
                 "org.apache.struts.validator.ValidatorActionForm"  //$NON-NLS-1$
        };
        superType.setItems(items);
        superType.setTextWithoutUpdate(items[0]);
        superType.setDialogFieldListener(this.adapter);

        type = new StringButtonDialogField(this.adapter);
        type.setLabelText(Messages.label_form_type);
        type.setButtonLabel(Messages.common_button_browse);
        type.setDialogFieldListener(this.adapter);

        dynamicType = new ComboDialogField(SWT.DROP_DOWN);
        dynamicType.setLabelText(Messages.NewFormMultipageWizardPage_label_dynaimic_type);
        String[] ditems = new String[] {
                DYNAMIC_FORM_CLASS,
                 "org.apache.struts.validator.DynaValidatorForm", //$NON-NLS-1$
                 "org.apache.struts.validator.DynaValidatorActionForm" //$NON-NLS-1$
        };
        dynamicType.setItems(ditems);
        dynamicType.setTextWithoutUpdate(ditems[0]);
        dynamicType.setDialogFieldListener(this.adapter);


        stubs = new SelectionButtonDialogFieldGroup(SWT.CHECK,
                new String[] {
                	    "public ActionErrors validate(HttpServletRequest...)",
                	    "public void reset(HttpServletRequest...)",
                	    "public ActionErrors validate(ServletRequest...)",
                	    "public void reset(ServletRequest...)",
                },1);
        this.stubs.setDialogFieldListener(this.adapter);
        this.stubs.setLabelText(Messages.common_label_question_create_methods);

        String[] buttons = new String[] {
                Messages.common_button_add, Messages.common_button_edit,
                Messages.common_button_remove
        };
        isAutoFillJspPath = true;
        this.fProperties = new ListDialogField(this.adapter, buttons, new StrutsListLabelProvider());
        fProperties.setDialogFieldListener(this.adapter);
        fProperties.setLabelText(Messages.common_label_properties);
        // Registering index 2 as the remove button lets the list field remove selected rows
        // itself, so addFormProperty only has to handle Add and Edit.
        fProperties.setRemoveButtonIndex(2);
        fProperties.enableButton(1, false);

        projectModuleNameStatus = new StatusInfo();
        nameStatus = new StatusInfo();
        typeStatus = new StatusInfo();
        superTypeStatus = new StatusInfo();
        formPropertiesStatus = new StatusInfo();
        formJSPStatus = new StatusInfo();
    }

    /**
     * Editing constructor: a non-null config makes isEditor true, and actionIsNext is false, so
     * the action page is never updated from here.
     */
    public NewFormMultipageWizardPage(FormBeanConfig formConfig) {
		this(false);
		this.formBeanConfig = formConfig;
	}

    /**
     * The array order is the order in which updateStatus receives the statuses.
     */
    private void doStatusUpdate() {
		IStatus[] status = new IStatus[] {
				projectModuleNameStatus,
                this.nameStatus,
                this.typeStatus,
                this.superTypeStatus,
                this.formPropertiesStatus,
                this.formJSPStatus
        };
        updateStatus(status);
	}

    protected FormBeanConfig formBeanConfig;

	/**
	 * Edit mode is decided only by whether a FormBeanConfig was supplied.
	 */
	public boolean isEditor() {
		if (getFormBeanConfig() != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public FormBeanConfig getFormBeanConfig() {
		return formBeanConfig;
	}

    /**
     * Fills the page from an existing bean and picks one of three layouts. If the type check
     * fails, the class is treated as new and its properties stay editable. If it passes and the
     * class is dynamic, the dynamic combo shows it and its properties are copied. Otherwise the
     * class is shown as existing, and its properties are rebuilt from the class and locked. It
     * needs createFormTypeControls to have run first, because it switches stackLayout and lays out
     * typeStackComposite.
     */
    protected void initFromFormBeanConfig(FormBeanConfig config) {
		
		if (!Util.isNullOrEmpty(config.getName())) {
			name.setTextWithoutUpdate(config.getName().trim());
		}
		
		this.type.getChangeControl(null).setVisible(true);

		String type = config.getType();
		if (!Util.isNullOrEmpty(type)) {
			
			// test to see if we have an existing type
			IStatus tStatus = typeNameChanged(type, true, true);
			// Fallback for a type that does not pass the check: the radio group is forced to
			// "new", Browse is disabled and the superclass returns to the default item.
			if (!tStatus.isOK()) {
				newOrExistingType.setSelection(0, true);
				newOrExistingType.setSelection(1, false);
				newOrExistingType.setSelection(2,false);
				setMethodEnabled(true);
				this.type.setTextWithoutUpdate(type);
				this.type.enableButton(false);
				this.superType.setTextWithoutUpdate(this.superType.getItems()[0]);
				this.superType.setEnabled(true);
				stackLayout.topControl = typeComposite;
				
				typeStackComposite.layout();

				fProperties.enableButton(0, true);
				fProperties.enableButton(1, fProperties
						.getSelectedElements().size() > 0);
				fProperties.enableButton(2, true);
				typeStatus = typeNameChanged(this.type.getText(), true, false);

				return;
			} else {
				// Runs the general change handler for the type field, so the name and module
				// statuses are refreshed before this branch adjusts its own widgets.
				this.typePageDialogFieldChanged(this.type);
				if (computeIsDynamicFormType(getWebProject().getJavaProject(),
						type)) {
					stackLayout.topControl = this.dynamicTypeComposite;
					dynamicType.setTextWithoutUpdate(type);

					newOrExistingType.setSelection(0, false);
					newOrExistingType.setSelection(1, false);
					newOrExistingType.setSelection(2,true);
					// Method stubs are disabled because a dynamic form has no Java class to add
					// them to.
					setMethodEnabled(false);
					
					this.type.getChangeControl(null).setVisible(false);
					
					// The cast narrows Struts' FormPropertyConfig to the org.easystruts subclass.
					// Each element must really be one, or a ClassCastException is thrown.
					FormPropertyConfig[] properties = config
							.findFormPropertyConfigs();
					for (int i = 0; i < properties.length; i++) {
                        fProperties.addElement((org.easystruts.struts.config.FormPropertyConfig)properties[i]);
					}
					
                    fProperties.enableButton(0, true);
                    fProperties.enableButton(1, fProperties
								.getSelectedElements().size() > 0);
                    fProperties.enableButton(2, true);
                    // A dynamic form's class was already checked by computeIsDynamicFormType, so
                    // its type status is set to OK directly.
                    typeStatus = OK_STATUS;
				} else {
					newOrExistingType.setSelection(0, false);
					newOrExistingType.setSelection(1, true);
					newOrExistingType.setSelection(2, false);

					// For an existing class the stub check boxes are disabled, the superclass is
					// cleared and locked, and the property list is read from the class by
					// resetForTypeNamed.
					setMethodEnabled(false);

					stackLayout.topControl = typeComposite;
					
					this.type.getChangeControl(null).setVisible(true);

					this.type.enableButton(true);
					this.type.setTextWithoutUpdate(type);

					this.superType.setTextWithoutUpdate(""); //$NON-NLS-1$
					this.superType.setEnabled(false);

					stackLayout.topControl = typeComposite;
					
					typeStackComposite.layout();

					try {
						resetForTypeNamed(type, true);
					} catch (CoreException e) {
						StrutsPlugin.getDefault().log(e);
						MessageDialog
								.openError(
										null,
										Messages.StrutsPlugin_common_error_title,
										MessageFormat
												.format(
														Messages.NewFormMultipageWizardPage_dialog_error_message_error_initializing_wizard,
														type));
					}

                    // Add and Remove are turned off because the rows mirror the existing class's
                    // getter and setter pairs.
                    fProperties.enableButton(0, false);
                    fProperties.enableButton(1, fProperties
							.getSelectedElements().size() > 0);
                    fProperties.enableButton(2, false);
					typeStatus = typeNameChanged(this.type.getText(), true, true);
				}
			
				typeStackComposite.layout();
				
			}
		} else if (config.getDynamic()) {
			config.setType(DYNAMIC_FORM_CLASS);
			config.setDynamic(true);
			this.initFromFormBeanConfig(config);
		}

	}

    /**
     * Rebuilds the property list from the class's own declared fields; a dynamic class leaves the
     * list as it is, and a missing class with resolve set just empties it. A field becomes a row
     * only when it has both a public getter and a public setter. For example, private String email
     * with public getEmail and setEmail gives the row name "email" and type "java.lang.String".
     */
    protected void resetForTypeNamed(String type, boolean resolve)
            throws CoreException {

		IJavaProject jproject = getWebProject().getJavaProject();

		IType formType = jproject.findType(type);

		if (formType == null && resolve) {
			this.fProperties.removeAllElements();
		} else {

			boolean isDynamic = computeIsDynamicFormType(jproject, type);

			if (!isDynamic) {
				this.fProperties.removeAllElements();

				IField[] fields = formType.getFields();
				for (int j = 0; j < fields.length; j++) {
					IField field = fields[j];

					IMethod getter = GetterSetterUtil.getGetter(field);
					IMethod setter = GetterSetterUtil.getSetter(field);

					if (getter != null
							&& Flags.isPublic(getter.getFlags())
							&& setter != null
							&& Flags.isPublic(setter.getFlags())) {

                        org.easystruts.struts.config.FormPropertyConfig config = new org.easystruts.struts.config.FormPropertyConfig();
						config.setName(field.getElementName());

						// The field's type signature is resolved against its declaring class, so
						// the row holds a fully qualified name and not the source spelling.
						String qualifiedType = JavaModelUtil
								.getResolvedTypeName(
										field.getTypeSignature(), field
												.getDeclaringType());
						config.setType(qualifiedType);

                        fProperties.addElement(config);
					}
				}
			}
		}
	}

    /**
     * The name field takes nColumns - 1 cells, and the empty space fills the last cell so the next
     * row starts aligned.
     */
    protected void createFormNameControls(Composite composite, int nColumns) {
        this.name.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(this.name.getTextControl(null),
                getMaxFieldWidth());
    }

    /**
     * Builds two alternative panels in a StackLayout. The three-column panel has the superclass
     * combo, one spacer and the class field with its Browse button. The two-column panel holds the
     * dynamic combo. Browse starts hidden and the class panel starts on top, matching the default
     * "new" radio.
     */
    protected void createFormTypeControls(Composite composite, int nColumns) {
        this.newOrExistingType.doFillIntoGrid(composite, nColumns);

        //  top composite

        typeStackComposite = new Composite(composite, SWT.NONE);

        stackLayout = new StackLayout();
        typeStackComposite.setLayout(stackLayout);
        GridData topData = new GridData(GridData.FILL_HORIZONTAL);
        topData.horizontalSpan = nColumns;
        typeStackComposite.setLayoutData(topData);

        //  first layout for standard super type

        typeComposite = new Composite(typeStackComposite, SWT.NONE);
        GridLayout typeLayout = new GridLayout(3, false);
        typeComposite.setLayout(typeLayout);

        // The superclass combo fills two of the three columns, and the spacer below fills the
        // third, so the type row that follows can span all three.
        this.superType.doFillIntoGrid(typeComposite, 2);
        LayoutUtil.setWidthHint(this.superType.getComboControl(null),
                getMaxFieldWidth());

        DialogField.createEmptySpace(typeComposite, 1);


        this.type.setDialogFieldListener(this.adapter);
        this.type.doFillIntoGrid(typeComposite, 3);
        this.type.getChangeControl(null).setVisible(false);
        LayoutUtil.setWidthHint(this.type.getTextControl(null),
                getMaxFieldWidth());
        toolTip(PAGE_NAME, this.type, "type"); //$NON-NLS-1$

        stackLayout.topControl = typeComposite;

        //	second layout for dynamic super type

        dynamicTypeComposite = new Composite(typeStackComposite, SWT.NONE);
        GridLayout dtypeLayout = new GridLayout(2, false);
        dynamicTypeComposite.setLayout(dtypeLayout);

        this.dynamicType.doFillIntoGrid(dynamicTypeComposite, 2);
        LayoutUtil.setWidthHint(this.dynamicType.getComboControl(null),
                getMaxFieldWidth());

    }

    /**
     * The list is capped at about eight text lines and does not take extra vertical space, so the
     * tab folder keeps a fixed height.
     */
    protected void createFormPropertiesControls(TabFolder parent) {
        Composite composite = new Composite(parent,
                SWT.NONE);
        int nColumns = 4;
        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        layout.marginHeight = TAB_PAGE_MARGIN_HT;
        layout.marginWidth = TAB_PAGE_MARGIN_WIDTH;
        composite.setLayout(layout);

        this.fProperties.doFillIntoGrid(composite, nColumns);
        GridData gd = (GridData) this.fProperties.getListControl(null)
                .getLayoutData();
        gd.heightHint = convertHeightInCharsToPixels(8);
        gd.grabExcessVerticalSpace = false;
        gd.widthHint = getMaxFieldWidth();

        TabItem item = new TabItem(parent, SWT.NONE);
        item
                .setText(Messages.NewFormMultipageWizardPage_tab_form_properties);
        item.setControl(composite);
    }

    /**
     * The stubs label spans the full width. An empty cell then indents the check-box group, which
     * takes the remaining three columns.
     */
    protected void createFormMethodStubSelectionControls(TabFolder parent) {
        Composite composite = new Composite(parent,
                SWT.NONE);
        int nColumns = 4;
        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        layout.marginHeight = TAB_PAGE_MARGIN_HT;
        layout.marginWidth = TAB_PAGE_MARGIN_WIDTH;
        composite.setLayout(layout);

        LayoutUtil.setHorizontalSpan(this.stubs.getLabelControl(composite),
                nColumns);
        DialogField.createEmptySpace(composite);

        LayoutUtil.setHorizontalSpan(this.stubs.getSelectionButtonsGroup(composite),
                nColumns - 1);

        // setting defaults
        this.stubs.getSelectionButton(0).setSelection(true);
        this.stubs.getSelectionButton(1).setSelection(true);

        TabItem item = new TabItem(parent, SWT.NONE);
        item.setText(Messages.NewFormMultipageWizardPage_tab_methods);
        item.setControl(composite);
    }

    /**
     * Builds the page in a fixed order: module, use case (only when creating), name, type, then a
     * tab folder for properties, methods and JSP. The Properties tab is added only when
     * getStrutsVersion() is above zero. Edit-mode values are loaded after setControl, once every
     * widget exists. The page starts incomplete until a later change sends the statuses to
     * updateStatus.
     */
    public void createControl(Composite parent) {

        String version = Integer.toString(getStrutsVersion());

        this.setTitle(MessageFormat
                .format(
                        Messages.NewFormMultipageWizardPage_dialog_title_struts_form_declaration,
                        new Object[] { version }));
        this.setDescription(MessageFormat
                .format(
                        Messages.NewFormMultipageWizardPage_dialog_message_create_edit_form_bean,
						new Object[] {
							isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit : Messages.NewActionMultipageWizardPage_common_text_create,
                                version }));

        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        int nColumns = 4;

        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;

        composite.setLayout(layout);

        this.createProjectModuleNameControls(composite, nColumns);
        if (!isEditor()) {
            this.createUseCaseControls(composite, nColumns);
        }
        createSeparator(composite, nColumns);
        this.createFormNameControls(composite, nColumns);
        createSeparator(composite, nColumns);
        this.createFormTypeControls(composite, nColumns);
        createSeparator(composite, nColumns);

        Label label1 = new Label(composite, SWT.NONE );
        label1.setText(Messages.NewFormMultipageWizardPage_label_optional_details);
        GridData gdLabel = new GridData(GridData.FILL_BOTH);
		gdLabel.horizontalSpan = nColumns;
        label1.setLayoutData(gdLabel);

        TabFolder tabFolder = new TabFolder(composite, SWT.NONE );
        gdLabel = new GridData(GridData.FILL_BOTH);
        gdLabel.horizontalSpan = nColumns;
        tabFolder.setLayoutData(gdLabel);

        if (getStrutsVersion() > 0) {
            this.createFormPropertiesControls(tabFolder);
        } 
        this.createFormMethodStubSelectionControls(tabFolder);

        this.createFormJSPControls(tabFolder);
        setControl(composite);

        if (this.isEditor()) {
            this.initFromFormBeanConfig(this.getFormBeanConfig());
        }

        this.toolTip(PAGE_NAME, this.name, "name"); //$NON-NLS-1$
        this.toolTip(PAGE_NAME, this.type, "type"); //$NON-NLS-1$
        setPageComplete(false);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
                "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$

        useCase.setFocus();
    }

    public void init(IStructuredSelection selection) {
        setPageComplete(false);
    }

    /**
     * Central change handler; the field argument decides which branches run, and every path ends
     * in doStatusUpdate. Module status is recomputed on every call. Name validation and the
     * duplicate-name check also run on every call, not just for the name field.
     */
    protected void typePageDialogFieldChanged( DialogField field) {
        StrutsProject project = getStrutsProject(false);

        projectModuleNameStatus = projectModuleNameChanged();
        if (getStrutsVersion() > 0) {
            this.fProperties.getLabelControl(null).setEnabled(true);
            this.fProperties.getListControl(null).setEnabled(true);
        }

        // For a use case, the name is instanceName() plus the form suffix preference. If
        // instanceName() returns "login" and the suffix is "Form", the name becomes "loginForm"
        // and the auto-filled JSP becomes the JSP directory plus "/login.jsp".
        if (field == this.useCase) {
            name.setText(instanceName() + EasyStruts.getPref().getFormSuffix());
            String mname = moduleName.getText().trim();
            // The "<default>" module adds no package segment to the action class built below.
            if ("<default>".equals(mname)) { //$NON-NLS-1$
                mname = "";
            }

            ArrayList<String> list = new ArrayList<String>();
            list.add(project.getBaseJavaPackage());
            list.add(EasyStruts.getPref().getFormPackage().trim());
            list.add(typeName() + EasyStruts.getPref().getFormSuffix());

            type.setText(makeFullTypeName(list));

            if (isAutoFillJspPath) {
                newJspPath.setTextWithoutUpdate(EasyStruts.getPref().getJspDirectory() + "/"	+ instanceName() + ".jsp"); //$NON-NLS-1$ //$NON-NLS-2$
                jspPathChanged(newJspPath);
            }

            // Copies the derived values into the action page and locks its name and type choice.
            // With base package "app", module "/admin", action package "action", typeName()
            // "Login" and suffix "Action", the action type is "app.admin.action.LoginAction". With
            // the default module it is "app.action.LoginAction".
            if (actionIsNext && NewFormCreationWizard.INPUT_ACTION_ENABLED) {
				NewActionMultipageWizardPage page = (NewActionMultipageWizardPage) getWizard().getPage("action");
				page.name.setText(instanceName()+EasyStruts.getPref().getFormSuffix());
				page.name.setEnabled(false);

				if (isAutoFillJspPath) {
					page.inputPathChangedWithoutUpdate(newJspPath.getText().trim());
				}

				page.type.setText(project.getBaseJavaPackage()+mname.replace('/', '.')+"."+EasyStruts.getPref().getActionPackage()+"."+typeName()+EasyStruts.getPref().getActionSuffix()); //$NON-NLS-1$
				page.actionTyped.setEnabled(false);
				page.path.setText("/"+instanceName());
				page.useCase.setText(this.useCase.getText());
			}
        }

        // --- form name ---
        nameStatus = this.nameChanged(name);
        if(nameStatus.isOK()) {
			StrutsConfigEditor editor = StrutsPlugin.getDefault()
					.getStrutsConfigEditor(getModuleRef(), false);
            if(editor != null) {
                String formBeanName = name.getText().trim();
                // A name already in the struts-config model is an error, except when editing and
                // the name is unchanged. The check runs only when an editor for the module is
                // returned.
                if (StrutsModelUtils.findFormBean(editor.getStrutsRootElement(), formBeanName) != null && (!isEditor() || !getFormBeanConfig().getName().equals(formBeanName))) {
                    ((StatusInfo)nameStatus).setError(MessageFormat.format(Messages.NewFormMultipageWizardPage_error_form_bean_exists, new Object[]{formBeanName}));
                }
            }
        }

        // --- super type ---
        if (this.superType == field) {
            // Only a new class is checked against its superclass; for existing or dynamic classes
            // the superclass status is OK.
            if (this.isNewFormBeanSelected()) {
                this.superTypeStatus = this.superTypeNameChanged(this.superType.getText());
            } else {
                this.superTypeStatus = OK_STATUS;
            }
            this.superTypeBak = this.superType.getText();
        }

        // --- type ---
        if (field == type) {
            String typeName = type.getText().trim();
            if (isDynamicFormBeanSelected()) {
            	//dynamic type
            } else {
            	// New classes are checked with a last argument of false, existing ones with true.
            	// Properties are reloaded from an existing class whenever the status is below
            	// ERROR, so a warning still reloads them.
            	boolean resolve = false;
                if (this.newOrExistingType.isSelected(0)) {
                    typeStatus = typeNameChanged(typeName, true, false);
                } else {
                    typeStatus = typeNameChanged(typeName, true, true);
                    resolve = true;
                }
                if (resolve && typeStatus.getCode() < IStatus.ERROR) {
                    try {
                        resetForTypeNamed(typeName, resolve);
                    } catch (CoreException e) {
                        StrutsPlugin.getDefault().log(e);
                    }
                }
            }
        }
        if (field == dynamicType) {
        	String typeName = dynamicType.getText().trim();
        	// A dynamic class must pass the same check as an existing one and must also extend
        	// DynaActionForm; otherwise the type status is an error.
        	typeStatus = typeNameChanged(typeName, true, true);
        	if (typeStatus.getCode() < IStatus.ERROR) {
        		if (!computeIsDynamicFormType(getWebProject().getJavaProject(), typeName)) {
        			this.typeStatus = new StatusInfo(IStatus.ERROR,
                    Messages.NewFormMultipageWizardPage_error_type_not_subclass_of_dynaactionform);
                }
            }
        }

        // --- new/existing/dynamic form bean ---
        if (field == this.newOrExistingType) {
            // Each radio choice picks the top panel, the superclass and Browse state, the
            // method-stub state and the type status. The new choice resets the superclass to its
            // first item. The existing choice clears it and shows Browse. The dynamic choice
            // resets the dynamic combo and sets OK directly.
            if (isNewFormBeanSelected()) {
                stackLayout.topControl = typeComposite;
                this.superType.setEnabled(true);
                this.superType.setTextWithoutUpdate(this.superType.getItems()[0]);
                this.type.getChangeControl(null).setVisible(false);
                this.type.enableButton(false);

                this.setMethodEnabled(true);
                fProperties.enableButton(0, true);
                fProperties.enableButton(2, true);
                typeStatus = typeNameChanged(this.type.getText(), true, false);
            } else if (isUseExistingFormBeanSelected()){
                stackLayout.topControl = typeComposite;
                this.superType.setTextWithoutUpdate(""); //$NON-NLS-1$
                this.superType.setEnabled(true);
                fProperties.enableButton(0, true);
                fProperties.enableButton(2, true);
                this.type.getChangeControl(null).setVisible(true);
                this.type.enableButton(true);

                this.setMethodEnabled(true);
                typeStackComposite.layout();
                typeStatus = typeNameChanged(this.type.getText(), true, true);
            } else {
            	stackLayout.topControl = dynamicTypeComposite;
            	this.dynamicType.setTextWithoutUpdate(dynamicType.getItems()[0]);
            	this.setMethodEnabled(false);
            	fProperties.enableButton(0, true);
                fProperties.enableButton(2, true);
                this.type.getChangeControl(null).setVisible(false);
                this.type.enableButton(false);
            	typeStatus = OK_STATUS;
            }
			typeStackComposite.layout();
        }

        // --- jsp ---
        if (field == newJspSelection) {
            newJspPath.setEnabled(newJspSelection.isSelected());
            if (newJspSelection.isSelected()) {
                jspPathChanged(newJspPath);
                if (actionIsNext && NewFormCreationWizard.INPUT_ACTION_ENABLED) {
					((NewActionMultipageWizardPage) getWizard().getPage("action")).inputPathChangedWithoutUpdate(newJspPath.getText().trim());
				}
            } else {
                this.formJSPStatus = new StatusInfo();
            }
        }
        if (field == newJspPath) {
			String jspPath = newJspPath.getText().trim();
			// The first non-empty path typed by hand turns auto-fill off, so later use-case
			// changes keep the user's path.
			if (isAutoFillJspPath && jspPath.length() > 0) {
				isAutoFillJspPath = false;
			}
			jspPathChanged(field);
			if (actionIsNext && NewFormCreationWizard.INPUT_ACTION_ENABLED) {
				((NewActionMultipageWizardPage) getWizard().getPage("action"))
						.inputPathChangedWithoutUpdate(newJspPath.getText()
								.trim());
			}
        }

        this.doStatusUpdate();

    }

    /**
     * Empty paths are an error, and so are paths that fail IPath.isValidPath or end with a
     * separator. For example "pages/login.jsp" passes but "pages/" fails.
     */
    protected void jspPathChanged(DialogField field) {
        String jspPath = this.newJspPath.getText().trim();

        if (jspPath.length() > 0) {
            IPath path = new Path(jspPath);
            if (!path.isValidPath(jspPath) || path.hasTrailingSeparator()) {
                this.formJSPStatus = new StatusInfo(IStatus.ERROR,
                        Messages.NewFormMultipageWizardPage_error_invalid_path_new_jsp);
            } else {
                this.formJSPStatus = new StatusInfo();
            }
        } else {
            this.formJSPStatus = new StatusInfo(IStatus.ERROR,
                    Messages.NewFormMultipageWizardPage_error_no_path_new_jsp);
        }
    }

    /**
     * Edit is enabled only when exactly one row is selected, which addFormProperty relies on when
     * it reads element 0.
     */
    protected void listAdapterSelectionChanged(DialogField field) {
        if (field == this.fProperties) {
            if (this.fProperties.getSelectedElements().size() == 1) {
                this.fProperties.enableButton(1, true);
            } else {
                this.fProperties.enableButton(1, false);
            }
        }
    }

    /**
     * Index 1 edits the selected row in a property dialog page. Any other index creates a new row
     * through ConfigDialog, which is given the list. Cancelling either dialog is caught and
     * ignored, and the list is refreshed whether or not it is cancelled.
     */
    private void addFormProperty(int index) {
        if (index == 1) {
            org.easystruts.struts.config.FormPropertyConfig config = (org.easystruts.struts.config.FormPropertyConfig) this.fProperties
                    .getSelectedElements().get(0);
            try {
                FormPropertyDialogPage page = (FormPropertyDialogPage) ConfigDialog.newPageInstance(config, this.fProperties, true);
                page.setEditMode(isEditor());
                ConfigDialog.show(EasyStrutsPlugin.getActiveWorkbenchShell(),
                        page, false, null);
                this.fProperties.refresh();
            } catch (CancelPressedException ex) {

            }
            this.fProperties.refresh();
        } else {
            org.easystruts.struts.config.FormPropertyConfig config = new org.easystruts.struts.config.FormPropertyConfig();
            try {
                ConfigDialog.show(EasyStrutsPlugin.getActiveWorkbenchShell(),
                        config, true, this.fProperties, false);
                this.fProperties.refresh();
            } catch (CancelPressedException ex) {

            }
        }
    }

    /**
     * Handles the Browse buttons of the module field, the input path field and the form class
     * field; a cancelled choice (null) leaves the text as it is.
     */
    protected void typePageChangeControlPressed(DialogField field) {
        StrutsProject project = getStrutsProject(false);

        IType chosenType;
        if( field == projectModuleName ) {
			chooseStrutsModuleRef(getStrutsVersion());
		}
        if (field == input) {

			String webAppPath = EditorUtils.browseWebApp(project.getProject(), EditorUtils.PATH);
			if (webAppPath != null) {
				input.setText(webAppPath);
			}

		}
        if (field == type) {
            chosenType = chooseType(null, Messages.NewFormMultipageWizardPage_dialog_title_class_selection,
                    NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message );
            if (chosenType != null) {
                // setText goes through the listener, so a chosen class is validated and, for an
                // existing class, its properties are reloaded.
                this.type.setText(chosenType.getFullyQualifiedName());
            }
        }
    }

    /**
     * Only property-list buttons are handled here; other fields' custom buttons are ignored.
     */
    protected void typePageCustomButtonPressed( DialogField field, int index) {
        if (field == this.fProperties) {
            this.addFormProperty(index);
        }
    }

    /**
     * Uses the super class to determine if the page is complete.
     */
    public void setPageComplete(boolean complete) {
        super.setPageComplete(complete);
    }

    public void browseAndSelectFormType() {
        this.chooseType();
    }

    /**
     * Enables or disables the whole group of stub check boxes together.
     */
    public void setMethodEnabled(boolean enabled) {
        stubs.setEnabled(enabled);
    }

    public boolean isNewFormBeanSelected() {
        return this.newOrExistingType.isSelected(0);
    }

    public boolean isUseExistingFormBeanSelected() {
        return this.newOrExistingType.isSelected(1);
    }

    public boolean isDynamicFormBeanSelected() {
    	return this.newOrExistingType.isSelected(2);
    }

}
