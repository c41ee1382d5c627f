/*
 * Wizard page for declaring or editing a Struts plug-in: a module reference, the plug-in class
 * name with a type browser, and a list of set-property entries. Passing a PlugInConfig puts the
 * page in edit mode, and createControl then copies the class name and properties from it into the
 * fields. Every field change recomputes the module and class-name statuses, and updateStatus
 * receives both. The list's buttons open a dialog, either to add a property or to edit the one
 * selected property.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.dialogs.CancelPressedException;
import com.privavik.eclipse.struts.dialogs.ConfigDialog;

import java.text.MessageFormat;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.struts.config.PlugInConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class NewPlugInWizardPage extends NewEasyStrutsWizardPage {

  protected static String PAGE_NAME = "plug-in"; //$NON-NLS-1$

  protected PlugInConfig plugInConfig;

  protected StringButtonDialogField className;

  protected IStatus classNameStatus;

  /**
   * @param plugInConfig
   */
  public NewPlugInWizardPage(PlugInConfig plugInConfig) {
    // this() builds the fields first; the config stored afterwards is what makes isEditor return
    // true.
    this();

    this.plugInConfig = plugInConfig;
  }

  public NewPlugInWizardPage() {
    super(PAGE_NAME);

    className = new StringButtonDialogField(adapter);

    className.setDialogFieldListener(adapter);
    className.setLabelText(Messages.label_plugin_class);
    className.setButtonLabel(Messages.common_button_browse);

    // projectModuleNameStatus is inherited; both statuses start non-null so doStatusUpdate can run
    // before any edit.
    projectModuleNameStatus = new StatusInfo();
    classNameStatus = new StatusInfo();
  }

  private void doStatusUpdate() {
    // status of all used components
    IStatus[] status = new IStatus[] { projectModuleNameStatus,
        classNameStatus };

    // the most severe status will be displayed and the OK button
    // enabled/disabled.
    updateStatus(status);
  }

  protected void initFromPlugInConfig(
      PlugInConfig plugInConfig) {

    String className = plugInConfig.getClassName();
    // A missing class name shows as an empty field, and setTextWithoutUpdate fills it without
    // raising a change event.
    this.className.setTextWithoutUpdate(className == null ? "" : className);

    // copy all properties into the list
    SetPropertyConfig[] configs = plugInConfig.findSetPropertyConfigs();

    // A null array adds nothing; otherwise each property is appended in array order.
    for (int i = 0; configs != null && i < configs.length; i++) {
      setProperties.addElement(configs[i]);
    }
  }

  protected void createClassNameControls(
      Composite parent, int nColumns) {
    className.doFillIntoGrid(parent, nColumns);
    LayoutUtil.setWidthHint(className.getTextControl(null), getMaxFieldWidth());
  }

  protected void createSetPropertiesControls(
      Composite composite, int nColumns) {

    // optional section
    setProperties.doFillIntoGrid(composite, nColumns);

    // The list gets a fixed height of eight character lines and does not take extra vertical
    // space.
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

    String strutsVersion = Integer.toString(this.getStrutsVersion());
    this.setTitle(MessageFormat.format(Messages.NewPlugInWizardPage_dialog_title_struts_plugin_declaration, strutsVersion));
    String actionName = this.isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit : Messages.NewActionMultipageWizardPage_common_text_create;
    this.setDescription(MessageFormat.format(
        Messages.NewPlugInWizardPage_dialog_description_create_edit_plugin, actionName, strutsVersion));

    initializeDialogUnits(parent);

    Composite composite = new Composite(parent, SWT.NONE);
    int nColumns = 4;

    GridLayout layout = new GridLayout();
    layout.numColumns = nColumns;
    composite.setLayout(layout);

    // Create module name controls
    createProjectModuleNameControls(composite, nColumns);

    // Create Button and Text controls for class name of plugin
    createClassNameControls(composite, nColumns);

    createSeparator(composite, nColumns);

    // Create list controls for all set-property elements
    createSetPropertiesControls(composite, nColumns);

    setControl(composite);

    // Fields are filled from the config only after setControl, when the controls exist.
    if (isEditor()) {
      initFromPlugInConfig(getPlugInConfig());
    }

    toolTip(PAGE_NAME, className, "className"); //$NON-NLS-1$
    className.setFocus();

    // The page starts incomplete until a field change runs validation.
    setPageComplete(false);

    PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
        "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$
  }

  /**
   * Edit mode is not stored separately; it depends only on whether a PlugInConfig was supplied.
   */
  public boolean isEditor() {
    if (this.getPlugInConfig() != null) {
      return true;
    }

    return false;
  }

  public PlugInConfig getPlugInConfig() {
    return plugInConfig;
  }

  public void init(IStructuredSelection selection) {
  }

  /**
   * Both statuses are recomputed on every change, whichever field fired, so fixing one field
   * clears its error at once.
   */
  protected void typePageDialogFieldChanged(DialogField field) {
    // current project status
    projectModuleNameStatus = projectModuleNameChanged();

    // class name
    classNameStatus = typeNameChanged(className, false);

    doStatusUpdate();
  }

  protected void listAdapterSelectionChanged(DialogField field) {
    // The edit button, index 1, is enabled only when exactly one property is selected; zero or
    // several selected properties disable it.
    if (field == setProperties) {
      if (setProperties.getSelectedElements().size() == 1)
        setProperties.enableButton(1, true);
      else
        setProperties.enableButton(1, false);
    }
  }

  protected void typePageChangeControlPressed(DialogField field) {

    // module list
    if (field == projectModuleName) {
      // select module
      chooseStrutsModuleRef(getStrutsVersion());
    }

    // A cancelled type chooser returns null and the class name stays as it was; otherwise setText
    // stores the fully qualified name and, unlike setTextWithoutUpdate, notifies the listener.
    if (field == className) {
      IType type = chooseType();
      if (type != null) {
        className.setText(type.getFullyQualifiedName());
      }
    }
  }

  protected void typePageCustomButtonPressed(DialogField field, int index) {

    if (field == setProperties) {
      addSetProperty(index);
    }

  }

  /**
   * Index 1 opens the dialog on the first selected property and refreshes the list; any other
   * index passes a new SetPropertyConfig and the list to the dialog. A CancelPressedException from
   * the dialog is ignored in both cases.
   */
  private void addSetProperty(int index) {
    // index 1 is the edit button
    if (index == 1) {
      // get(0) relies on the edit button being enabled only for a single selection, as set in
      // listAdapterSelectionChanged.
      SetPropertyConfig config = (SetPropertyConfig) setProperties.getSelectedElements().get(0);
      try {
        ConfigDialog.show(EasyStrutsPlugin.getActiveWorkbenchShell(),

        config, false, setProperties, true);
        setProperties.refresh();

      }

      catch (CancelPressedException e) {
        // nothing here
      }

      setProperties.refresh();
    }

    else {
      SetPropertyConfig config = new SetPropertyConfig();

      try {
        ConfigDialog.show(EasyStrutsPlugin.getActiveWorkbenchShell(),
            config, true, setProperties, false);

      } catch (CancelPressedException e) {
        // nothing here
      }
    }
  }

}
