/*
 * Wizard page that gathers the settings for adding Struts support to an existing web project:
 * config file path, Struts version, action servlet name, URL pattern, base package, resources
 * name, and whether to copy jars and tag libraries. The constructor builds the dialog fields and
 * gives each area an empty status. createControl lays the fields out in a four-column grid, fills
 * in defaults, then validates the config file and the library choices once.
 * typePageDialogFieldChanged and typePageChangeControlPressed react to edits and button presses,
 * recompute the matching status fields and post them all together through doStatusUpdate.
 * validateStrutsConfig may switch the version radio selection itself, and uses ignoreVersion to
 * keep that switch from starting another config validation.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.PreferencesUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.EditorUtils;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.text.MessageFormat;

import org.easystruts.EasyStruts;
import org.easystruts.struts.config.ApplicationConfig;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.internal.ui.IJavaHelpContextIds;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PlatformUI;

/**
* Wizard page for enabling Struts support on existing web projects. 
* Helps user configure support with a minimum amount of fuss.
* 
*/

public class NewStrutsSupportWizardPage extends NewEasyStrutsWizardPage
{
   /**
    * Page name passed to the superclass constructor.
    */
   protected static String PAGE_NAME = "NEW_STRUTSSUPPORT";

   /**
    * Shows the web root folder as a project-relative path with a leading slash; its text is
    * prefixed to the config path when the file is read, and it is also passed to the config browse
    * dialog.
    */
   protected Label webapp;
   protected StringButtonDialogField config;
   protected StringButtonDialogField basePackage;
   protected StringDialogField defaultResources;
   protected StringDialogField servletName;
   /**
    * Radio buttons for Struts 1.0, 1.1 and 1.2; the selected index doubles as the minor version,
    * so index 2 appears as "1.2" in messages and picks the 1.2 entries from the preferences.
    */
   protected SelectionButtonDialogFieldGroup version;
   protected SelectionButtonDialogFieldGroup pattern;
   /**
    * Checkboxes where index 0 copies the Struts jars and index 1 the tag library descriptors;
    * validateStrutsLibs reads them by those indexes.
    */
   protected SelectionButtonDialogFieldGroup copy;

   /**
    * One status per area, each replaced when its area is revalidated; doStatusUpdate always posts
    * all seven together, so an error stays visible until its own area is checked again.
    */
   protected IStatus webappStatus;
   protected IStatus configStatus;
   protected IStatus basePackageStatus;
   protected IStatus defaultResourcesStatus;
   protected IStatus patternStatus;
   protected IStatus copyLibStatus;
   protected IStatus copyTldStatus;

   /**
    * Set by validateStrutsConfig while it flips the version radio buttons itself, so that
    * typePageDialogFieldChanged skips the config revalidation it would run for a version change
    * made by the user.
    */
   private boolean ignoreVersion = false;

   /**
    * Source of the project name, web root path and servlet specification shown at the top of the
    * page.
    */
   private IWebProject webProject;
   
