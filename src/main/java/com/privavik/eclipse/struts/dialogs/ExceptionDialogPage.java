/*
 * Edits an ExceptionConfig through three fields, exception type, key and path, placed in the
 * four-column grid built by the base page. Each field change runs config.validate on the current
 * texts together with attributeList and selectedIndex, then enables OK from config.isError() and
 * shows the exists message when validate returns 2. The two Browse buttons fill type from a class
 * picker and path from a web-app browser, and update copies the texts back into the config.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ExceptionConfig;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ExceptionDialogPage extends ConfigDialogPage {

    private StringButtonDialogField type;
    private StringDialogField key;
    private StringButtonDialogField path;
    
    private ExceptionConfig config = null;

    public ExceptionDialogPage(ExceptionConfig cfg, ListDialogField attributeList, boolean editMode) {
        super(editMode?Messages.dialog_title_edit_struts_exception:Messages.dialog_title_new_struts_exception, cfg, attributeList, editMode);
        setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor("7"));
        
        config = cfg;
        
        type = new StringButtonDialogField(adapter);
        type.setDialogFieldListener(adapter);
        type.setLabelText(Messages.label_exception_type);
        type.setButtonLabel(Messages.common_button_browse);
        
        key = new StringDialogField();
        key.setDialogFieldListener(adapter);
        key.setLabelText(Messages.label_exception_key);
        
        path = new StringButtonDialogField(adapter);
        path.setDialogFieldListener(adapter);
        path.setLabelText(Messages.label_exception_path);
        path.setButtonLabel(Messages.common_button_browse);
    }
    
    protected void createTypeControls(Composite composite, int numColumns) {
        type.doFillIntoGrid(composite, numColumns);
        LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth());
    }
    
    /**
     * Key has no button, so it spans one column fewer and an empty cell fills the fourth, keeping
     * its row aligned with the two button fields.
     */
    protected void createKeyControls(Composite composite, int numColumns) {
        key.doFillIntoGrid(composite, numColumns-1);
        
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(key.getTextControl(null), getMaxFieldWidth());
    }
    
    protected void createPathControls(Composite composite, int numColumns) {
        path.doFillIntoGrid(composite, numColumns);
        LayoutUtil.setWidthHint(path.getTextControl(null), getMaxFieldWidth());
    }
    
    public void createControl(Composite parent) {
        final int numColumns = 4;
        
        Composite composite = super.createControl(parent, numColumns);
        
        createTypeControls(composite, numColumns);
        createKeyControls(composite, numColumns);
        createPathControls(composite, numColumns);
        
        // setTextWithoutUpdate fills the fields without firing the change listener, so no
        // validation runs while the page is built; config is read here without a null check.
        type.setTextWithoutUpdate(getString(config.getType()));
        key.setTextWithoutUpdate(getString(config.getKey()));
        path.setTextWithoutUpdate(getString(config.getPath()));
        
        setControl(composite);
        getShell().setText(getTitle());
        
        type.setFocus();
    }

    protected void listAdapterSelectionChanged(DialogField field) {
    }

    /**
     * Dispatches on the identity of the field whose button was pressed; a cancelled picker (null
     * result) leaves the text as it was.
     */
    protected void typePageChangeControlPressed(DialogField field) {
        if (field == type) {
            IType res= chooseType();
            if (res != null) {
                type.setText(res.getFullyQualifiedName());
            }
        }     
        if(field == path) {
            // Browses the selected project's web app in EditorUtils.PATH mode; a null result means
            // nothing was chosen and the path stays unchanged.
            String str = EditorUtils.browseWebApp(ProjectEclipseUtils.getSelectedProject(), EditorUtils.PATH);
            if(str!=null)
                path.setText(str);
        }
    }

    protected void typePageCustomButtonPressed(DialogField field, int index) {
    }
    
    protected void typePageDialogFieldChanged(DialogField field) {
        // validate returns a code and also records an error state read through isError; only code
        // 2 has its own message, and any other code clears the message even when isError keeps OK
        // disabled.
        int err = config.validate(type.getText(), key.getText(), path.getText(), attributeList, selectedIndex);
        Button okButton = getDialog().getOKButton();
        if(okButton!=null) {
            okButton.setEnabled(!config.isError());
        }
        if(err == 2) {
            setMessage(Messages.ExceptionDialogPage_dialog_error_message_exception_title_exists,
                    IMessageProvider.ERROR);
        } else {
            setMessage(null, IMessageProvider.NONE);
        }
    }

    /**
     * Creates an empty config on first use when none was given, so callers always receive an
     * object.
     */
    protected ConfigWriter getConfig() {
        if(config==null) {
            config = new ExceptionConfig();
        }
        return config;
    }
    
    /**
     * Writes the field texts into the config as they stand, empty strings included, creating the
     * config first if needed.
     */
    protected void update() {
        if(config==null) {
            config = new ExceptionConfig();
        }
        
        config.setType(type.getText());
        config.setKey(key.getText());
        config.setPath(path.getText());
    }
}
