package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ExceptionConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

/**
 * Wizard for a global or action exception in a Struts version 1 project. The constructor that
 * takes an existing exception and its source range puts it in edit mode.
 */
public class NewExceptionCreationWizard1_1 extends NewEasyStrutsWizard {

	public NewExceptionCreationWizard1_1(ExceptionConfig exception, int srcOffset, int srcLength) {
		this();
		setEditData(exception, srcOffset, srcLength);
		setWindowTitle(Messages.dialog_title_edit_struts_exception);
	}

	public NewExceptionCreationWizard1_1() {
		this(true);
	}

	/**
	 * Passing false skips initWebProject, so a subclass can set its own version first.
	 */
	public NewExceptionCreationWizard1_1(boolean initProject) {
		setStrutsVersion(1);
		if (initProject)
			initWebProject();
		setDefaultPageImageDescriptor(create(StrutsPlugin.EXCEPTION_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.dialog_title_new_struts_exception);
	}

	public void setPages() {
		if (isEditor())
			exceptionWizardPage = new NewExceptionWizardPage((ExceptionConfig) getConfig(ExceptionConfig.class));
		else
			exceptionWizardPage = new NewExceptionWizardPage();
		addPage(exceptionWizardPage);
		exceptionWizardPage.init(getSelection());
	}

	/**
	 * Adds the exception to the action named in the action scope, or to the global exceptions
	 * when the scope is empty; in edit mode the entry is replaced in place.
	 */
	public boolean perform() {
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
		ExceptionConfig res = retriveExceptionConfig((ExceptionConfig) getConfig(ExceptionConfig.class));
		setResult(res);
		try {
			StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(exceptionWizardPage.moduleRef, true);
			if (editor != null) {
				if (isEditor())
					editor.updateConfig(new ConfigHolder(res, getSrcOffset(), getSrcLength()));
				else
					editor.addExceptionConfig(exceptionWizardPage.actionScope.getText().trim(), res);
			}
		} catch (Exception ex) {
			StrutsPlugin.getDefault().log(ex);
			return false;
		}
		return true;
	}

	public boolean isWizardSupported(int strutsVersion) {
		return strutsVersion == 1;
	}

	public boolean hasConfigurableVersion() {
		return true;
	}
}