   /**
    * Constructor for NewStrutsSupportWizardPage.
    * @param webProject
    */
   public NewStrutsSupportWizardPage(IWebProject webProject)
   {
      super(PAGE_NAME);

      setTitle(Messages.NewStrutsSupportWizardPage_dialog_title_struts_support_for_web_project);
      setDescription(Messages.NewStrutsSupportWizardPage_dialog_description_enable_project_for_struts);
      
      this.webProject = webProject;

      // Browse fields register the adapter both as their button handler and as their change
      // listener.
      config = new StringButtonDialogField(adapter);
      config.setDialogFieldListener(adapter);
      config.setLabelText(Messages.label_struts_config_path);
      config.setButtonLabel(Messages.common_button_browse);

      basePackage = new StringButtonDialogField(adapter);
      basePackage.setDialogFieldListener(adapter);
      basePackage.setLabelText(Messages.NewStrutsSupportWizardPage_label_base_package_for_new_classes);
      basePackage.setButtonLabel(Messages.common_button_browse);

      version =
         new SelectionButtonDialogFieldGroup(
            SWT.RADIO,
            new String[] {
               Messages.NewStrutsSupportWizardPage_label_struts_1_0,
               Messages.NewStrutsSupportWizardPage_label_struts_1_1,
               Messages.NewStrutsSupportWizardPage_label_struts_1_2 },
               4);
      version.setDialogFieldListener(adapter);
      version.setLabelText(Messages.label_struts_specification);

      servletName = new StringDialogField();
      servletName.setDialogFieldListener(adapter);
      servletName.setLabelText(Messages.label_action_servlet_name);

      pattern =
         new SelectionButtonDialogFieldGroup(
            SWT.RADIO,
            new String[] { "*.do", "/do/*" }, //$NON-NLS-1$ //$NON-NLS-2$
            3);
      pattern.setDialogFieldListener(adapter);
      pattern.setLabelText(Messages.label_url_pattern);

      copy =
         new SelectionButtonDialogFieldGroup(
            SWT.CHECK,
            new String[] { Messages.check_install_struts_jars, Messages.check_install_struts_tlds },
            3);
      copy.setDialogFieldListener(adapter);
      copy.setLabelText("");

      defaultResources = new StringDialogField();
      defaultResources.setDialogFieldListener(adapter);
      defaultResources.setLabelText(Messages.NewStrutsSupportWizardPage_label_default_application_resources);

      // StatusInfo built with no arguments is an OK status, so nothing is reported until a
      // validator replaces it.
      webappStatus = new StatusInfo();
      configStatus = new StatusInfo();
      basePackageStatus = new StatusInfo();
      defaultResourcesStatus = new StatusInfo();
      patternStatus = new StatusInfo();
      copyLibStatus = new StatusInfo();
      copyTldStatus = new StatusInfo();
   }

   /**
    * Process a notification of status change, specifically posting it to
    * the user along with overall update of button enablement.
    */
   private void doStatusUpdate()
   {
      updateStatus(
         new IStatus[] {
            webappStatus,
            configStatus,
            basePackageStatus,
            defaultResourcesStatus,
            patternStatus,
            copyLibStatus,
            copyTldStatus });
   }

   /**
    * Returns the label of the first selected pattern button, or an empty string if none is
    * selected.
    */
   protected String getPatternText()
   {
      String text = ""; //$NON-NLS-1$
      for (int i = 0; i < pattern.getNumberOfControls(); i++)
      {
         if (pattern.isSelected(i))
         {
            text = pattern.getSelectionButton(i).getText();
            break;
         }

      }
      return text;
   }

   protected void createDefaultResourcesControls(Composite composite, int nColumns)
   {
      // Text spans three columns and an empty cell takes the fourth, where the browse fields put
      // their button.
      defaultResources.doFillIntoGrid(composite, nColumns - 1);
      DialogField.createEmptySpace(composite);

      LayoutUtil.setWidthHint(defaultResources.getTextControl(null), getMaxFieldWidth());

      // Placeholder written without notifying the listener, so no validation runs for it;
      // typePageDialogFieldChanged overwrites it whenever the base package changes.
      defaultResources.setTextWithoutUpdate("com.yourcompany.struts.ApplicationResources"); //$NON-NLS-1$
   }

   protected void createServletNameControls(Composite composite, int nColumns)
   {
      servletName.doFillIntoGrid(composite, nColumns - 1);
      DialogField.createEmptySpace(composite);

      LayoutUtil.setWidthHint(servletName.getTextControl(null), getMaxFieldWidth());

      // Default servlet name; no validator on this page checks this field.
      servletName.setTextWithoutUpdate("action"); //$NON-NLS-1$
   }

