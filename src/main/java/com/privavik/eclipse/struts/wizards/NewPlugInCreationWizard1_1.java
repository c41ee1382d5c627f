/*
 * Wizard that declares a Struts plug-in for Struts version 1, either as a new entry or by
 * replacing an existing one at a known source offset and length. The constructors set the version
 * and web project, and setPages builds one NewPlugInWizardPage, seeded with the existing config in
 * edit mode. perform then writes the plug-in into the Struts config editor for the module chosen
 * on that page.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewPlugInCreationWizard1_1 extends NewEasyStrutsWizard {

  public NewPlugInCreationWizard1_1(PlugInConfig plugin, int srcOffset,
      int srcLength) {
    // Runs the no-argument constructor first, so the version and web project are set before the
    // edit data is stored.
    this();

    setEditData(plugin, srcOffset, srcLength);

    setWindowTitle(Messages.dialog_title_edit_plugin);
  }

  public NewPlugInCreationWizard1_1() {
    this(true);
  }

  /**
   * initProject is false when a subclass must set its own Struts version before the web project is
   * initialized.
   */
  public NewPlugInCreationWizard1_1(boolean initProject) {
    setStrutsVersion(1);

    if (initProject) {
      initWebProject();
    }

    setDefaultPageImageDescriptor(create(StrutsPlugin.PLUGIN_WIZ_IMAGE));
    setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
    setWindowTitle(Messages.dialog_title_new_plugin);
  }

  public void setPages() {
    if (this.isEditor()) {

      // In edit mode the page receives the existing plug-in config and fills its fields from it.
      plugInWizardPage = new NewPlugInWizardPage(
          (PlugInConfig) getConfig(PlugInConfig.class));
    }

    else {
      plugInWizardPage = new NewPlugInWizardPage();
    }

    addPage(plugInWizardPage);

    plugInWizardPage.init(getSelection());
  }

  /**
   * Adds or updates the plug-in entry in the Struts config file.
   */
  public boolean perform() {
    boolean noErrors = true;

    // When the vU call returns false for noErrors, nothing is written and the wizard reports
    // failure.
    if (!vU.A__111164asdfae2342fa(noErrors)) {
      return false;
    }
    return performCreate();
  }

  protected boolean performCreate() {

    ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());

    // The config from retrivePlugIn is recorded as the wizard result before the editor is used, so
    // it is set even if writing fails.
    PlugInConfig plugInConfig = retrivePlugIn((PlugInConfig) getConfig(PlugInConfig.class));

    setResult(plugInConfig);

    try {
      StrutsConfigEditor editor = StrutsPlugin.getDefault()
          .getStrutsConfigEditor(plugInWizardPage.moduleRef, true);

      // In edit mode the entry at the original source offset and length is replaced; otherwise a
      // new plug-in is added. With no editor, nothing is written and false is returned.
      if (editor != null) {
        if (this.isEditor()) {
          editor.updateConfig(new ConfigHolder(plugInConfig, getSrcOffset(),
              getSrcLength()));
        } else {
          editor.addPlugIn(plugInConfig);
        }
      } else {
        return false;
      }
    }

    catch (Exception e1) {
      // Editor failures are logged, and the wizard stays open.
      StrutsPlugin.getDefault().log(e1);
      return false;
    }

    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard#isWizardSupported(int)
   */
  public boolean isWizardSupported(int strutsVersion) {
    // Only version 1 is accepted here; the version 2 subclass overrides this.
    if (strutsVersion == 1) {
      return true;
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard#hasConfigurableVersion()
   */
  public boolean hasConfigurableVersion() {
    return true;
  }

}
