/*
 * A wizard page that only shows an error: its title and error line use the same message, and a
 * read-only wrapped text explains that no Struts project was found, with the Struts version number
 * filled into that message.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import java.text.MessageFormat;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ErrorWizardPage extends WizardPage {

	private int strutsVersion;
	/**
	 * Constructor for ErrorWizardPage.
	 * @param aPageName
	 */
	public ErrorWizardPage(String aPageName, int strutsVersion) {
		super(aPageName);
		this.strutsVersion=strutsVersion;
	}
	
	protected void typePageChangeControlPressed(DialogField field) {
		
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		setTitle(Messages.ErrorWizardPage_dialog_error_title);
		setDescription(""); //$NON-NLS-1$
		// The error message is set before the controls are built, so it is visible as soon as the
		// page is shown.
		setErrorMessage(Messages.ErrorWizardPage_dialog_error_title);

		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);		

		Text text = new Text(container, SWT.WRAP | SWT.MULTI);
		text.setSize(400, 200);
		// Matching the parent background makes the read-only text blend in.
		text.setBackground(parent.getBackground());
		text.setEditable(false);
		String version = Integer.toString(getStrutsVersion());
		// The version int becomes a string, e.g. 1 becomes "1", and is passed as the only format
		// argument.
		text.setText(MessageFormat.format(Messages.ErrorWizardPage_dialog_error_message_text_no_struts_project_found, version));
		GridData gd = new GridData();
		text.setLayoutData(gd);

		setControl(container);
		// Keeping the page incomplete stops the wizard from finishing while this page is shown.
		setPageComplete(false);
	}

	/**
	 * @return Struts version.
	 */
	public int getStrutsVersion() {
		return strutsVersion;
	}

}
