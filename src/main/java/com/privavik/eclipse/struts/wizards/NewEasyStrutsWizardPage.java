/*
 * Base page for the Struts wizards. It builds the dialog fields these wizards share: the Struts
 * project combo, the module config path with a browse button, the use case, the input source, the
 * optional new JSP and the set-properties list. It routes every field event through one adapter to
 * four abstract hooks that each subclass implements. The validators below each return an IStatus,
 * and subclasses combine these through updateStatus to decide whether the page is complete.
 * Project and module validation also writes the chosen web project back into the owning
 * NewEasyStrutsWizard, which the type and package choosers then read.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.portability.NewWizardMessages;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.dialogs.ProjectModuleSelectionDialog;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.easystruts.eclipse.project.Properties;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.jdom.DTDReader;
import org.easystruts.jdom.StrutsUtils;
import org.easystruts.util.FileUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * Base class for the Struts wizard pages.
 */
public abstract class NewEasyStrutsWizardPage extends WizardPage {

    /**
     * superTypeNameChanged accepts this exact text as a valid superclass without checking its
     * syntax or whether the class exists.
     */
    public static final String DEFAULT_SUPERTYPE_TEXT = Messages.NewEasyStrutsWizardPage_text_default;

    /** A shared OK status */
    public final static StatusInfo OK_STATUS = new StatusInfo();

    /** Margin heights required for tab pages */
    public static final int TAB_PAGE_MARGIN_HT = 15;

    /** Margin width required for tab pages */
    public static final int TAB_PAGE_MARGIN_WIDTH = 15;

    protected static StrutsModuleRef defaultModuleRef = null;

    /**
     * Matches runs of characters other than '{', each optionally followed by groups of digits in
     * braces, such as "a{1}b{2}".
     */
    protected static Pattern VARSUB_PATTERN = Pattern.compile("(([^{]*)([{][\\d]+[}])*)+");

    protected static Matcher VARSUB_MATCHER = VARSUB_PATTERN.matcher("xxx");

    protected Properties properties;

    /**
     * A single listener handles every field on the page, so all button, change and list events end
     * up in the abstract typePage* and listAdapterSelectionChanged hooks.
     */
    protected TypeFieldsAdapter adapter;

    protected StringDialogField useCase;

    protected StringButtonDialogField projectModuleName;

    /**
     * The module currently chosen. It is set by createProjectModuleNameControls,
     * chooseStrutsModuleRef and projectModuleNameChanged, and compared against the field text so
     * an unchanged path skips the registry lookup.
     */
    protected StrutsModuleRef moduleRef;

    protected ComboDialogField projectName;

    protected StringDialogField moduleName;

    protected SelectionButtonDialogField newJspSelection;

    protected StringDialogField newJspPath;

    protected StringButtonDialogField input;

    protected ListDialogField setProperties;

    protected String inputBak;

    /**
     * Set only by setVisible; while false, updateStatus stores the status and changes page
     * completion but leaves the status line alone.
     */
    private boolean fPageVisible;

    /**
     * The last status passed to updateStatus; it starts as a fresh StatusInfo, which is OK.
     */
    private IStatus fCurrStatus;

    protected IStatus projectModuleNameStatus;

    protected IStatus projectNameStatus;

    protected IStatus moduleNameStatus;

    protected IStatus inputStatus;

    /**
     * The first source root of the Java project that is selected when the page is built. In the
     * shown code only resourceExists reads it, and it stays null if the lookup throws.
     */
    private IPackageFragmentRoot packageFragmentRoot;

