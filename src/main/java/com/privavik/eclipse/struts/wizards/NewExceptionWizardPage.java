/*
 * Builds the wizard page that collects a Struts exception declaration: an optional action scope,
 * key, type, path, scope, handler and bundle. The constructor creates every dialog field with the
 * shared adapter as listener, and createControl lays them out in a four-column grid, fills in
 * defaults and, when an ExceptionConfig was passed in, copies its values into the fields and locks
 * the module and action-scope fields. typePageDialogFieldChanged recomputes one IStatus per field
 * and passes all seven to updateStatus through doStatusUpdate. typePageChangeControlPressed opens
 * the chooser that matches a pressed button and writes the picked value back into its field.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.dialogs.ActionSelectionDialog;
import com.privavik.eclipse.struts.dialogs.MessageResourcesSelectionDialog;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import java.text.MessageFormat;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ExceptionConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonStatusDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Exception Declaration page.
 */
public class NewExceptionWizardPage extends NewEasyStrutsWizardPage  {
    /**
     * Used as the page name passed to super and as the tooltip prefix in createControl.
     */
    protected static String PAGE_NAME = "exception"; //$NON-NLS-1$
    /**
     * The declaration being edited; null means the page creates a new one, which is exactly what
     * isEditor tests.
     */
    protected ExceptionConfig exceptionConfig;
    protected StringButtonStatusDialogField actionScope;
    protected ComboDialogField scope;
    protected StringDialogField key;
    protected StringButtonDialogField type;
    protected StringButtonDialogField path;
    protected StringButtonStatusDialogField handler;
    protected StringButtonStatusDialogField bundle;
    /**
     * One status per field, each replaced on every pass of typePageDialogFieldChanged and read
     * together by doStatusUpdate.
     */
    protected IStatus scopeStatus;
    protected IStatus keyStatus;
    protected IStatus typeStatus;
    protected IStatus pathStatus;
    protected IStatus handlerStatus;
    protected IStatus bundleStatus;

    /**
     * Runs the no-arg constructor first so all fields exist; the config's values reach the fields
     * only later, when createControl calls initFromExceptionConfig.
     */
    public NewExceptionWizardPage(ExceptionConfig exceptionConfig) {
        this();
        this.exceptionConfig = exceptionConfig;
    }

    /**
     * Only builds the field models; no SWT controls exist until createControl fills them into a
     * grid.
     */
    public NewExceptionWizardPage() {
        super(PAGE_NAME);
        actionScope = new StringButtonStatusDialogField(adapter);
        actionScope.setDialogFieldListener(adapter);
        actionScope.setLabelText(Messages.label_action_scope);
        // The status label is sized to the global label because typePageDialogFieldChanged shows
        // that text when the action scope is blank.
        actionScope.setStatusWidthHint(Messages.label_global);
        actionScope.setButtonLabel(Messages.common_button_browse);
        key = new StringDialogField();
        key.setDialogFieldListener(adapter);
        key.setLabelText(Messages.label_exception_key);
        type = new StringButtonDialogField(adapter);
        type.setDialogFieldListener(adapter);
        type.setLabelText(Messages.label_exception_type);
        type.setButtonLabel(Messages.common_button_browse);
        path = new StringButtonDialogField(adapter);
        path.setDialogFieldListener(adapter);
        path.setLabelText(Messages.label_exception_path);
        path.setButtonLabel(Messages.common_button_browse);
        handler = new StringButtonStatusDialogField(adapter);
        handler.setDialogFieldListener(adapter);
        handler.setLabelText(Messages.label_exception_handler);
        handler.setStatusWidthHint(Messages.label_exception_default);
        handler.setButtonLabel(Messages.common_button_browse);

        bundle = new StringButtonStatusDialogField(adapter);
        bundle.setDialogFieldListener(adapter);
        bundle.setLabelText(Messages.label_exception_bundle);
        bundle.setStatusWidthHint(Messages.label_exception_default);
        bundle.setButtonLabel(Messages.common_button_browse);

        // Without SWT.READ_ONLY the scope combo also accepts typed text.
        scope = new ComboDialogField(SWT.DROP_DOWN);
        scope.setLabelText(Messages.common_label_scope);
        scope.setItems(new String[] { "request", // //$NON-NLS-1$
                        "session" //$NON-NLS-1$
                    });
        scope.setDialogFieldListener(adapter);
        // projectModuleName and projectModuleNameStatus come from the base page; starting every
        // status as a fresh StatusInfo keeps the array built in doStatusUpdate free of nulls
        // before the first change.
        projectModuleName.setLabelText(Messages.NewExceptionWizardPage_common_label_module);
        projectModuleNameStatus = new StatusInfo();
        scopeStatus = new StatusInfo();
        keyStatus = new StatusInfo();
        typeStatus = new StatusInfo();
        pathStatus = new StatusInfo();
        handlerStatus = new StatusInfo();
        bundleStatus = new StatusInfo();
    }

