/*
 * Creates or edits a data source entry in a Struts config. The edit constructor stores the
 * existing config and its source offset and length, and setPages then fills the single page from
 * it. perform continues to performCreate only when the vU call returns true; performCreate builds
 * the config from the page, sets it as the result, and replaces the original source range in edit
 * mode or adds the data source otherwise, when a config editor is returned.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.DataSourceConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewDatasourceCreationWizard extends NewEasyStrutsWizard {
    public NewDatasourceCreationWizard(DataSourceConfig datasource, int srcOffset, int srcLength) {
        this();
        // Runs after this(), so edit mode replaces the new-data-source title.
        setEditData(datasource, srcOffset, srcLength);
        setWindowTitle(Messages.dialog_title_edit_datasource);
    }

    public NewDatasourceCreationWizard() {
        super();
        setDefaultPageImageDescriptor(create(StrutsPlugin.DATASOURCE_WIZ_IMAGE));
        setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
        setWindowTitle(Messages.dialog_title_new_datasource);
    }
	/**
	 * Add pages to the wizard.
	 */
	public void setPages() {
		if (isEditor()) {
			datasourceWizardPage = new NewDatasourceWizardPage((DataSourceConfig)getConfig(DataSourceConfig.class));
		}
		else
			datasourceWizardPage = new NewDatasourceWizardPage();
		
		addPage(datasourceWizardPage);
		datasourceWizardPage.init(getSelection());
	}
	/**
	 * @see NewWizard#perform
	 */
	public boolean perform() {
		if (!vU.A__111164asdfae2342fa(true))
			return false;
		return performCreate();
	}

	protected boolean performCreate() {
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
		
		DataSourceConfig res = retriveDatasourceConfig((DataSourceConfig)getConfig(DataSourceConfig.class));		
		// The result is set before the editor is touched, so it stays set even if the update below
		// fails.
		setResult(res);
		try {
			StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(datasourceWizardPage.moduleRef, true);
			// If no editor is returned, nothing is written, yet the method still returns true.
			if (editor != null) {
				if (isEditor())
					editor.updateConfig(new ConfigHolder(res, getSrcOffset(), getSrcLength()));
				else
					editor.addDataSourceConfig(res);
			}
		} catch (Exception ex) {
			// Editor failures are logged, and the wizard stays open with false.
			StrutsPlugin.getDefault().log(ex);
			return false;
		}
		return true;
	}

	public boolean isWizardSupported(int wizardId) {
		return true;
	}

    public boolean hasConfigurableVersion() {
        return true;
    }
}