    /**
     * Creates the fields and attaches the shared adapter to each one, so any edit calls the
     * subclass hooks. No SWT controls exist yet; the create* methods place them later.
     */
    public NewEasyStrutsWizardPage(String pageName) {
        super(pageName);
        properties = new Properties();
        adapter = new TypeFieldsAdapter();
        fPageVisible = false;
        useCase = new StringDialogField();
        useCase.setDialogFieldListener(adapter);
        useCase.setLabelText(Messages.common_label_use_case);
        projectModuleName = new StringButtonDialogField(adapter);
        projectModuleName.setDialogFieldListener(adapter);
        projectModuleName.setLabelText(Messages.NewActionMultipageWizardPage_label_config_module);
        projectModuleName.setButtonLabel(Messages.common_button_browse);

        moduleName = new StringDialogField();
        moduleName.setDialogFieldListener(adapter);
        moduleName.setLabelText(Messages.label_module_name);

        projectName = new ComboDialogField(SWT.READ_ONLY);
        projectName.setDialogFieldListener(adapter);
        projectName.setLabelText(Messages.NewEasyStrutsWizardPage_label_struts_project);

        newJspSelection = new SelectionButtonDialogField(SWT.CHECK);
        newJspSelection.setDialogFieldListener(adapter);
        newJspSelection.setLabelText(Messages.NewEasyStrutsWizardPage_label_create_jsp_form);
        newJspPath = new StringDialogField();
        newJspPath.setDialogFieldListener(adapter);
        newJspPath.setLabelText(Messages.NewEasyStrutsWizardPage_label_new_jsp_path);

        input = new StringButtonDialogField(adapter);
        input.setDialogFieldListener(adapter);
        input.setLabelText(Messages.NewEasyStrutsWizardPage_label_input);
        input.setButtonLabel(Messages.common_button_browse);

        String[] adds = new String[] { Messages.common_button_add,
                Messages.common_button_edit,
                Messages.common_button_remove };
        StrutsListLabelProvider labelProvider = new StrutsListLabelProvider();
        setProperties = new ListDialogField(adapter, adds, labelProvider);
        setProperties.setDialogFieldListener(adapter);
        setProperties.setLabelText(Messages.common_label_set_properties);
        // Index 2 is the "Remove" label in adds, so the list's built-in remove behaviour is tied
        // to that button.
        setProperties.setRemoveButtonIndex(2);
        // The Edit button (index 1) starts disabled; nothing here turns it back on.
        setProperties.enableButton(1, false);
        // A JavaModelException is swallowed, leaving packageFragmentRoot null. resourceExists then
        // reports false for every name.
        try {
            IJavaProject jp = ProjectEclipseUtils.getSelectedJavaProject();
            IPackageFragmentRoot[] pfrs = jp.getPackageFragmentRoots();
            for (int i = 0; i < pfrs.length; i++) {
                if (pfrs[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
                    packageFragmentRoot = pfrs[i];
                    break;
                }
            }
        } catch (JavaModelException e) {
        }
        fCurrStatus = new StatusInfo();
    }

    /**
     * Creates a separator line. Expects a GridLayout with at least 1 column.
     * 
     * @param composite
     *            the parent composite
     * @param nColumns
     *            number of columns to span
     */
    protected void createSeparator(Composite composite, int nColumns) {
        (new Separator(SWT.SEPARATOR | SWT.HORIZONTAL)).doFillIntoGrid(
                composite, nColumns, convertHeightInCharsToPixels(1));
    }

    /**
     * Passes -1 as the type filter to the overload below.
     */
    protected void createStrutsProjectsControls(Composite composite,
            int nColumns) {
        createStrutsProjectsControls(-1, composite, nColumns);
    }

    /**
     * Fills the combo with Struts-enabled web project names and preselects one. It picks the
     * wizard's web project if that project has the EasyStruts nature, and otherwise the plugin's
     * active Struts project. Nothing is selected when the registry has no Struts project for it or
     * its Struts version is not positive.
     */
    protected void createStrutsProjectsControls(int type, Composite composite,
            int nColumns) {
        // The combo spans nColumns - 1 cells, and the empty space that follows fills the last cell
        // so the next row starts cleanly.
        projectName.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(projectName.getComboControl(null),
                getMaxFieldWidth());
        LayoutUtil.setHorizontalGrabbing(projectName.getComboControl(null));
        try {
            String[] projects = StrutsPlugin.getStrutsEnabledWebProjectNames(type);
            projectName.setItems(projects);
            IProject selectedProject = null;
            if (hasWebProject())
                selectedProject = getWebProject().getProject();
            if (selectedProject == null
                    || !ProjectEclipseUtils.hasEasyStrutsNature(selectedProject)) {
                StrutsProject activeProject = StrutsPlugin.getDefault()
                        .getActiveStrutsProject();
                selectedProject = activeProject != null ? activeProject.getProject() : null;
            }
            StrutsProject project = StrutsProjectRegistry.getSingleton().getStrutsProject(
                    selectedProject);
            if (project == null || project.getStrutsVersion() <= 0)
                return;
            String selected = selectedProject.getName();
            // Matches by project name against the combo items. For items {"a","web1"} with project
            // "web1", index 1 is selected and the method returns.
            for (int i = 0; i < projects.length; i++)
                if (selected.equals(projects[i])) {
                    projectName.selectItem(i);
                    return;
                }

        } catch (Exception e) {
            // Any failure leaves the combo empty, so projectChanged will report that no project is
            // selected.
            projectName.setText(""); //$NON-NLS-1$
        }
    }

    public int getStrutsVersion() {
        return ((NewEasyStrutsWizard) getWizard()).getStrutsVersion();
    }

    /**
     * Chooses the initial module in three steps: the plugin's active module ref, then the default
     * module of the wizard's web project, then the first module of that project. If one is found,
     * its config path goes into the field and its web project becomes the wizard's project.
     */
    protected void createProjectModuleNameControls(Composite composite,
            int nColumns) {
        StrutsModuleRef currModuleRef = StrutsPlugin.getDefault()
                .getActiveStrutsModuleRef();
        if (currModuleRef == null)
            currModuleRef = StrutsProjectRegistry.getSingleton().getModuleRef(
                    getWebProject(), StrutsProjectRegistry.DEFAULT_MODULE_NAME);
        if (currModuleRef == null) {
            StrutsModuleRef[] modules = StrutsProjectRegistry.getSingleton().getModuleRefs(
                    getWebProject());
            if (modules != null && modules.length > 0)
                currModuleRef = modules[0];
        }
        moduleRef = currModuleRef;
        if (moduleRef != null) {
            // setTextWithoutUpdate fills the field without firing dialogFieldChanged, so no
            // validation runs while the controls are still being built.
            projectModuleName.setTextWithoutUpdate(makeStrutsModuleRefName(moduleRef));
            getStrutsWizard().setWebProject(moduleRef.webProject);
        } else
            projectModuleName.setTextWithoutUpdate(""); //$NON-NLS-1$
        projectModuleName.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setWidthHint(projectModuleName.getTextControl(null),
                getMaxFieldWidth(50));
        LayoutUtil.setHorizontalGrabbing(projectModuleName.getTextControl(null));
        // In editor mode the module is fixed: the text is disabled and the browse button is
        // hidden.
        if (isEditor()) {
            projectModuleName.setEnabled(false);
            projectModuleName.getChangeControl(null).setVisible(false);
        }
    }

    /**
     * Shows the active module name as a plain label rather than the editable moduleName field. The
     * field is still filled silently so that moduleChanged sees the value; with no active module
     * it stays empty, and moduleChanged reports an error.
     */
    protected void createModuleNameControls(Composite composite, int nColumns) {
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData());
        label.setText(Messages.label_module_name);
        String mName = StrutsPlugin.getDefault().getActiveStrutsModuleName();
        if (mName != null)
            moduleName.setTextWithoutUpdate(mName);
        label = new Label(composite, SWT.NONE);
        label.setText(mName != null ? mName : ""); //$NON-NLS-1$
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // The first label takes one column and this one spans the rest of the row.
        gd.horizontalSpan = nColumns - 1;
        label.setLayoutData(gd);
    }

