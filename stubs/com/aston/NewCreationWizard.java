// Small stand-in for another product's new-file wizard, written for this project: it hands on to Eclipse's new-file wizard.
package com.aston;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

/**
 * Creates a new file with a given extension in a folder of the project. After finishing, the
 * folder path and the file name of the new file can be asked for.
 */
public class NewCreationWizard extends BasicNewFileResourceWizard {
	private String extension;
	private WizardNewFileCreationPage page;
	private boolean promptOpenInEditor;
	private String resultFilePath;
	private String resultFileName;

	public NewCreationWizard(IProject project, String extension) {
		this.extension = extension;
		init(PlatformUI.getWorkbench(), new StructuredSelection(project));
	}

	public void addPages() {
		page = new WizardNewFileCreationPage("newFilePage", getSelection()); //$NON-NLS-1$
		page.setFileExtension(extension);
		addPage(page);
	}

	public boolean performFinish() {
		IFile file = page.createNewFile();
		if (file == null)
			return false;
		resultFilePath = file.getParent().getFullPath().toString();
		resultFileName = file.getName();
		selectAndReveal(file);
		if (promptOpenInEditor) {
			try {
				IDE.openEditor(getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
			} catch (PartInitException e) {
			}
		}
		return true;
	}

	/** Whether the new file is opened in an editor after finishing. */
	public void setPromptOpenInEditor(boolean promptOpenInEditor) {
		this.promptOpenInEditor = promptOpenInEditor;
	}

	/** The workspace path of the new file's folder. */
	public String getResultFilePath() {
		return resultFilePath;
	}

	public String getResultFileName() {
		return resultFileName;
	}
}