   /**
    * Builds three read-only rows, each with a caption in the first column and a value spanning the
    * other three: project name, web root folder and servlet specification.
    */
   protected void createWebappControls(Composite composite, int nColumns)
   {
      // create and configure the label
      Label l = new Label(composite, SWT.NONE);
      l.setText(Messages.NewStrutsSupportWizardPage_label_web_project);
      l.setLayoutData(new GridData());
      l = new Label(composite, SWT.NONE);
      l.setText(webProject.getName());
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 3;
      gd.horizontalAlignment = GridData.BEGINNING;
      l.setLayoutData(gd);
      
      // create and configure the label
      l = new Label(composite, SWT.NONE);
      l.setText(Messages.label_web_root_folder);
      l.setLayoutData(new GridData());
      webapp = new Label(composite, SWT.NONE);
      initWebAppControl();
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 3;
      gd.horizontalAlignment = GridData.BEGINNING;
      webapp.setLayoutData(gd);
      
      l = new Label(composite, SWT.NONE);
      l.setText(Messages.label_servlet_specification);
      l.setLayoutData(new GridData());
      l = new Label(composite, SWT.NONE);
      l.setText(getWebProject().getServletSpec());
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 3;
      gd.horizontalAlignment = GridData.BEGINNING;
      l.setLayoutData(gd);
   }

   /**
    * Resolves the project's full workspace web root path to its resource and shows that resource's
    * path relative to the project, made absolute; for example, a root at /proj/web in the
    * workspace is shown as /web.
    */
   protected void initWebAppControl()
   {
      String webapp = null;

      IPath fullWebRootPath = webProject.getFullWebRootPath();
      IResource webRootResource = ResourcesPlugin.getWorkspace().getRoot().findMember(fullWebRootPath);
      webapp = webRootResource.getProjectRelativePath().makeAbsolute().toString();

      this.webapp.setText(webapp);
   }

   protected void createConfigControls(Composite composite, int nColumns)
   {
      // Label, text and browse button together fill all four columns.
      config.doFillIntoGrid(composite, nColumns);
      LayoutUtil.setWidthHint(config.getTextControl(null), getMaxFieldWidth());
      // Path relative to the web root; validateStrutsConfig appends it to the webapp label text.
      config.setTextWithoutUpdate("/WEB-INF/struts-config.xml"); //$NON-NLS-1$
   }

   protected void createBasePackageControls(Composite composite, int nColumns)
   {
      basePackage.doFillIntoGrid(composite, nColumns);
      LayoutUtil.setWidthHint(basePackage.getTextControl(null), getMaxFieldWidth());
      basePackage.setTextWithoutUpdate("com.yourcompany.struts"); //$NON-NLS-1$
   }

   protected void createVersionControls(Composite composite, int nColumns)
   {
      // Label takes one column and the radio group the remaining three.
      LayoutUtil.setHorizontalSpan(version.getLabelControl(composite), 1);
      Control radioGroup = version.getSelectionButtonsGroup(composite);
      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      data.horizontalSpan = nColumns - 1;
      radioGroup.setLayoutData(data);

      // Selects Struts 1.1 by default and clears 1.0.
      version.setSelection(1, true);
      version.setSelection(0, false);
   }

   protected void createWebversionControls(Composite composite, int nColumns)
   {

   }

   protected void createPatternControls(Composite composite, int nColumns)
   {
      LayoutUtil.setHorizontalSpan(pattern.getLabelControl(composite), 1);
      Control patternGroup = pattern.getSelectionButtonsGroup(composite);
      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
      // Label, a two-column radio group and the empty cell below together fill the four columns.
      data.horizontalSpan = nColumns - 2;
      patternGroup.setLayoutData(data);

      DialogField.createEmptySpace(composite);

      // *.do is the default pattern.
      pattern.setSelection(0, true);
   }