    protected void createModuleNameControls1(Composite composite, int nColumns) {
    }

    /**
     * The text spans nColumns - 1 cells and an empty cell closes the row. The typed text later
     * feeds instanceName and typeName.
     */
    protected void createUseCaseControls(Composite composite, int nColumns) {
        useCase.doFillIntoGrid(composite, nColumns - 1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(useCase.getTextControl(null),
                getMaxFieldWidth());
    }

    protected void createActionInputControls(Composite composite, int nColumns) {
        input.doFillIntoGrid(composite, nColumns);
        // The label set in the constructor is replaced here, after the field is placed in the
        // grid.
        input.setLabelText(Messages.NewEasyStrutsWizardPage_label_input_source);
        input.enableButton(true);
        LayoutUtil.setWidthHint(input.getTextControl(null),
                getMaxFieldWidth(50));
        LayoutUtil.setHorizontalGrabbing(input.getTextControl(null));
        // Sizes the browse button with the standard SWT button height and width hints so it
        // matches the other dialog buttons.
        Button change = input.getChangeControl(composite);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.heightHint = SWTUtil.getButtonHeightHint(change);
        gd.widthHint = SWTUtil.getButtonWidthHint(change);
        change.setLayoutData(gd);
    }

    /**
     * The checkbox starts unchecked and the path field starts disabled; enabling them is left to
     * the subclass's change hook.
     */
    protected void createFormJSPControls(Composite composite, int nColumns) {
        newJspSelection.doFillIntoGrid(composite, nColumns);
        newJspSelection.setSelection(false);
        newJspPath.doFillIntoGrid(composite, nColumns - 1);
        newJspPath
                .setLabelText(Messages.NewEasyStrutsWizardPage_label_new_jsp_path);
        newJspPath.setEnabled(false);
        LayoutUtil.setWidthHint(newJspPath.getTextControl(null),
                getMaxFieldWidth());
        DialogField.createEmptySpace(composite);
    }

    /**
     * Does the same as the overload above, but on its own 4-column composite with the tab margins,
     * added to the folder as a tab titled "JSP".
     */
    protected void createFormJSPControls(TabFolder tabFolder) {
        Composite composite = new Composite(tabFolder, SWT.NULL);

        int nColumns = 4;
        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        layout.marginHeight = TAB_PAGE_MARGIN_HT;
        layout.marginWidth = TAB_PAGE_MARGIN_WIDTH;
        composite.setLayout(layout);

        newJspSelection.doFillIntoGrid(composite, nColumns);
        newJspSelection.setSelection(false);
        newJspPath.doFillIntoGrid(composite, nColumns - 1);
        newJspPath
                .setLabelText(Messages.NewEasyStrutsWizardPage_label_new_jsp_path);
        newJspPath.setEnabled(false);
        LayoutUtil.setWidthHint(newJspPath.getTextControl(null),
                getMaxFieldWidth());
        DialogField.createEmptySpace(composite);
        TabItem tiFormJSPPage = new TabItem(tabFolder, SWT.NULL);
        tiFormJSPPage.setText("JSP");
        tiFormJSPPage.setControl(composite);
    }

    /**
     * Limits the list to about 8 text lines, stops it taking extra vertical space, and gives it
     * the default 60-character width.
     */
    protected void createSetPropertiesControls(Composite composite, int nColumns) {
        setProperties.doFillIntoGrid(composite, nColumns);
        GridData listGridData = (GridData) setProperties.getListControl(null).getLayoutData();
        listGridData.heightHint = convertHeightInCharsToPixels(8);
        listGridData.grabExcessVerticalSpace = false;
        listGridData.widthHint = getMaxFieldWidth();
    }

    protected NewEasyStrutsWizard getStrutsWizard() {
        return (NewEasyStrutsWizard) getWizard();
    }

    /**
     * Returns true only when the owning wizard reports a web project.
     */
    protected boolean hasWebProject() {
        if (getWebProject() != null)
            return true;
        return false;
    }

    /**
     * Returns null when the page has no wizard yet, instead of failing on the cast result.
     */
    protected IWebProject getWebProject() {
        NewEasyStrutsWizard wizard = getStrutsWizard();
        return wizard != null ? wizard.getWebProject() : null;
    }

    protected StrutsProject getStrutsProject(boolean createIfNeeded) {
        NewEasyStrutsWizard wizard = getStrutsWizard();
        return wizard != null ? wizard.getStrutsProject(createIfNeeded) : null;
    }

    /**
     * The default field width is 60 average characters, converted to pixels with the page's font
     * metrics.
     */
    protected int getMaxFieldWidth() {
        return convertWidthInCharsToPixels(60);
    }

    protected int getMaxFieldWidth(int nChars) {
        return convertWidthInCharsToPixels(nChars);
    }

    protected StrutsModuleRef getModuleRef() {
        return moduleRef;
    }

    /**
     * Opens the module chooser over the Struts-enabled web projects of the given type. On Cancel
     * it returns null and moduleRef is left unchanged. On OK the first selection becomes
     * moduleRef, and setText fires the field listener, unlike the silent setTextWithoutUpdate used
     * at creation.
     */
    protected StrutsModuleRef chooseStrutsModuleRef(int type) {
        ProjectModuleSelectionDialog dialog = new ProjectModuleSelectionDialog(
                null, type);
        dialog.setInput(StrutsPlugin.getStrutsEnabledWebProjects(type));
        if (dialog.open() == ElementListSelectionDialog.CANCEL)
            return null;
        moduleRef = (StrutsModuleRef) dialog.getFirstResult();
        projectModuleName.setText(makeStrutsModuleRefName(moduleRef));
        return moduleRef;
    }

    protected IType chooseType() {
        return chooseType(null,
                NewWizardMessages.NewTypeWizardPage_SuperClassDialog_title,
                NewWizardMessages.NewTypeWizardPage_SuperClassDialog_message);
    }

    /**
     * Looks for the Java project first on the wizard's web project and then on the workbench
     * selection. If there is none, it shows an error dialog and returns null. Otherwise it opens a
     * single-selection class dialog scoped to that project and returns the first chosen type. It
     * returns null on Cancel, on an empty result or on a JavaModelException.
     */
    protected IType chooseType(ISelectionStatusValidator validator,
            String title, String message) {
        if (hasWebProject())
            getWebProject().getProject();

        IJavaProject currentProject = null;
        if (hasWebProject())
            currentProject = getWebProject().getJavaProject();

        IJavaProject jp = currentProject != null ? currentProject : ProjectEclipseUtils.getSelectedJavaProject();

        if (jp == null) {
            MessageDialog.openError(
                    null, Messages.NewEasyStrutsWizardPage_dialog_error_title_system_error,
                    Messages.NewEasyStrutsWizardPage_dialog_error_message_search_failed_internal_error);
            return null;
        }

        // search scope covering the whole project
        IJavaSearchScope jss = SearchEngine.createJavaSearchScope(new IJavaElement[] { jp });

        // prepare dialog
        SelectionDialog dialog;
        Object[] responseObjects = null;
        try {
            dialog = JavaUI.createTypeDialog(getShell(), getWizard().getContainer(), jss, IJavaElementSearchConstants.CONSIDER_CLASSES, false // multiple?
            );
            dialog.setTitle(title);
            dialog.setMessage(message);
            // The validator can only be attached through FilteredTypesSelectionDialog, so this
            // cast needs JavaUI to return that dialog type.
            if (validator != null)
                ((FilteredTypesSelectionDialog) dialog).setValidator(validator);
            if (dialog.open() != SelectionDialog.OK)
                return null;
            responseObjects = dialog.getResult();
            if (responseObjects == null || responseObjects.length <= 0)
                return null;
            return (IType) responseObjects[0];
        } catch (JavaModelException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists the packages in the project's first source root. With no root, or when reading the
     * children fails, the dialog opens with an empty list and shows the "empty" message. Matching
     * is case-sensitive.
     */
    protected IPackageFragment choosePackage() {
        IPackageFragmentRoot froot = getPackageFragmentRoot();
        IJavaElement[] packages = null;
        try {
            if (froot != null)
                packages = froot.getChildren();
        } catch (JavaModelException e) {
            JavaPlugin.log(e);
        }
        if (packages == null) {
            packages = new IJavaElement[] {};
        }

        ElementListSelectionDialog dialog = new ElementListSelectionDialog(
                getShell(), new JavaElementLabelProvider(
                        JavaElementLabelProvider.SHOW_DEFAULT));

        dialog.setIgnoreCase(false);
        dialog
                .setTitle(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_title);
        dialog
                .setMessage(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_description);
        dialog
                .setEmptyListMessage(NewWizardMessages.NewTypeWizardPage_ChoosePackageDialog_empty);
        dialog
                .setElements(packages);

        if (dialog.open() == ElementListSelectionDialog.OK) {
            return (IPackageFragment) dialog.getFirstResult();
        }
        return null;
    }

    /**
     * Works like the lookup in the constructor, but it prefers the wizard's web project, logs
     * failures through the plugin and returns null when no source root exists.
     */
    private IPackageFragmentRoot getPackageFragmentRoot() {
        try {
            IJavaProject jp = null;
            if (hasWebProject())
                jp = getWebProject().getJavaProject();
            if (jp == null)
                jp = ProjectEclipseUtils.getSelectedJavaProject();
            if (jp == null)
                return null;
            IPackageFragmentRoot[] pfrs = jp.getPackageFragmentRoots();
            for (int i = 0; i < pfrs.length; i++) {
                if (pfrs[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
                    return pfrs[i];
                }
            }
            return null;
        } catch (JavaModelException e) {
            StrutsPlugin.getDefault().log(e);
        }
        return null;
    }

    /**
     * Uses the struts-config DTD comment for the element named by text within group as the
     * tooltip, and falls back to the raw text when there is no such comment. The same rule applies
     * in the overloads below.
     */
    protected void toolTip(String group, StringDialogField field, String text) {
        if (DTDReader.getStrutsConfigComment(group, text) != null) {
            field.getTextControl(null).setToolTipText(
                    DTDReader.getStrutsConfigComment(group, text));
        } else {
            field.getTextControl(null).setToolTipText(text);
        }
    }

    protected void toolTip(String group, Control control, String text) {
        if (DTDReader.getStrutsConfigComment(group, text) != null) {
            control.setToolTipText(DTDReader.getStrutsConfigComment(group, text));
        } else {
            control.setToolTipText(text);
        }
    }

    protected void toolTip(String group, ComboDialogField field, String text) {
        if (DTDReader.getStrutsConfigComment(group, text) != null) {
            field.getComboControl(null).setToolTipText(
                    DTDReader.getStrutsConfigComment(group, text));
        } else {
            field.getComboControl(null).setToolTipText(text);
        }
    }

    /**
     * The text array needs at least one entry per button in the group; a shorter array throws
     * ArrayIndexOutOfBoundsException while the tooltips are being set.
     */
    protected void toolTip(String group, SelectionButtonDialogFieldGroup field,
            String[] text) {
        for (int j = 0; j < field.getNumberOfControls(); j++)
            if (DTDReader.getStrutsConfigComment(group, text[j]) != null) {
                field.getSelectionButton(j).setToolTipText(
                        DTDReader.getStrutsConfigComment(group, text[j]));
            } else {
                field.getSelectionButton(j).setToolTipText(text[j]);
            }
    }

    /**
     * Turns the camel-cased use case into a variable-style name by lowercasing its first letter:
     * "list all users" becomes "ListAllUsers", then "listAllUsers". An empty use case makes
     * substring(0, 1) throw, and the result is "".
     */
    protected String instanceName() {
        try {
            String instanceName = useCaseToName();
            instanceName = new StringBuffer(instanceName.substring(0, 1).toLowerCase()).append(
                    instanceName.substring(1, instanceName.length())).toString();
            return instanceName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Removes '*' and '\' characters before uppercasing the first letter: "edit *" gives "Edit*"
     * and then "Edit". The method returns "" if nothing is left, because substring throws.
     */
    protected String typeName() {
        try {
            String name = useCaseToName();
            name = name.replaceAll("[*\\\\]", "");
            name = new StringBuffer(name.substring(0, 1).toUpperCase()).append(
                    name.substring(1, name.length())).toString();
            return name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Splits the use case on spaces only and uppercases the first character of each token. Tabs
     * and other characters stay inside the tokens, and repeated spaces produce no empty tokens.
     */
    private String useCaseToName() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("");
        StringTokenizer tk = new StringTokenizer(useCase.getText(), " ");
        while (tk.hasMoreElements()) {
            String tmp = tk.nextToken();
            tmp = new StringBuffer(tmp.substring(0, 1).toUpperCase()).append(
                    tmp.substring(1, tmp.length())).toString();
            buffer.append(tmp);
        }
        return buffer.toString();
    }

    /**
     * Reduces several field statuses to the most severe one, so a single error anywhere blocks the
     * page.
     */
    protected void updateStatus(IStatus[] status) {
        updateStatus(StatusUtil.getMostSevere(status));
    }

    /**
     * Only an ERROR status makes the page incomplete; warnings and infos still let the user
     * finish.
     */
    protected void updateStatus(IStatus status) {
        fCurrStatus = status;
        setPageComplete(!status.matches(IStatus.ERROR));
        if (fPageVisible) {
            StatusUtil.applyToStatusLine(this, status);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see DialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        // Records visibility after the superclass call so later updateStatus calls know whether to
        // write to the status line.
        super.setVisible(visible);
        fPageVisible = visible;
    }

    /**
     * Sends every event from both the string-button fields and the list field to the abstract
     * hooks. Both customButtonPressed variants go to typePageCustomButtonPressed, both
     * selectionChanged variants go to listAdapterSelectionChanged, and double clicks are ignored.
     */
    private class TypeFieldsAdapter implements IStringButtonAdapter,
            IDialogFieldListener, IListAdapter {
        // -------- IStringButtonAdapter --------
        public void changeControlPressed(DialogField field) {
            typePageChangeControlPressed(field);
        }

        public void customButtonPressed(DialogField field, int index) {
            typePageCustomButtonPressed(field, index);
        }

        public void selectionChanged(DialogField field) {
            listAdapterSelectionChanged(field);
        }

        public void doubleClicked(ListDialogField field) {
        }

        // -------- IDialogFieldListener --------
        public void dialogFieldChanged(DialogField field) {
            typePageDialogFieldChanged(field);
        }

        public void customButtonPressed(ListDialogField field, int index) {
            typePageCustomButtonPressed(field, index);
        }

        public void selectionChanged(ListDialogField field) {
            listAdapterSelectionChanged(field);
        }
    }

    /**
     * These four hooks receive all field events from the adapter. Subclasses decide which
     * validator to run for each field and then call updateStatus.
     */
    protected abstract void typePageChangeControlPressed(DialogField field);

    protected abstract void typePageCustomButtonPressed(DialogField field,
            int index);

    protected abstract void typePageDialogFieldChanged(DialogField field);

    protected abstract void listAdapterSelectionChanged(DialogField field);

    /**
     * Hook method that gets called when the type name has changed. The
     * method validates the type name and returns the status of the
     * validation.
     * <p>
     * Subclasses may extend this method to perform their own validation.
     * </p>
     * 
     * @return the status of the validation
     */
    protected IStatus typeNameChanged(StringDialogField field) {
        // With checkExistence false, the mustExist argument has no effect, so only the name's
        // syntax is checked.
        return typeNameChanged(field.getText(), false, false);
    }

    /**
     * Hook method that gets called when the type name has changed. The
     * method validates the type name, checks whether the type exists and
     * returns the status of the validation.
     * <p>
     * Subclasses may extend this method to perform their own validation.
     * </p>
     * 
     * @return the status of the validation
     */
    protected IStatus typeNameChanged(StringDialogField field,
            boolean mustBeNew) {
        // mustBeNew true requires the type not to exist (duplicate check). False requires it to
        // exist, so mustExist is its inverse.
        return typeNameChanged(field.getText(), true, !mustBeNew);
    }

    /**
     * Fills the {0} placeholder of pattern with binding, for the single-argument JDT wizard
     * messages.
     */
    private static String format(String pattern, String binding) {
        return MessageFormat.format(pattern, new String[] { binding });
    }

    /**
     * A hook method that gets called when the type name has changed. The
     * method validates the type name and, if requested, whether the type
     * exists, and returns the status of the validation.
     * <p>
     * Subclasses may extend this method to perform their own validation.
     * </p>
     * 
     * @return the status of the validation
     */
    protected IStatus typeNameChanged(String typeName, boolean checkExistence, boolean mustExist) {
        // Checks run in order: an empty name is an error; a syntax error from JavaConventions is
        // an error; a syntax warning is kept while checking continues. Existence is then tested
        // when requested, and a later error replaces the warning. Any exception is swallowed and
        // the status built so far is returned.
        StatusInfo status = new StatusInfo();
        try {
            if (Util.isNullOrEmpty(typeName)) {
                status.setError(format(
                        NewWizardMessages.NewTypeWizardPage_error_EnterTypeName,
                        typeName));
                return status;
            }

            IStatus val = JavaConventions.validateJavaTypeName(typeName);
            if (val.getSeverity() == IStatus.ERROR) {
                status.setError(format(
                        NewWizardMessages.NewTypeWizardPage_error_InvalidTypeName,
                        typeName));
                return status;
            }

            if (val.getSeverity() == IStatus.WARNING) {
                status.setWarning(format(
                        NewWizardMessages.NewTypeWizardPage_warning_TypeNameDiscouraged,
                        typeName));
            }

            if (checkExistence) {
                boolean typeExists = FileUtils.classExist(null, typeName);
                // A type counts as existing if either source finds it: a class that
                // FileUtils.classExist can load, or a .java file in the cached source root.
                typeExists |= resourceExists(typeName);
                // With mustExist false, an existing name is a duplicate error. For example,
                // typeNameChanged("pkg.Foo", true, false) fails when pkg/Foo.java exists.
                if (typeExists && !mustExist) {
                    status.setError(format(
                            NewWizardMessages.NewTypeWizardPage_error_TypeNameExists,
                            typeName));
                }

                if (!typeExists && mustExist) {
                    status.setError(Messages.NewEasyStrutsWizardPage_error_type_not_exist);
                }
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Splits the name at its last dot: "a.b.Foo" gives package "a.b" and file "Foo.java". For
     * "Foo" with no dot, the file becomes "Foo.java"; substring(0, -1) then throws and pkgName
     * stays "", which is the default package. The file is checked on disk at its filesystem
     * location rather than through the workspace.
     */
    private boolean resourceExists(String fullyQualifiedName) {
        if (packageFragmentRoot == null) {
            return false;
        }
        String fileName = null;
        String pkgName = "";
        try {
            fileName = fullyQualifiedName.substring(fullyQualifiedName.lastIndexOf(".") + 1)
                    + ".java";
            pkgName = fullyQualifiedName.substring(0, fullyQualifiedName.lastIndexOf("."));
        } catch (Exception e) {
        }
        final IPackageFragment pkg = packageFragmentRoot.getPackageFragment(pkgName);
        if (pkg == null)
            return false;
        IFile f = ((IContainer) pkg.getResource()).getFile(new Path(fileName));
        File javaFile = new File(f.getLocation().toOSString());
        return javaFile.exists();
    }

    //-- Super Class Name

    /**
     * Hook method that gets called when the superclass name has changed.
     * Evaluates the severity of the name and any other tests that should be
     * performed on the string.
     * 
     * @return the status of the validation
     */
    protected IStatus superTypeNameChanged(String superTypeName) {
        // Accepts an empty name, the default supertype text and any name containing '{' without
        // further checks, so variable-substituted class names pass. A syntax error returns at
        // once; a syntax warning carries the validator's message and checking goes on to the
        // existence test.
        StatusInfo status = new StatusInfo();
        try {
            if (Util.isNullOrEmpty(superTypeName)) {
                // accept the empty field
                return status;
            }
            if (DEFAULT_SUPERTYPE_TEXT.equals(superTypeName)) {
                return status;
            }
            if (this.hasVariableSubstitution(superTypeName))
                return status;

            IStatus val = JavaConventions.validateJavaTypeName(superTypeName);
            if (val.getSeverity() == IStatus.ERROR) {
                status.setError(NewWizardMessages.NewTypeWizardPage_error_InvalidSuperClassName);
                return status;
            } else if (val.getSeverity() == IStatus.WARNING) {
                status.setWarning(MessageFormat.format(
                        Messages.NewEasyStrutsWizardPage_warning_type_name_discouraged,
                        val.getMessage()));
                // continue checking
            }

            // A superclass that classExist cannot find is reported through setError, so through
            // updateStatus it blocks page completion.
            boolean classExists = FileUtils.classExist(null, superTypeName);
            if (!classExists)
                status.setError("Warning: Superclass does not exist.");
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Builds the message argument from the field's label: "Name:" becomes "'Name'" by adding a
     * leading quote and turning the colon into the closing quote. A blank field gives the
     * "required" error; otherwise StrutsUtils.validateName decides whether to give the "invalid"
     * error.
     */
    protected IStatus nameChanged(StringDialogField field) {
        StatusInfo status = new StatusInfo();

        try {
            if (field.getText().trim().length() == 0)
                status.setError(MessageFormat.format(
                        Messages.error_required,
                        new Object[] { "'" + field.getLabelControl(null).getText().replace(':',
                                '\'') }));
            else if (!StrutsUtils.validateName(field.getText().trim()))
                status.setError(MessageFormat.format(
                        Messages.error_invalid,
                        new Object[] { "'" + field.getLabelControl(null).getText().replace(':',
                                '\'') }));
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Uses the field's own label text so the error messages name the field the user sees.
     */
    protected IStatus pathChanged(StringDialogField field) {
        return pathChanged(field.getText(), field.getLabelControl(null).getText());
    }

    protected IStatus pathChanged(ComboDialogField field) {
        return pathChanged(field.getText(), field.getLabelControl(null).getText());
    }

    /**
     * An empty path gives the "required" error. Otherwise validatePattern runs first and its own
     * status is returned when it reports an error. Only after that is the path checked with
     * StrutsUtils.validateConfigPath. Exceptions leave the status built so far.
     */
    protected IStatus pathChanged(String path, String labelText) {
        StatusInfo status = new StatusInfo();

        try {
            if (Util.isNullOrEmpty(path)) {
                status.setError(MessageFormat.format(
                        Messages.error_required,
                        new Object[] { "'" + labelText.replace(':', '\'') }));
                return status;
            }

            IStatus val = validatePattern(path, labelText);
            if (val.getSeverity() == IStatus.ERROR) {
                status.setError(MessageFormat.format(
                        Messages.error_required,
                        new Object[] { "'" + labelText.replace(':', '\'') }));
                return val;
            }

            if (!StrutsUtils.validateConfigPath(path))
                status.setError(MessageFormat.format(
                        Messages.error_path_invalid,
                        new Object[] { "'" + labelText.replace(':', '\'') }));
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Hook method that gets called when the project module name has changed.
     * The method validates the module config path and returns the status of
     * the validation. The validation also updates the wizard's web project.
     * <p>
     * Subclasses may extend this method to perform their own validation.
     * </p>
     * 
     * @return the status of the validation
     */
    protected IStatus projectModuleNameChanged() {
        // The steps, in order: an empty text is an error. Text equal to the current moduleRef's
        // config path is OK at once, leaving the wizard untouched. A path that does not exist in
        // the workspace is an error. Otherwise the registry lookup replaces moduleRef, possibly
        // with null, and the wizard's web project is set to that module's project, or to null when
        // the path is not a known module.
        StatusInfo status = new StatusInfo();
        IWebProject configProject = null;
        String moduleText = projectModuleName.getText().trim();
        if (moduleText == null || Util.isNullOrEmpty(moduleText)) {
            status.setError(Messages.NewEasyStrutsWizardPage_error_project_module_unspecified);
            return status;
        } else if (moduleRef != null && moduleRef.configPath.toString().equals(moduleText)) {
            status.setOK();
            return status;
        } else if (!Util.getWorkspace().getRoot().exists(new Path(moduleText))) {
            status.setError(Messages.NewEasyStrutsWizardPage_error_module_file_not_exist);
            return status;
        }

        moduleRef = StrutsProjectRegistry.getSingleton().getModuleRef(moduleText);
        try {
            if (moduleRef == null)
                status.setError(Messages.NewEasyStrutsWizardPage_error_project_module_invalid);
            else {
                configProject = moduleRef.webProject;
                status.setOK();
            }
        } catch (Exception e) {
        }
        if (getStrutsWizard() != null)
            getStrutsWizard().setWebProject(configProject);
        return status;
    }

    /**
     * Only a text that is exactly empty is rejected; whitespace-only text passes because it is not
     * trimmed.
     */
    protected IStatus moduleChanged() {
        StatusInfo status = new StatusInfo();
        try {
            if ("".equals(moduleName.getText()))
                status.setError(Messages.NewEasyStrutsWizardPage_error_no_module_selected);
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * The trimmed combo text is resolved through J2EECore. The wizard's web project is always
     * reset, and it becomes null when nothing is selected or the lookup throws.
     */
    protected IStatus projectChanged() {
        StatusInfo status = new StatusInfo();
        String projectTextValue = projectName.getText().trim();
        IWebProject configProject = null;
        try {
            if ("".equals(projectTextValue))
                status.setError(Messages.NewEasyStrutsWizardPage_error_no_project_selected);
            else {
                configProject = J2EECore.getDefault().getWebProject(projectTextValue);
            }
        } catch (Exception e) {
        }
        getStrutsWizard().setWebProject(configProject);
        return status;
    }

    /**
     * Looks the path up in the active Struts model. If the lookup throws, the status stays OK.
     */
    protected IStatus actionPathChanged(String path) {
        StatusInfo status = new StatusInfo();
        try {
            if (StrutsModelUtils.findActionMapping(StrutsPlugin.getActiveStrutsModel(), path) == null)
                status.setError(Messages.error_action_not_found);
        } catch (Exception e) {
        }
        return status;
    }

    protected String normalizeModuleName(String text) {
        String normalizedModuleName = text == null ? "" : moduleName.getText().trim();
        if (normalizedModuleName.equals("<default>"))
            normalizedModuleName = "";
        return normalizedModuleName;
    }

    /**
     * Returns the config path string that the project-module field shows and that
     * projectModuleNameChanged compares against, or "" for null.
     */
    protected String makeStrutsModuleRefName(StrutsModuleRef moduleRef) {
        if (moduleRef == null)
            return "";
        return moduleRef.configPath.toString();
    }

    public abstract boolean isEditor();

    /**
     * Joins name parts into a dotted type name. Each part except the last has '/' turned into '.'
     * and gets a trailing dot if missing, and blank parts are skipped. For example, ["com/x",
     * "Foo"] gives "com.x." + "Foo" = "com.x.Foo".
     */
    protected String makeFullTypeName(List elements) {
        StringBuffer buffer = new StringBuffer();
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            String name = ((String) iter.next()).trim();
            if (name.length() == 0)
                continue;
            if (iter.hasNext()) {
                name = name.replace('/', '.');
                if (!name.endsWith("."))
                    name = name + "."; //$NON-NLS-1$
            }
            buffer.append(name);
        }
        return buffer.toString();
    }

    /**
     * Closes the container's shell first and then disposes the wizard.
     */
    protected void closeWizard() {
        getWizard().getContainer().getShell().close();
        getWizard().dispose();
    }

    /**
     * Returns true when the path contains '*' anywhere; null or empty paths have no wildcards.
     */
    protected boolean hasWildcards(String path) {
        if (Util.isNullOrEmpty(path))
            return false;
        else if (path.indexOf('*') > -1)
            return true;
        return false;
    }

    protected boolean hasVariableSubstitution(String path) {
        return hasVariableSubstitution(path, false);
    }

    /**
     * Without validation, any '{' counts as a substitution. With validation, the brace syntax must
     * also pass hasValidVariableSubstitution.
     */
    protected boolean hasVariableSubstitution(String path, boolean shouldValidate) {
        if (Util.isNullOrEmpty(path))
            return false;
        else if (path.indexOf('{') > -1)
            if (shouldValidate)
                return hasValidVariableSubstitution(path);
            else
                return true;
        return false;
    }

    // Each '{' must be followed by one or more digits and a closing '}'.
    protected boolean hasValidVariableSubstitution(String path) {
        // Walks the path with two flags: begunSub is set inside an open brace, and midVarSub once
        // a digit follows it. "a{1}b" clears both flags at '}' and returns true. "a{}" stops at
        // '}' with no digit, and "{{" stops at the second '{'; both then return false because
        // begunSub is still set. A '}' outside braces returns false at once.
        if (Util.isNullOrEmpty(path))
            return false;
        boolean begunSub = false;
        boolean midVarSub = false;
        for (int i = 0; i < path.length(); i++) {
            char thisChar = path.charAt(i);
            if (thisChar == '{')
                if (begunSub)
                    break;
                else
                    begunSub = true;
            else if (thisChar == '}')
                if (begunSub)
                    if (midVarSub) {
                        begunSub = midVarSub = false;
                    } else
                        break;
                else
                    return false;
            else if (!begunSub || Character.isDigit(thisChar)) {
                if (begunSub && Character.isDigit(thisChar))
                    midVarSub = true;
            } else
                break;
        }
        // Both flags must be clear at the end, so a path ending in an unclosed "{1" is rejected.
        if (!begunSub && !midVarSub)
            return true;
        return false;
    }

    /**
     * Wildcards are allowed only when the wizard's Struts version is above 1.
     */
    protected boolean areWildCardsSupported() {
        if (getStrutsVersion() > 1)
            return true;
        return false;
    }

    /**
     * Always OK here, so the error branch in pathChanged is reached only when a subclass overrides
     * this check.
     */
    protected IStatus validatePattern(String path, String labelText) {
        return Util.getOKStatus();
    }

}
