package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog whose finish button is labelled as a save button.
 */
public class EditorWizardDialog extends WizardDialog {
	
	public EditorWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);

	}
	
	/**
	 * The finish button exists only after super.createContents, so relabelling has to follow it.
	 * setFinishLabel returns silently when the button is absent.
	 */
	protected Control createContents(Composite parent) {
		Control cont = super.createContents(parent);
		setFinishLabel(Messages.EditorWizardDialog_button_save);
		return cont;
	}	

	/**
	 * Set the label of the finish button according to the specified label.
	 * Set the text back to Finish if the label is null
	 * @param label The label of the finish button to be set, or null to set the default.
	 */
	protected void setFinishLabel(String label) {
		
		Button finishButton = getButton(IDialogConstants.FINISH_ID);
		if (finishButton == null) return;
		if (label == null) {
			// the finish button label must be changed back to default
			if (!finishButton.getText().equals(IDialogConstants.FINISH_LABEL)) {
				finishButton.setText(IDialogConstants.FINISH_LABEL);
				
				// layout 
				finishButton.getParent().layout(true);
			}
		} else {
			// set the finish button label
			finishButton.setText(label);
			
			// layout to accomodate new text size
			finishButton.getParent().layout(true);
		}
		
	}
	
	
}
