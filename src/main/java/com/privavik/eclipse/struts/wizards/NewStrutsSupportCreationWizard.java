/*
 * Wizard for adding Struts support to a web project, built around one NewStrutsSupportWizardPage.
 * setPages builds that page for the currently selected web project, which may differ from the one
 * given to the constructor. The wizard needs no module and accepts every Struts version.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewStrutsSupportCreationWizard extends NewEasyStrutsWizard {

  public NewStrutsSupportCreationWizard(IWebProject webProject) {
    super(webProject);

    setDefaultPageImageDescriptor(create(StrutsPlugin.STRUTS_ENABLE_WIZ_IMAGE));
    setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
    setWindowTitle(Messages.common_title_new);
  }

  public boolean perform() {
    // Finishing returns the result of the vU call and does nothing else here.
    return vU.A__111164asdfae2342fa(true);
  }

  public void setPages() {
    IWebProject webProject = ProjectEclipseUtils.getSelectedWebProject();
    strutsSupportWizardPage = new NewStrutsSupportWizardPage(webProject);
    addPage(strutsSupportWizardPage);

    strutsSupportWizardPage.init(getSelection());
  }

  public boolean isModuleRequired() {
    return false;
  }

  public boolean isWizardSupported(int strutsVersion) {
    return true;
  }
}
