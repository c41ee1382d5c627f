/*
 * Edits a form-bean property's name, Java type and JSP input type, using the four-column grid from
 * the base page with a separator before the input combo. Each field change calls config.validate
 * with name, type, attributeList and selectedIndex, sets OK from config.isError(), and turns
 * return codes 2, 3 and 4 into specific error messages. Name and type are locked when
 * setEditMode(true) has been called before createControl, and update copies all three texts into
 * the config.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.FormPropertyConfig;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FormPropertyDialogPage extends ConfigDialogPage {

    private StringDialogField name;
    private StringButtonDialogField type;
    private StringDialogField initial;
    
    private ComboDialogField input;
    
    /**
     * Separate from the inherited editMode: only this flag, set through setEditMode, decides
     * whether name and type can be edited, so it has to be set before createControl runs.
     */
    private boolean isEditMode;
    
    private FormPropertyConfig config = null;
    
    public FormPropertyDialogPage(FormPropertyConfig cfg, ListDialogField attributeList, boolean editMode) {
        super(editMode?Messages.dialog_title_update_property:Messages.dialog_title_create_property, cfg, attributeList, editMode);
        setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor("5"));
        
        config = cfg;
        
        name = new StringDialogField();
        name.setDialogFieldListener(adapter);
        name.setLabelText(Messages.common_label_name);
        
        type = new StringButtonDialogField(adapter);
        type.setDialogFieldListener(adapter);
        type.setLabelText(Messages.common_label_type);
		type.setButtonLabel(Messages.common_button_browse);

        // DROP_DOWN lets the user type a value that is not in the list; the first item, text, is
        // the starting choice.
        input = new ComboDialogField(SWT.DROP_DOWN);
        input.setItems(new String[] {"text", "textarea", "password", "checkbox", "select", "radio", "file", "hidden"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
        input.setTextWithoutUpdate(input.getItems()[0]);
        input.setLabelText(Messages.label_JSP_input_type);
        input.setDialogFieldListener(adapter);
        
        // Recomputed whatever editMode says, so a new page also takes the index attributeList
        // reports for cfg rather than the -1 set by the superclass.
        selectedIndex = attributeList.getIndexOfElement(cfg);
    }
    
    protected void createNameControls(Composite composite, int numColumns){
        name.doFillIntoGrid(composite, numColumns-1);
        
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(name.getTextControl(null), getMaxFieldWidth());
    }
    
    protected void createTypeControls(Composite composite, int numColumns) {
        
        type.doFillIntoGrid(composite, numColumns);
        LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth());
    }
    
    protected void createInputControls(Composite composite, int numColumns) {
        
        // The combo has no button, so it spans one column fewer and an empty cell completes the
        // row; its width is 20 characters instead of the default 30.
        input.doFillIntoGrid(composite, numColumns-1);
        DialogField.createEmptySpace(composite);
        LayoutUtil.setWidthHint(input.getComboControl(null), getMaxFieldWidth(20));
    }
    
    public void createControl(Composite parent) {
        final int numColumns = 4;
        
        Composite composite = super.createControl(parent, numColumns);
        
        createNameControls(composite, numColumns);
        createTypeControls(composite, numColumns);
        createSeparator(composite, numColumns);
        createInputControls(composite, numColumns);
        
        // Filled without update so no validation fires while building the page.
        name.setTextWithoutUpdate(getString(config.getName()));
        name.setEnabled(!isEditMode());
        type.setTextWithoutUpdate(getString(config.getType()));
        type.setEnabled(!isEditMode());
        // An empty type defaults to java.lang.String through setText, which does fire the
        // listener, so validation runs once before the page is shown.
        if("".equals(type.getText())) { //$NON-NLS-1$
            type.setText("java.lang.String"); //$NON-NLS-1$
        }
        
        input.setTextWithoutUpdate(getString(config.getInput()));
        // An empty stored input falls back to text, again through setText, which fires the
        // listener.
        if("".equals(input.getText())) { //$NON-NLS-1$
            input.setText("text"); //$NON-NLS-1$
        }
        
        setControl(composite);
        getShell().setText(getTitle());
        
        name.setFocus();
    }

    protected void listAdapterSelectionChanged(DialogField field) {
    }

    protected void typePageChangeControlPressed(DialogField field) {
        if (field == type) {
            IType res= chooseType();
            if (res != null) {
                type.setText(res.getFullyQualifiedName());
            }
        }        
    }

    protected void typePageCustomButtonPressed(DialogField field, int index) {
    	
    }
    
    protected void typePageDialogFieldChanged(DialogField field) {
        // The input type is not passed to validate, so changing the combo only repeats the same
        // name and type check.
        int err = config.validate(name.getText(), type.getText(), attributeList, selectedIndex);
        Button okButton = getDialog().getOKButton();
        if(okButton!=null) {
            okButton.setEnabled(!config.isError());
        }
        // Following the messages chosen, code 2 means the name is already taken, 3 that it is not
        // a Java identifier and 4 that it does not begin in lowercase; any other code clears the
        // message.
        if(err == 2) {
            setMessage(Messages.FormPropertyDialogPage_dialog_error_message_property_exists,
                    IMessageProvider.ERROR);
        } else if(err == 3) {
            setMessage(Messages.FormPropertyDialogPage_dialog_error_message_property_not_javaidentifier,
                    IMessageProvider.ERROR);
        } else if(err == 4) {
            setMessage(Messages.FormPropertyDialogPage_dialog_error_message_property_begin_lowercase,
                    IMessageProvider.ERROR);
        } else {
            setMessage(null, IMessageProvider.NONE);
        }
    }

    protected ConfigWriter getConfig() {
        if(config==null) {
            config = new FormPropertyConfig();
        }
        return config;
    }

    /**
     * Copies the three texts into config as they stand, including the defaults createControl may
     * have filled in.
     */
    protected void update() {
        config.setName(name.getText());
        config.setType(type.getText());
        config.setInput(input.getText());
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }
}