    /**
     * Disables the module and action-scope fields so an edited declaration cannot be moved, and
     * maps null or empty config values to "". setTextWithoutUpdate fills the fields without
     * notifying their listeners, so no validation runs while loading.
     */
    protected void initFromExceptionConfig(ExceptionConfig cfg) {
        projectModuleName.setEnabled(false);
        projectModuleName.enableButton(false);
        actionScope.setEnabled(false);
        actionScope.enableButton(false);
        key.setTextWithoutUpdate(Util.isNullOrEmpty(cfg.getKey()) ? "" : cfg.getKey()); //$NON-NLS-1$
        type.setTextWithoutUpdate(Util.isNullOrEmpty(cfg.getType()) ? "" : cfg.getType()); //$NON-NLS-1$
        path.setTextWithoutUpdate(Util.isNullOrEmpty(cfg.getPath()) ? "" : cfg.getPath()); //$NON-NLS-1$
        scope.setTextWithoutUpdate(Util.isNullOrEmpty(cfg.getScope()) ? "" : cfg.getScope()); //$NON-NLS-1$
        handler.setTextWithoutUpdate(Util.isNullOrEmpty(cfg.getHandler()) ? "" : cfg.getHandler()); //$NON-NLS-1$
        bundle.setTextWithoutUpdate(Util.isNullOrEmpty(cfg.getBundle()) ? "" : cfg.getBundle()); //$NON-NLS-1$
    }

    /**
     * A status left out of this array would have no effect on the page's message or completion.
     */
    private void doStatusUpdate() {
        // status of all used components
        IStatus[] status = new IStatus[] { projectModuleNameStatus, scopeStatus, keyStatus, typeStatus, pathStatus, handlerStatus, bundleStatus };
        updateStatus(status);
    }

    protected void createScopeControls(Composite parent, int nColumns) {
        actionScope.doFillIntoGrid(parent, nColumns);
        // The action-scope text box is given a width hint of getMaxFieldWidth(30) and grabs any
        // spare horizontal space in the row.
        LayoutUtil.setWidthHint(actionScope.getTextControl(null), getMaxFieldWidth(30));
        LayoutUtil.setHorizontalGrabbing(actionScope.getTextControl(null));
    }

    protected void createKeyControls(Composite parent, int nColumns) {
        // The key has no button, so it spans three columns and an empty cell fills the fourth to
        // keep the four-column rows aligned.
        key.doFillIntoGrid(parent, nColumns - 1);
        DialogField.createEmptySpace(parent);
        LayoutUtil.setWidthHint(key.getTextControl(null), getMaxFieldWidth());
    }

