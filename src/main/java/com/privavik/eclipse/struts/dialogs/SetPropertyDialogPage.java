/*
 * Edits one property and value pair in a dialog page with two text fields in a four-column grid.
 * Field events go to the inherited adapter. Each change validates the property name, turns OK on
 * or off from the config's error flag, and shows a message only for a duplicate name. update
 * writes both fields back into the config.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SetPropertyDialogPage extends ConfigDialogPage {
	
	private StringDialogField property;
	private StringDialogField value;
	/**
	 * update writes straight into this config; only getConfig creates one when it is null.
	 */
	private SetPropertyConfig config = null;
	
	public SetPropertyDialogPage(SetPropertyConfig config, 
			ListDialogField adapter, boolean isUpdate) {
		super(isUpdate ? Messages.dialog_title_update_property : Messages.dialog_title_set_property, config, adapter, isUpdate);
		setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor("17")); //$NON-NLS-1$
		this.config = config;
		
		property = new StringDialogField();
		property.setDialogFieldListener(this.adapter);
		property.setLabelText(Messages.label_property);
		
		value = new StringDialogField();
		value.setDialogFieldListener(this.adapter);
		value.setLabelText(Messages.label_value);
	}	

	protected void createPropertyControls(Composite composite, int nColumns) {
		// The label and text fill three of the four cells and the empty space fills the last, so
		// both rows line up the same way.
		property.doFillIntoGrid(composite, nColumns - 1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(property.getTextControl(null), getMaxFieldWidth());
	}
	
	protected void createValueControls(Composite composite, int nColumns) {
		value.doFillIntoGrid(composite, nColumns - 1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(value.getTextControl(null), getMaxFieldWidth());
	}	
	
	public void createControl(Composite parent) {
		int nCols = 4;
		Composite composite = super.createControl(parent, nCols);
		createPropertyControls(composite, nCols);
		createValueControls(composite, nCols);	
		
		// Fills the fields without notifying the adapter, so validation does not run while the
		// page is being built.
		property.setTextWithoutUpdate(getString(config.getProperty()));	
		value.setTextWithoutUpdate(getString(config.getValue()));
				
		// Must come before getShell, which takes the shell from this control.
		setControl(composite);

		getShell().setText(getTitle());
		property.setFocus();
	}

	protected void listAdapterSelectionChanged(DialogField field) {
		
	}

	protected void typePageChangeControlPressed(DialogField field) {
		
	}

	protected void typePageCustomButtonPressed(DialogField field, int index) {
		
	}

	protected void typePageDialogFieldChanged(DialogField field) {
		
		// The value field is not passed in, so its content never affects the OK button or the
		// message.
		int status = config.validate(property.getText(), attributeList, selectedIndex);
		
		Button okButton = getDialog().getOKButton();
		if (okButton != null) {
			okButton.setEnabled(!config.isError());
		}		
		
		// 2: a property with this name already exists
		if (status == 2) {
			setMessage(Messages.SetPropertyDialogPage_dialog_error_message_property_exists, IMessageProvider.ERROR);
		} else {
			// Every other status clears the message, even when isError has disabled OK.
			setMessage(null,IMessageProvider.NONE);
		}		
		
	}

	protected ConfigWriter getConfig() {
		if (config == null) {
			config = new SetPropertyConfig();
		}
		return config;
	}

	/**
	 * Both fields are copied exactly as typed, empty strings included.
	 */
	protected void update() {
		config.setProperty(property.getText());
		config.setValue(value.getText());
	}

}