   protected void createCopyControls(Composite composite, int nColumns)
   {
      // The checkboxes take two columns and the link the other two.
      copy.doFillIntoGrid(composite, 2);
      // Initial checkbox states come from the stored EasyStruts preferences, not from fixed
      // defaults.
      copy.setSelection(0, EasyStruts.getPref().getCopyStrutsLibPath());
      copy.setSelection(1, EasyStruts.getPref().getCopyStrutsTldPath());

      Link l = new Link(composite, SWT.NULL);
      l.setText(
         new StringBuffer("<a href=\"\">") //$NON-NLS-1$
         .append(Messages.NewStrutsSupportWizardPage_link_view_libraries)
         .append("</a>").toString()); //$NON-NLS-1$
      // The link opens the Struts library preference page, identified by its page id.
      l.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent e)
         {
            PreferencesUtils.openCapabilitiesPreferences(
               "org.easystruts.eclipse.preferences.capabilities.strutsPreferencePage"); //$NON-NLS-1$
         }
      });
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.verticalAlignment = GridData.BEGINNING;
      gd.horizontalAlignment = GridData.BEGINNING;
      gd.horizontalSpan = 2;
      l.setLayoutData(gd);
   }

   /*
    * @see IDialogPage#createControl(Composite)
    */
   public void createControl(Composite parent)
   {
      initializeDialogUnits(parent);

      Composite composite = new Composite(parent, SWT.NONE);
      int nColumns = 4;

      GridLayout layout = new GridLayout();
      layout.numColumns = nColumns;
      composite.setLayout(layout);

      // These must run before the validation at the end, because validateStrutsConfig reads the
      // webapp label text and the default config path set by createConfigControls.
      createWebappControls(composite, nColumns);
      createWebversionControls(composite, nColumns);

      createSeparator(composite, nColumns);

      createConfigControls(composite, nColumns);

      createVersionControls(composite, nColumns);

      createServletNameControls(composite, nColumns);

      createPatternControls(composite, nColumns);

      createSeparator(composite, nColumns);

      createBasePackageControls(composite, nColumns);
      createDefaultResourcesControls(composite, nColumns);

      createSeparator(composite, nColumns);

      createCopyControls(composite, nColumns);

      setControl(composite);

      PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, IJavaHelpContextIds.NEW_CLASS_WIZARD_PAGE);

      // Fallback is allowed here, so a config that fails to load under the default 1.1 can switch
      // the selection to 1.0 before the page is shown; the results are posted later by setVisible.
      validateStrutsConfig(getStrutsProject(true), true, true);
      validateStrutsLibs();
   }

   /**
    * Posts the statuses that createControl computed once the page shows, as the status line is
    * written only while the page is visible.
    */
   public void setVisible(boolean visible)
   {
      super.setVisible(visible);
      if (visible)
         doStatusUpdate();
   }

   public void init(IStructuredSelection selection)
   {
   }

   /**
    * A version change is checked twice: once for libraries, and once, unless ignoreVersion is set,
    * for the config without fallback. Every path ends by posting all statuses.
    */
   protected void typePageDialogFieldChanged(DialogField field)
   {
      if (field == basePackage)
      {
         try
         {
            // A valid package such as "com.acme" sets the resources to
            // "com.acme.ApplicationResources". An empty one, the default package, sets
            // "ApplicationResources" and is valid too. An invalid one leaves the resources field
            // unchanged.
            String basePackage = this.basePackage.getText().trim();
            if (!Util.isNullOrEmpty(basePackage))
            {
               if (JavaConventions.validatePackageName(basePackage).isOK())
               {
                  defaultResources.setTextWithoutUpdate(basePackage + ".ApplicationResources"); //$NON-NLS-1$
                  basePackageStatus = Util.getOKStatus();
               }
               else
               {
                  basePackageStatus =
                     new StatusInfo(
                        IStatus.ERROR,
                        Messages.NewStrutsSupportWizardPage_error_invalid_base_package_name);
               }
            }
            else
            {
               defaultResources.setTextWithoutUpdate("ApplicationResources"); //$NON-NLS-1$
               basePackageStatus = Util.getOKStatus();
            }
         }
         catch (Exception e)
         {
            // A failure here is logged and leaves basePackageStatus as it was.
            StrutsPlugin.getDefault().log(e);
         }
      }

      if (field == version || field == copy)
      {
         validateStrutsLibs();
      }

      // A new config path is loaded with fallback allowed, so it may switch the Struts version.
      if (field == config)
         validateStrutsConfig(getStrutsProject(true), true, true);

      if (field == version && !ignoreVersion)
      {
         // No fallback after a manual version change, so the user's choice stays selected and a
         // load failure is reported instead.
         validateStrutsConfig(getStrutsProject(true), true, false);
      }

      doStatusUpdate();
   }

   /**
    * Flags an error only when a copy box is checked but the preferences hold no jars or TLDs for
    * the selected version. For example, with 1.2 selected, no stored jars and the jar box checked,
    * the error names "1.2". Unchecking the box clears the error.
    */
   protected void validateStrutsLibs()
   {
      // Index stays 0 when neither 1.1 nor 1.2 is selected.
      int idx = 0;
      if (version.getSelectionButton(1).getSelection())
         idx = 1;
      else
         if (version.getSelectionButton(2).getSelection())
            idx = 2;

      if (EasyStruts.getPref().getStrutsLibPath(idx).length == 0
         && copy.getSelectionButton(0).getSelection())
      {

         copyLibStatus =
            new StatusInfo(
               IStatus.ERROR,
               MessageFormat.format(
                  Messages.NewStrutsSupportWizardPage_error_no_struts_jars,
                  new String[] { "1." + idx })); //$NON-NLS-1$
      }
      else
         copyLibStatus = new StatusInfo();

      if (EasyStruts.getPref().getStrutsTlds(idx).length == 0
         && copy.getSelectionButton(1).getSelection())
      {

         copyTldStatus =
            new StatusInfo(
               IStatus.ERROR,
               MessageFormat.format(
                  Messages.NewStrutsSupportWizardPage_error_no_struts_tlds,
                  new String[] { "1." + idx })); //$NON-NLS-1$
      }
      else
         copyTldStatus = new StatusInfo();
   }
   protected void listAdapterSelectionChanged(DialogField field)
   {
   }

   /**
    * Handles the browse buttons; a null result from either chooser leaves the field unchanged.
    */
   protected void typePageChangeControlPressed(DialogField field)
   {
      if (field == config)
      {
         // The chooser starts from the project and the web root text shown in the label.
         String fileName =
            EditorUtils.browseWebAppXmls(getStrutsProject(true).getProject(), webapp.getText());
         if (fileName != null)
         {
            config.setTextWithoutUpdate(fileName);
            // The path was set without notification, so the config is revalidated here directly.
            validateStrutsConfig(getStrutsProject(true), true, true);
         }

      }

      if (field == basePackage)
      {
         IPackageFragment basePackage = choosePackage();
         if (basePackage != null)
         {
            // setText rather than setTextWithoutUpdate, so the listener runs, validating the
            // package and updating the resources name.
            this.basePackage.setText(basePackage.getElementName());
         }
      }

      doStatusUpdate();
   }

   /**
    * Loads the file at the web root text plus the config path, for example "/web" +
    * "/WEB-INF/struts-config.xml", under the selected version, and sets configStatus.
    * allowFallback decides whether a load failure may switch versions.
    */
   protected void validateStrutsConfig(
      StrutsProject proj,
      boolean showStatus,
      boolean allowFallback)
   {

      String config = this.config.getText();

      try
      {
         ApplicationConfig ac =
            EasyStrutsConfigLoader.retriveApplicationConfig(
               getStrutsVersionIndex(),
               "", //$NON-NLS-1$
               config,
               proj
                  .getProject()
                  .getFile(webapp.getText() + config)
                  .getContents());
         // A null config and a config without a document both give the same invalid-content error.
         if (ac == null)
            configStatus =
               new StatusInfo(
                  IStatus.ERROR,
                  MessageFormat.format(
                     Messages.NewStrutsSupportWizardPage_error_invalid_struts_config_file,
                     new String[] {
                        "1." + getStrutsVersionIndex(), //$NON-NLS-1$
                        Messages.NewStrutsSupportWizardPage_error_invalid_content,
                     }));
         else
            if (ac.getStrutsconfigDocument() == null)
               configStatus =
                  new StatusInfo(
                     IStatus.ERROR,
                     MessageFormat.format(
                        Messages.NewStrutsSupportWizardPage_error_invalid_struts_config_file,
                        new String[] {
                           "1." + getStrutsVersionIndex(), //$NON-NLS-1$
                           Messages.NewStrutsSupportWizardPage_error_invalid_content,
                        }));
            else
               configStatus = new StatusInfo();
      }
      catch (ResourceException e)
      {
         // A ResourceException raised while reading the file leaves configStatus OK instead of
         // reporting an error.
         configStatus = new StatusInfo();
      }
      catch (Exception e)
      {
         // the config could not be loaded: retry once with the other Struts version,
         // and restore the selection and report the error if that fails too
         int currIndex = getStrutsVersionIndex();
         int otherIndex = 0;
         try
         {
            // With fallback off, the original exception goes straight to the handler below, which
            // keeps the current version selected, shows an error dialog and sets an error status.
            if (!allowFallback)
               throw e;

            // Switches version with the guard set: 1.0 moves to 1.1, and 1.1 or 1.2 moves to 1.0
            // (for example, 1.2 clears button 2 and selects button 0).
            ignoreVersion = true;
            if (currIndex == 0)
            {
               version.setSelection(1, true);
               version.setSelection(0, false);
               otherIndex = 1;
            }
            else
            {
               version.setSelection(0, true);
               version.setSelection(currIndex, false);
               otherIndex = 0;
            }
            ignoreVersion = false;
            // The retry runs with fallback off, so it cannot switch again; its own load failure is
            // caught inside the retry and reported for the version just switched to.
            validateStrutsConfig(getStrutsProject(true), true, false);
         }
         catch (Exception ex)
         {
            // Deselects otherIndex and reselects currIndex with ignoreVersion set, so these flips
            // do not start a config revalidation.
            ignoreVersion = true;
            version.setSelection(otherIndex, false);
            version.setSelection(currIndex, true);
            ignoreVersion = false;

            StringBuffer b = new StringBuffer();
            b.append(
               MessageFormat
                  .format(
                     Messages.NewStrutsSupportWizardPage_error_invalid_struts_config_found,
                     new Object[] {
                        new StringBuffer("1.").append(getStrutsVersionIndex()) //$NON-NLS-1$
                           .toString(), ex, ex.getMessage() }));

            // The failure is shown in a dialog as well as in configStatus; the dialog message
            // receives the version, the exception and its message.
            MessageDialog
               .openError(
                  getShell(),
                  Messages.NewActionAndFormCreationWizard_common_title_myeclipse_struts,
                  b.toString());

            configStatus =
               new StatusInfo(
                  IStatus.ERROR,
                  MessageFormat.format(
                     Messages.NewStrutsSupportWizardPage_error_invalid_struts_config_file,
                     new String[] { "1." + getStrutsVersionIndex(), ex.getMessage() })); //$NON-NLS-1$
         }
      }
   }
   protected void typePageCustomButtonPressed(DialogField field, int index)
   {

   }

   private void handleStrutsConfigBrowse()
   {
      FileDialog fd = new FileDialog(getShell());
      fd.setText(config.getText());

      String result = fd.open();
      if (result != null)
      {
         config.setTextWithoutUpdate(result);
      }
   }

   /**
    * Returns 0 or 1 when that button is selected, and 2 otherwise, including when none is
    * selected.
    */
   public int getStrutsVersionIndex()
   {
      if (version.getSelectionButton(0).getSelection())
         return 0;
      if (version.getSelectionButton(1).getSelection())
         return 1;
      return 2;
   }

   public int getPatternIndex()
   {
      if (pattern.getSelectionButton(1).getSelection())
         return 1;
      return 0;
   }

   public boolean isEditor()
   {
      return false;
   }
}
