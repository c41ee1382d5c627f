/*
 * Struts version 2 variant of the plug-in wizard, reusing the parent's page and writing logic.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import org.easystruts.struts.config.PlugInConfig;

public class NewPlugInCreationWizard1_2 extends NewPlugInCreationWizard1_1 {

  public NewPlugInCreationWizard1_2(PlugInConfig plugin, int srcOffset,
      int srcLength) {
    this();

    setEditData(plugin, srcOffset, srcLength);

    setWindowTitle(Messages.dialog_title_edit_plugin);
  }

  public NewPlugInCreationWizard1_2() {
    // super(false) skips the parent's web project setup, so initWebProject runs only after version
    // 2 is set.
    super(false);

    setStrutsVersion(2);

    initWebProject();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard#isWizardSupported(int)
   */
  public boolean isWizardSupported(int strutsVersion) {
    if (strutsVersion == 2) {
      return true;
    }
    return false;
  }
}
