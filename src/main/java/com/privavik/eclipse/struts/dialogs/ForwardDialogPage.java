/*
 * Edits one forward entry in a dialog page that has a name field, a path field with a browse
 * button, and two check boxes for redirect and context-relative. The constructor builds the fields
 * and sends all their events to the adapter inherited from ConfigDialogPage. createControl lays
 * the fields out in a four-column grid and fills them from the config without firing updates. Each
 * field change runs typePageDialogFieldChanged, which validates the entry and turns the OK button
 * on or off. update copies the field values back into the config.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ForwardDialogPage extends ConfigDialogPage {
	
	private StringDialogField name;
	private StringButtonDialogField path;
	private SelectionButtonDialogFieldGroup att;
	/**
	 * Holds the forward being edited. createControl reads it and update writes it; getConfig and
	 * update each create an empty one if it is null.
	 */
	private ForwardConfig config = null;
	
	public ForwardDialogPage(ForwardConfig config, 
			ListDialogField adapter, boolean isUpdate) {
		super(isUpdate ? Messages.dialog_title_udpate_forward : Messages.dialog_title_new_forward, config, adapter, isUpdate);
		setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor("9")); //$NON-NLS-1$
		this.config = config;
		
		name = new StringDialogField();
		name.setDialogFieldListener(this.adapter);
		name.setLabelText(Messages.common_label_name);
		
		path = new StringButtonDialogField(this.adapter);
		path.setDialogFieldListener(this.adapter);
		path.setLabelText(Messages.common_label_path);
		path.setButtonLabel(Messages.common_button_browse);
	
		// Index 0 is redirect and index 1 is context-relative. createControl and update read and
		// set the buttons by these positions, so the order must not change.
		String[] buttonLabels= new String[] { Messages.ForwardDialogPage_check_redirect, Messages.ForwardDialogPage_check_context_relative };
		
		// The group places its two check boxes in two columns, so both options share one row.
		att = new SelectionButtonDialogFieldGroup(SWT.CHECK, buttonLabels, 2); //$NON-NLS-1$
		att.setDialogFieldListener(this.adapter);		
		att.setLabelText(""); //$NON-NLS-1$
	}
	
	protected void createNameControls(Composite composite, int nColumns) {		
		// With four columns, the label and text fill three cells and the empty space takes the
		// fourth, so this row lines up with the path row, whose last cell holds the browse button.
		name.doFillIntoGrid(composite, nColumns - 1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(name.getTextControl(null), getMaxFieldWidth());	
	}	
	
	protected void createPathControls(Composite composite, int nColumns) { 
		path.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(path.getTextControl(null), getMaxFieldWidth());
	}	
	
	protected void createAttControls(Composite composite, int nColumns) {
		// The row has an empty label in one cell, the check-box group spanning nColumns - 2 cells
		// (two of four), and an empty cell at the end, which adds up to the four columns.
		LayoutUtil.setHorizontalSpan(att.getLabelControl(composite), 1);
		Control control = att.getSelectionButtonsGroup(composite); 
		GridData gd = new GridData(GridData.GRAB_HORIZONTAL);
		gd.horizontalSpan= nColumns - 2;
		control.setLayoutData(gd);
		DialogField.createEmptySpace(composite);
	}	
		
	public void createControl(Composite parent) {
		int nCols = 4;
		Composite composite = super.createControl(parent, nCols);
		createNameControls(composite, nCols);
		createPathControls(composite, nCols);
		createAttControls(composite, nCols);	
		
		// setTextWithoutUpdate fills the fields without notifying the adapter, so validation does
		// not run while the page is still being built.
		name.setTextWithoutUpdate(getString(config.getName()));	
		path.setTextWithoutUpdate(getString(config.getPath()));	
		att.getSelectionButton(0).setSelection(config.getRedirect());
		att.getSelectionButton(1).setSelection(config.getContextRelative());
				
		// setControl must come before getShell, because DialogPage takes the shell from this
		// control.
		setControl(composite);

		getShell().setText(getTitle());
		name.setFocus();
	}	
		
	protected void listAdapterSelectionChanged(DialogField field) {
		
	}

	protected void typePageChangeControlPressed(DialogField field) {		
		// Only the path field has a browse button, so change-control events from other fields are
		// ignored.
		if (field == path) {
			IProject project = ProjectEclipseUtils.getSelectedProject();
			
			String str = EditorUtils.browseWebApp(project,EditorUtils.PATH);
			// A null result leaves the current path as it is. setText, unlike
			// setTextWithoutUpdate, notifies the listener, so validation runs on the new path.
			if (str != null) {
				path.setText(str);
			};
		}
	}

	protected void typePageCustomButtonPressed(DialogField field, int index) {
		
	}

	protected void typePageDialogFieldChanged(DialogField field) {
		
		// Passes the current entry list and selection along with the typed name and path. The
		// returned code picks the message, and isError decides whether OK is enabled.
		int status = config.validate(name.getText(), path.getText(), attributeList, selectedIndex);

		// getOKButton can return null, and the check skips enabling in that case.
		Button okButton = getDialog().getOKButton();
		if (okButton != null) {
			okButton.setEnabled(!config.isError());
		}			

		// 2: a forward with this name already exists
		if (status == 2) {
			setMessage(Messages.ForwardDialogPage_dialog_error_message_forward_name_exists, IMessageProvider.ERROR);
		} else {
			// Every other status clears the message, even when isError has disabled OK, so only a
			// name clash is explained to the user.
			setMessage(null,IMessageProvider.NONE);
		}		
		
	}

	protected ConfigWriter getConfig() {
		if (config == null) {
			config = new ForwardConfig();
		}
		return config;
	}

	/**
	 * Copies the edited values into the config, creating one first if none was given so the
	 * setters have a target.
	 */
	protected void update() {				
		if (config == null) {
			config = new ForwardConfig();
		}
		config.setName(name.getText());
		config.setPath(path.getText());
		config.setRedirect(att.getSelectionButton(0).getSelection());
		config.setContextRelative(att.getSelectionButton(1).getSelection());
	}


}