    protected void createTypeControls(Composite parent, int nColumns) {
        type.doFillIntoGrid(parent, nColumns);
        LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth());
    }

    protected void createPathControls(Composite parent, int nColumns) {
        path.doFillIntoGrid(parent, nColumns);
        LayoutUtil.setWidthHint(path.getTextControl(null), getMaxFieldWidth());
        // The scope combo is laid out here, so it sits in the row directly below the path; like
        // the key it spans three columns plus an empty cell.
        scope.doFillIntoGrid(parent, nColumns - 1);
        DialogField.createEmptySpace(parent);
        LayoutUtil.setWidthHint(scope.getComboControl(null), getMaxFieldWidth(20));
    }

    protected void createHandlerControls(Composite parent, int nColumns) {
        handler.doFillIntoGrid(parent, nColumns);
        LayoutUtil.setWidthHint(handler.getTextControl(null), getMaxFieldWidth(50));
        LayoutUtil.setHorizontalGrabbing(handler.getTextControl(null));
    }

    protected void createBundleControls(Composite parent, int nColumns) {
        bundle.doFillIntoGrid(parent, nColumns);
        LayoutUtil.setWidthHint(bundle.getTextControl(null), getMaxFieldWidth(50));
        LayoutUtil.setHorizontalGrabbing(bundle.getTextControl(null));
    }

    public void createControl(Composite parent) {
        String version = Integer.toString(getStrutsVersion());
        // The Struts version number goes into the title, and the description picks the edit or
        // create text from isEditor; for example, getStrutsVersion() returning 1 puts "1" into
        // both strings.
        setTitle(MessageFormat.format(Messages.NewExceptionWizardPage_dialog_title_struts_exception_declaration,
                    new Object[] { version }));
        setDescription(MessageFormat.format(Messages.NewExceptionWizardPage_dialog_description_create_edit_exception,
                    new Object[] { isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit : Messages.NewActionMultipageWizardPage_common_text_create,
                                   version
                                 }));
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        // Four columns fit the widest rows, whose status fields take a label, a text, a button and
        // a status cell.
        int nColumns = 4;
        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        composite.setLayout(layout);
        // The order of these calls is the top-to-bottom order of the rows, with separators setting
        // the scope rows and the handler rows apart.
        createProjectModuleNameControls(composite, nColumns);
        createScopeControls(composite, nColumns);
        createSeparator(composite, nColumns);
        createKeyControls(composite, nColumns);
        createTypeControls(composite, nColumns);
        createPathControls(composite, nColumns);
        createSeparator(composite, nColumns);
        createHandlerControls(composite, nColumns);
        createBundleControls(composite, nColumns);

        toolTip(PAGE_NAME, path, "path");
        toolTip(PAGE_NAME, key, "key");
        toolTip(PAGE_NAME, type, "type");
        toolTip(PAGE_NAME, handler, "handler");
        toolTip(PAGE_NAME, bundle, "bundle");
        setControl(composite);
        // The handler defaults to the value a new ExceptionConfig holds; unlike
        // setTextWithoutUpdate, setText notifies the field's listener.
        handler.setText(new ExceptionConfig().getHandler());
        // The page starts incomplete whatever defaults were filled in above.
        setPageComplete(false);
        // default the action scope to the path of the active action
        StrutsPlugin plugin = StrutsPlugin.getDefault();
        StrutsModelElement action = plugin.getActiveAction();
        // With no active action, or an action without a path attribute, the scope text stays "",
        // which typePageDialogFieldChanged shows as global.
        StrutsModelElement attr = action != null ? action.getPathAttr() : null;
        actionScope.setText(attr != null ? attr.getValue() : ""); //$NON-NLS-1$
        // Runs after the defaults so the edited values replace them, including the handler; the
        // action scope keeps the active-action value but is disabled.
        if (isEditor())
            initFromExceptionConfig(getExceptionConfig());
        key.setFocus();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$
    }

    public boolean isEditor() {
        return getExceptionConfig() != null;
    }

    public ExceptionConfig getExceptionConfig() {
        return exceptionConfig;
    }

    public void init(IStructuredSelection selection) {
    }

    protected int getMaxFieldWidth() {
        return super.getMaxFieldWidth();
    }

    /**
     * Every field is revalidated whatever field changed, so each status always matches the current
     * text.
     */
    protected void typePageDialogFieldChanged(DialogField field) {
        projectModuleNameStatus = projectModuleNameChanged();
        // The test is an exact comparison with "", so whitespace-only text counts as non-empty and
        // is validated as an action path.
        if (!"".equals(actionScope.getText())) { //$NON-NLS-1$
            scopeStatus = actionPathChanged(actionScope.getText());
            actionScope.setStatus(""); //$NON-NLS-1$
        } else {
            scopeStatus = new StatusInfo();
            actionScope.setStatus(Messages.label_global);
        }
        keyStatus = nameChanged(key);
        typeStatus = typeNameChanged(type, false);
        pathStatus = pathChanged(path);

        // Handler and bundle are checked only when non-empty. An empty field is OK.
        if (!"".equals(handler.getText())) { //$NON-NLS-1$
            handlerStatus = typeNameChanged(handler, false);
        } else {
            handlerStatus = new StatusInfo();
        }
        if (!"".equals(bundle.getText())) { //$NON-NLS-1$
            bundleStatus = nameChanged(bundle);
        } else {
            bundleStatus = new StatusInfo();
        }
        doStatusUpdate();
    }

    protected void listAdapterSelectionChanged(DialogField field) {
    }

    /**
     * Each branch compares the pressed field by identity; a chooser that returns nothing leaves
     * its field unchanged.
     */
    protected void typePageChangeControlPressed(DialogField field) {
        if (field == projectModuleName) {
            chooseStrutsModuleRef(getStrutsVersion());
        }
        if (field == actionScope) {
            // The action chooser is limited to the module whose name is in moduleName.
            ActionSelectionDialog dialog = new ActionSelectionDialog(getShell(), moduleName.getText(), ActionSelectionDialog.TYPED);
            dialog.open();
            if (dialog.getConfig() != null)
                actionScope.setText(((StrutsModelElement) dialog.getConfig()).getPathAttr().getValue());
        }

        if (field == this.type) {
            IType chosenType = chooseType();
            if (chosenType != null)
                this.type.setText(chosenType.getFullyQualifiedName());
        }

        if (field == handler) {
            IType chosenType = chooseType();
            if (chosenType != null)
                handler.setText(chosenType.getFullyQualifiedName());
        }
        if (field == path) {
            // A null result from the web-app browser leaves the path as it was.
            String dlgPath = EditorUtils.browseWebApp(ProjectEclipseUtils.getSelectedProject(), EditorUtils.PATH);
            if (dlgPath != null) {
                path.setText(dlgPath);
            }
        }
        if (field == bundle) {
            MessageResourcesSelectionDialog dialog = new MessageResourcesSelectionDialog(getShell(), moduleName.getText());
            dialog.open();
            if (dialog.getConfig() != null) {
                StrutsModelElement element = (StrutsModelElement) dialog.getConfig();
                // The bundle field takes the resource's key attribute, or "" when it has none; an
                // empty bundle then counts as OK in typePageDialogFieldChanged.
                String keyAttr = element != null && element.getKeyAttr() != null ? element.getKeyAttr().getValue() : "";
                bundle.setText(keyAttr);
            }
        }
    }

    protected void typePageCustomButtonPressed(DialogField field, int index) {
    }
}
