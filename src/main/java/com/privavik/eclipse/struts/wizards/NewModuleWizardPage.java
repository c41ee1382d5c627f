/*
 * Wizard page for declaring a Struts module: the user picks a Struts project, types a module name
 * and gives a config file path. Both fields report to the inherited adapter, and
 * typePageDialogFieldChanged recomputes the project, name and config statuses, then hands all
 * three to updateStatus. Typing a module name fills in a matching config path until the user edits
 * that path by hand. Building the controls also checks the available Struts projects, and closes
 * the wizard when there are none or when the user declines to go on with the one found.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.dialogs.XmlSelectionDialog;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class NewModuleWizardPage extends NewEasyStrutsWizardPage {

  /**
   * Page identifier passed to the superclass constructor.
   */
  protected static String PAGE_NAME = "module"; //$NON-NLS-1$

  protected StringDialogField name;

  protected StringDialogField config;

  /**
   * Both statuses start as fresh StatusInfo objects, so doStatusUpdate never sees null entries
   * even before the first edit.
   */
  protected IStatus nameStatus;

  protected IStatus configStatus;

  public NewModuleWizardPage() {
    super(PAGE_NAME);

    // Both fields share the inherited adapter as listener, so an edit in either runs the same
    // page-level change handling.
    name = new StringDialogField();
    name.setDialogFieldListener(adapter);
    name.setLabelText(Messages.label_module_name);

    config = new StringDialogField();
    config.setDialogFieldListener(adapter);
    config.setLabelText(Messages.label_config_path);

    nameStatus = new StatusInfo();
    configStatus = new StatusInfo();
  }

  /**
   * projectNameStatus is inherited and is refreshed in typePageDialogFieldChanged just before this
   * runs.
   */
  private void doStatusUpdate() {
    // status of all used components
    IStatus[] status = new IStatus[] { projectNameStatus,

    nameStatus, configStatus };

    // the most severe status will be displayed and the OK button
    // enabled/disabled.
    updateStatus(status);
  }

  /**
   * The label and text take nColumns - 1 cells and an empty cell fills the last one, so the config
   * field starts a new row of the 4-column grid.
   */
  protected void createNameControls(Composite parent, int nColumns) {
    name.doFillIntoGrid(parent, nColumns - 1);
    DialogField.createEmptySpace(parent);

    LayoutUtil.setWidthHint(name.getTextControl(null), getMaxFieldWidth());
  }

  /**
   * The config field has no trailing cell, so it spans all nColumns.
   */
  protected void createConfigControls(Composite parent, int nColumns) {
    config.doFillIntoGrid(parent, nColumns);
    LayoutUtil.setWidthHint(config.getTextControl(null), getMaxFieldWidth());
  }

  /**
   * The set-property list gets a fixed height of eight character lines and does not take extra
   * vertical space, so it cannot push other rows down.
   */
  protected void createSetPropertiesControls(Composite composite, int nColumns) {

    // optional section
    setProperties.doFillIntoGrid(composite, nColumns);

    GridData gd = (GridData) setProperties.getListControl(null).getLayoutData();
    gd.heightHint = convertHeightInCharsToPixels(8);
    gd.grabExcessVerticalSpace = false;
    gd.widthHint = getMaxFieldWidth();

  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
   * .Composite)
   */
  public void createControl(Composite parent) {
    // The version is formatted into both title and description; version 1 appears as "1".
    String strutsVersion = Integer.toString(this.getStrutsVersion());

    setTitle(MessageFormat
        .format(
            Messages.NewModuleWizardPage_dialog_title_struts_module_declaration,
            strutsVersion));
    setDescription(MessageFormat
        .format(
            Messages.NewModuleWizardPage_dialog_description_create_edit_module,
            this.isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit
                : Messages.NewActionMultipageWizardPage_common_text_create,
            strutsVersion));
    // convertHeightInCharsToPixels and similar conversions need the dialog units set up from the
    // parent's font first.
    initializeDialogUnits(parent);

    Composite composite = new Composite(parent, SWT.NONE);
    // Each control creator sizes its fields from this column count.
    int nColumns = 4;

    GridLayout layout = new GridLayout();
    layout.numColumns = nColumns;
    composite.setLayout(layout);

    // Create the Struts project selection controls
    createStrutsProjectsControls(this.getStrutsVersion(), composite, nColumns);

    // Create "Module details" form type - name of a module, and so on
    createNameControls(composite, nColumns);
    // Create "Struts Config" form type - set path to the struts config file
    createConfigControls(composite, nColumns);

    setControl(composite);

    // The page starts incomplete until a field change runs validation.
    setPageComplete(false);

    PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
        "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$

    // check projects support
    if (this.hasWebProject()
        && this.getStrutsProject(false) != null
        && this.getStrutsProject(true).getStrutsVersion() < 1) {

      // Reached only when a web project exists and its Struts project reports a version below 1;
      // answering no closes the wizard, answering yes keeps the page open.
      StrutsProject prj = this.getStrutsProject(false);
      String message = MessageFormat
          .format(
              Messages.NewModuleWizardPage_error_requires_struts_1_1_project,
              prj.getName());

      boolean proceed = MessageDialog.openQuestion(null,
          Messages.StrutsPlugin_common_error_title, message);
      if (!proceed) {
        this.closeWizard();
      }
    }

    // With no Struts project entries to choose from, the page cannot proceed, so an error is shown
    // and the wizard is closed.
    if (projectName.getItems().length == 0) {
      String title = Messages.StrutsPlugin_common_error_title;
      String message = MessageFormat
          .format(
              Messages.NewModuleWizardPage_error_cannot_locate_struts_projects,
              strutsVersion);
      MessageDialog.openError(null, title, message);
      this.closeWizard();
    }
  }

  public void init(IStructuredSelection selection) {
  }

  /**
   * True while the config path should follow the module name; a direct edit of the config field
   * sets it to false when the path is non-empty and back to true when the path is cleared.
   */
  private boolean autoFill = true;

  /**
   * Every change recomputes the project and name statuses first, whichever field fired, then the
   * config status, and finally pushes all three to the page.
   */
  protected void typePageDialogFieldChanged(DialogField field) {
    // current project status
    projectNameStatus = projectChanged();

    nameStatus = nameChanged(name);

    if (field == name) {
      if (autoFill) {
        autoFill = true;
        // Module name "admin" gives "/WEB-INF/struts-config-admin.xml". setTextWithoutUpdate fills
        // the config field without raising a change event for it, so autoFill stays as it is.
        config.setTextWithoutUpdate(new StringBuffer("/WEB-INF/struts-config-") //$NON-NLS-1$
            .append(name.getText()).append(".xml").toString()); //$NON-NLS-1$
      }
    }

    // Read after the auto-fill, so the checks below see the new value.
    String configPath = config.getText().trim();
    if (field == config) {
      // Only direct edits of the config field change autoFill.
      autoFill = configPath.equals(""); //$NON-NLS-1$
    }

    // Without a chosen project only the form of the path is checked.
    if (configPath.length() > 0 && projectNameStatus.isOK()) {
      // The path is resolved under the selected project's web root; with root WebContent and path
      // /WEB-INF/struts-config-admin.xml the file WebContent/WEB-INF/struts-config-admin.xml is
      // looked up, and if it exists the config status becomes an error.
      IWebProject selectedProject = J2EECore.getDefault().getWebProject(
          projectName.getText());

      IPath webContentRoot = selectedProject.getWebRootPath();

      IPath path = webContentRoot.append(configPath);
      if (selectedProject.getProject().getFile(path).exists()) {
        configStatus = new StatusInfo(IStatus.ERROR, MessageFormat.format(
            Messages.NewModuleWizardPage_error_module_exists, configPath));
      } else {
        configStatus = new StatusInfo(IStatus.OK, ""); //$NON-NLS-1$
      }
    } else {
      configStatus = pathChanged(config);
    }

    doStatusUpdate();
  }

  protected void listAdapterSelectionChanged(DialogField field) {

  }

  /**
   * Browsing for the config field opens an XML chooser rooted at the web project's web root.
   */
  protected void typePageChangeControlPressed(DialogField field) {
    if (field == config) {

      XmlSelectionDialog dlg = new XmlSelectionDialog(getShell(),

      this.getWebProject().getWebRootPath().toString());

      dlg.open();

      // When the dialog yields no selection, reading its first result throws, and the catch leaves
      // the field as it was.
      try {
        IFile file = (IFile) dlg.getResult()[0];
        // Drops the web root's segments, then adds a leading "/". This gives a web-root-relative
        // path like the one auto-fill produces.
        config.setText(new StringBuffer("/").append(file.getProjectRelativePath() //$NON-NLS-1$
            .removeFirstSegments(getWebProject().getWebRootPath().segmentCount())
            .toString()).toString());
      } catch (Exception e) {
      }

    }
  }

  protected void typePageCustomButtonPressed(DialogField field, int index) {

  }

  /**
   * Opens a native file dialog filtered to *.xml and stores the chosen absolute path without
   * raising a change event; a cancelled dialog returns null and the field is left alone.
   */
  private void handleStrutsConfigBrowse() {
    FileDialog dialog = new FileDialog(getShell());
    dialog.setText(config.getText());
    dialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
    String newPath = dialog.open();
    if (newPath != null) {
      config.setTextWithoutUpdate(newPath);
    }
  }

  /**
   * This page only creates modules, so createControl always picks the "create" wording.
   */
  public boolean isEditor() {
    return false;
  }
}
