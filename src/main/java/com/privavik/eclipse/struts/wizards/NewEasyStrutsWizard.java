/*
 * Abstract base for Eclipse wizards that edit Struts configuration in a web project. It holds the
 * target web project, the Struts version the wizard works with, and, in edit mode, the config
 * object being edited along with its source offset and length. addPages picks a web project before
 * calling the subclass's setPages, or shows only an error page when none fits. The retrive*
 * helpers copy values from the shared wizard page fields into Struts config objects. When
 * strutsSupportWizardPage is set, performFinish adds Struts support to the project instead of
 * calling perform: it commits project settings, adds the nature, writes web.xml, the struts config
 * and resources files, and can copy jars and TLDs.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.portability.NewElementWizard;
import com.privavik.eclipse.core.util.FileCreateUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.easystruts.EasyStruts;
import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.project.Properties;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.jdom.JDomStruts;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ApplicationConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.FormPropertyConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.easystruts.util.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.jdom.Document;

public abstract class NewEasyStrutsWizard extends NewElementWizard {
	/**
	 * Starts at 1 and changes only through setStrutsVersion, which ignores the call unless
	 * hasConfigurableVersion is overridden to return true. The retrive helpers use it as a gate:
	 * features above 0 or above 1 are only read when the version allows them.
	 */
	protected int strutsVersion = 1;
	
	protected boolean isStrutsVersionFixed;
	
	protected IWebProject webProject;
	
	protected StrutsProject strutsProject;
	
	/**
	 * Set by subclasses through setResult and read by callers through getResult once the wizard
	 * has run.
	 */
	private Object result;
	
	protected Properties properties = new Properties();
	
	/**
	 * Created lazily by setEditData; a non-null config inside it is what puts the wizard in edit
	 * mode (see isEditor).
	 */
	protected ConfigHolder configHolder;
	
	/**
	 * Both start at -1, meaning no source region; setEditData replaces them with the region of the
	 * edited element.
	 */
	protected int srcOffset = -1;

	protected int srcLength = -1;
	
	// Cross Wizard Pages
	protected NewStrutsSupportWizardPage strutsSupportWizardPage;

	protected NewFormMultipageWizardPage formWizardPage;

	protected NewActionMultipageWizardPage actionWizardPage;

	protected NewForwardWizardPage forwardWizardPage;

	protected NewExceptionWizardPage exceptionWizardPage;

	protected NewPlugInWizardPage plugInWizardPage;

	protected NewMessageResourcesWizardPage messageResourcesWizardPage;

	protected NewModuleWizardPage moduleWizardPage;

	protected NewDatasourceWizardPage datasourceWizardPage;

	/**
	 * Workspace full path of the current project, or "" when there is none; null until
	 * updateProjectPath first runs. createStrutsConfigFile and createWebXml put it in front of
	 * project-relative paths.
	 */
	protected String projectPath = null;

	protected VelocityStrutsGenerator strutsGenerator;

	// Constructors
	
	public NewEasyStrutsWizard() {
	}
	
	/**
	 * Resolves the plain project to its web project and delegates, so the Struts version check in
	 * setWebProject runs here too.
	 */
	public NewEasyStrutsWizard (IProject project) {
		this(J2EECore.getDefault().getWebProject(project));
	}

	public NewEasyStrutsWizard (IWebProject project) {
		this();
		setWebProject(project);
	}
	
	// Init

	public void setEditData(Object config, int srcOffset, int srcLength) {
		// Reuses an existing holder, so calling this again swaps only the config and the source
		// region.
		if (configHolder == null) {
			configHolder = new ConfigHolder();
		}
		configHolder.setConfig(config);
		this.srcOffset = srcOffset;
		this.srcLength = srcLength;
	}

	public boolean isEditor() {
		// True only after setEditData has been given a non-null config object.
		if (configHolder != null && configHolder.getConfig() != null) {
			return true;
		} else {
			return false;
		}
	}

	public Object getConfig(Class clazz) {
		// Requires an exact class match, so a config that is a subclass of clazz still returns
		// null; with no holder or no config, the result is null.
		Object config = configHolder != null ? configHolder.getConfig() : null;
		return config != null && config.getClass().equals(clazz) ? config : null;
	}

	protected void initWebProject() {
		// Goes through setWebProject, so the selected project is rejected if its Struts version
		// differs from this wizard's.
		setWebProject(ProjectEclipseUtils.getSelectedWebProject());
	}
	
	public void setWebProject(IWebProject webProject) {
		// A web project whose registered Struts project has another version causes a warning, and
		// the wizard is left with no project. A project with no registered Struts project is
		// accepted as it is.
		IWebProject project = webProject;

		if (project != null) {
			StrutsProject struts = StrutsProjectRegistry.getSingleton()
					.getStrutsProject(project);
			if (struts != null
					&& struts.getStrutsVersion() != getStrutsVersion()) {

				String wizardVersion = Integer.toString(getStrutsVersion());
				String projectVersion = Integer.toString(struts
						.getStrutsVersion());

				MessageDialog
						.openWarning(
								getShell(),
								com.privavik.eclipse.struts.Messages.NewEasyStrutsWizard_dialog_error_title_incompatible_struts_project,
								MessageFormat
										.format(
												com.privavik.eclipse.struts.Messages.NewEasyStrutsWizard_dialog_error_message_incompatible_struts_project,
												wizardVersion, projectVersion,
												webProject.getName()));

				// Clearing the local copy makes the steps below store null, clear projectPath and
				// clear the workbench's selected project.
				project = null;
			}
		}
		this.webProject = project;
		// Kept in step with the field so that later file paths built from projectPath match the
		// chosen project.
		updateProjectPath(this.webProject);

		// update the selected web project
		ProjectEclipseUtils.setSelectedProject(project != null ? getWebProject()
				.getProject() : null);
	}
	
	public IWebProject getWebProject() {
		return webProject;
	}
	
	public StrutsProject getStrutsProject(boolean create) {
		// The cached Struts project is reused only if its name matches the current web project.
		// After switching from project A to project B the names differ, so the registry is asked
		// again.
		IWebProject webProject = getWebProject();
		if (strutsProject != null && webProject != null && strutsProject.getName().equals(webProject.getName())) {
			return strutsProject;
		}

		if (webProject != null) {
			strutsProject = StrutsProjectRegistry.getSingleton()
					.getStrutsProject(webProject);
	
			// The new StrutsProject is only built here; performFinish is what sets its values and
			// commits them.
			if (create && strutsProject == null)
				strutsProject = new StrutsProject(webProject);
		} else {
			strutsProject = null;
		}
		return strutsProject;
	}
	
	public void updateProjectPath(IWebProject wp) {
		// With no web project this passes null, which sets projectPath to "".
		updateProjectPath(wp != null ? wp.getProject() : null);
	}

	public void updateProjectPath(IProject project) {
		// if there exists a project, update the path
		projectPath = project != null ? project.getFullPath().toString() : "";
	}

	// API

	public boolean isModuleRequired() {
		// Default that subclasses may override; when it is true, addPages prefers a project that
		// has Struts modules.
		return true;
	}

	public boolean hasConfigurableVersion() {
		// Returning false makes setStrutsVersion do nothing, so the version stays at its initial
		// 1.
		return false;
	}

	public int getStrutsVersion() {
		return strutsVersion;
	}

	public void setStrutsVersion(int strutsVersion) {
		if (hasConfigurableVersion()) {
			this.strutsVersion = strutsVersion;
		}
	}

	protected ImageDescriptor create(String path) {
		return StrutsPlugin.getDefault().getImageDescriptor(path);
	}

	// Helper : Collect Wizard Info
	
	protected ForwardConfig retriveForward(ForwardConfig fc) {
		// Reuses the given forward or creates one. Blank text fields become null through
		// emptyIsNull. Button 0 is read as redirect and button 1 as context-relative, the latter
		// only when the version is above 0. The module is read only above version 1, otherwise it
		// is set to "" and not null.
		ForwardConfig forward = fc != null ? fc : new ForwardConfig();

		forward.setName(emptyIsNull(forwardWizardPage.name.getText()));
		forward.setPath(emptyIsNull(forwardWizardPage.path.getText()));
		forward.setRedirect(forwardWizardPage.att.getSelectionButton(0)
				.getSelection());
		forward
				.setContextRelative(getStrutsVersion() > 0 ? forwardWizardPage.att
						.getSelectionButton(1).getSelection()
						: false);
		forward.setModule(getStrutsVersion() > 1 ? forwardWizardPage.module
				.getText() : "");
		
		return forward;
	}

	protected ExceptionConfig retriveExceptionConfig(ExceptionConfig ec) {
		// Builds a new config only when none is given; the six text fields all go through
		// emptyIsNull, so blank entries are stored as null.
		ExceptionConfig exception = null;

		if (ec == null)
			exception = new ExceptionConfig();
		else
			exception = ec;

		
		
		exception.setKey(emptyIsNull(exceptionWizardPage.key.getText()));
		
		exception.setPath(emptyIsNull(exceptionWizardPage.path.getText()));
		
		exception.setType(emptyIsNull(exceptionWizardPage.type.getText()));

		exception.setScope(emptyIsNull(exceptionWizardPage.scope.getText()));

		exception.setHandler(emptyIsNull(exceptionWizardPage.handler.getText()));

		exception.setBundle(emptyIsNull(exceptionWizardPage.bundle.getText()));
		
		return exception;
	}

	protected MessageResourcesConfig retriveMessageResources(MessageResourcesConfig mrc) {
		// Key and parameter are blank-to-null; the null flag comes from the first checkbox of the
		// page's att group.
		MessageResourcesConfig mr = mrc != null ? mrc
				: new MessageResourcesConfig();

		mr.setKey(emptyIsNull(messageResourcesWizardPage.key.getText()));
		mr.setParameter(emptyIsNull(messageResourcesWizardPage.parameter
				.getText()));
		mr.setNull(messageResourcesWizardPage.att.isSelected(0));

		return mr;
	}
	
	protected PlugInConfig retrivePlugIn(PlugInConfig plugInConfig) {
		PlugInConfig plugIn = null;

		if (plugInConfig != null)
			plugIn = plugInConfig;
		else
			plugIn = new PlugInConfig();

		
		
		plugIn.setClassName(emptyIsNull(plugInWizardPage.className.getText()));

		// Existing set-properties are cleared first, so editing a plug-in replaces its list with
		// the page's table instead of appending to it.
		plugIn.removeSetPropertyConfigs();
		
		for (Object setProperty : plugInWizardPage.setProperties.getElements()) {
			plugIn.addSetPropertyConfig((SetPropertyConfig) setProperty);
		}
		
		return plugIn;
	}

	protected FormBeanConfig retriveFormBean(FormBeanConfig fbc) {
		FormBeanConfig formBean = fbc != null ? fbc : new FormBeanConfig();

		formBean.setName(emptyIsNull(formWizardPage.name.getText()));
		
		// Example: a superType equal to DEFAULT_SUPERTYPE_TEXT is mapped to "", and emptyIsNull
		// then turns that into null, so no superclass is set.
		String value = formWizardPage.superType.getText();
		// the default supertype text counts as no superclass
		formBean.setSuperclass(emptyIsNull(((!Util.isNullOrEmpty(value)) && (!NewEasyStrutsWizardPage.DEFAULT_SUPERTYPE_TEXT.equals(value))) ? value : ""));

		// A dynamic bean takes its type from the dynamic type field, and a plain bean from the
		// type field; the dynamic flag is set to match.
		if( formWizardPage.isDynamicFormBeanSelected() ){
			formBean.setType(emptyIsNull(formWizardPage.dynamicType.getText()));
			formBean.setDynamic(true);
		} else {
			formBean.setType(emptyIsNull(formWizardPage.type.getText()));
			formBean.setDynamic(false);
		}
		
		// Form properties are replaced only when the version is above 0; otherwise an edited bean
		// keeps the properties it already had.
		if (getStrutsVersion() > 0) {
			formBean.removeFormPropertyConfigs();

			for (Object prop : formWizardPage.fProperties.getElements()) {
				formBean.addFormPropertyConfig((FormPropertyConfig) prop);
			}
		}
		
		return formBean;
	}

	protected ActionConfig retriveActionConfig(ActionConfig ac) {
		ActionConfig action = ac != null ? ac : new ActionConfig();

		action.setPath(emptyIsNull(actionWizardPage.path.getText()));
		action.setParameter(emptyIsNull(actionWizardPage.parameter.getText()));
		
		// Only the fields of the selected action kind are written: typed action in button 0,
		// forward in button 1, include in button 2. On an edited config, the fields that belong to
		// the other kinds keep their old values.
		if (actionWizardPage.actionTyped.getSelectionButton(0).getSelection()) {
			action.setSuperClass(emptyIsNull(actionWizardPage.superType.getText()));
			action.setType(emptyIsNull(actionWizardPage.type.getText()));
			action.setName(emptyIsNull(actionWizardPage.name.getText()));
			action.setInput(emptyIsNull(actionWizardPage.input.getText()));

			action.setScope(emptyIsNull(actionWizardPage.scope.getText()));

			action.setAttribute(emptyIsNull(actionWizardPage.attribute.getText()));

			action.setValidate(actionWizardPage.actionAtt.getSelectionButton(0)
					.getSelection());
		} else if (actionWizardPage.actionTyped.getSelectionButton(1)
				.getSelection()) {
			action.setForward(emptyIsNull(actionWizardPage.forward.getText()));
		} else if (actionWizardPage.actionTyped.getSelectionButton(2)
				.getSelection()) {
			action.setInclude(emptyIsNull(actionWizardPage.include.getText()));
		}

		// Forwards and exceptions are always rebuilt from the page tables, whichever action kind
		// is selected.
		action.removeForwardConfigs();
		
		for (Object forward : actionWizardPage.forwards.getElements()) {
			action.addForwardConfig((ForwardConfig) forward);
		}

		action.removeExceptionConfigs();
		
		for (Object exception : actionWizardPage.exceptions.getElements()) {
			action.addExceptionConfig((ExceptionConfig) exception);
		}

		return action;
	}

	protected DataSourceConfig retriveDatasourceConfig(DataSourceConfig dc) {
		DataSourceConfig datasource = null;

		if (dc == null)
			datasource = new DataSourceConfig();
		else
			datasource = dc;

		
		
		// Key and type are blank-to-null, unlike the set-property values below.
		datasource.setKey(emptyIsNull(datasourceWizardPage.key.getText()));
		
		datasource.setType(emptyIsNull(datasourceWizardPage.type.getText()));

		// Each call sets a set-property entry, in place of one of the same name; the others are
		// kept. The raw text is stored, so blank fields are added as empty values rather than
		// skipped. The two checkbox values become "true" or "false".
		addSetProperty(datasource, "description",
				datasourceWizardPage.description.getText());

		addSetProperty(datasource, "driverClass",
				datasourceWizardPage.driverClass.getText());

		addSetProperty(datasource, "loginTimeout",
				datasourceWizardPage.loginTimeout.getText());

		addSetProperty(datasource, "maxCount", datasourceWizardPage.maxCount
				.getText());

		addSetProperty(datasource, "minCount", datasourceWizardPage.minCount
				.getText());

		addSetProperty(datasource, "password", datasourceWizardPage.password
				.getText());

		addSetProperty(datasource, "url", datasourceWizardPage.url.getText());

		addSetProperty(datasource, "user", datasourceWizardPage.user.getText());

		addSetProperty(datasource, "autoCommit",
				new StringBuffer().append(
						datasourceWizardPage.datasourceAtt
								.getSelectionButton(0).getSelection()).toString());

		addSetProperty(datasource, "readOnly",
				new StringBuffer().append(
						datasourceWizardPage.datasourceAtt
								.getSelectionButton(1).getSelection()).toString());
		
		return datasource;
	}

	protected void addSetProperty(DataSourceConfig datasource, String property,
			String value) {
		// Builds a fresh SetPropertyConfig for each call, so the datasource never shares entries
		// with another config.
		SetPropertyConfig set = new SetPropertyConfig();

		set.setProperty(property);
		set.setValue(value);

		datasource.addSetPropertyConfig(set);
	}
	
	// Helper: Write file
	
	protected String emptyIsNull(String text) {
		// Returns null for null, empty or whitespace-only text; any other text is returned
		// untrimmed, so "  a " stays "  a ".
		if (text == null) {
			return null;
		}
		return "".equals(text.trim()) ? null : text;
	}

	protected String emptyIsNull(String text, String path, String filename) {
		// Null path and filename are treated as "". Blank text still gives null. Otherwise path
		// and text are joined with one "/" inserted only when neither side has it: for example,
		// path "/WEB-INF" and text "x.jsp" give "/WEB-INF/x.jsp".
		if (path == null) {
			path = "";
		}
		if (filename == null) {
			filename = "";
		}
		if (text == null) {
			return null;
		}
		if (path.endsWith("/") | text.startsWith("/")) {
			return "".equals(text.trim()) ? null : new StringBuffer()
					.append(path).append(text).toString();
		} else {
			return "".equals(text.trim()) ? null : new StringBuffer()
					.append(path).append("/").append(text).toString();
		}
	}
	
	protected void createStrutsConfig(ApplicationConfig application) throws IOException {
		// The config path is resolved under the full web root path and split into its parent
		// folder and file name for FileCreateUtil. The document is printed using the wizard's
		// Struts version and saved as UTF-8 bytes.
		Document appDoc = application.toDocument();

		String configFile = getWebProject().getFullWebRootPath().append(
				application.getPath()).toString();

		String fileName = new File(configFile).getName();

		String path = new File(configFile).getParent();

		// create the document
		String docHTML = JDomStruts.printDocument(appDoc,getStrutsVersion(),true);

		FileCreateUtil fileCreate = new FileCreateUtil(path, fileName,
				new ByteArrayInputStream(docHTML.getBytes("UTF-8")),
				EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench());
		
		// A failure while creating the file is logged, not rethrown, so callers cannot tell
		// whether the file was written.
		try {
			fileCreate.createNewFile(getContainer(), getContainer().getShell());
		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);		
		}
	}

	public void addPages() {
		// The project is chosen in this order: the one already set, then the workbench selection,
		// then the Struts-enabled projects for this version. Each choice goes through
		// setWebProject, so a version mismatch can still leave the project null.
		if (getWebProject() == null) {
			IWebProject project = ProjectEclipseUtils.getSelectedWebProject();

			if (project != null) {
				setWebProject(project);
			} else {

				IWebProject projects[] = StrutsPlugin
						.getStrutsEnabledWebProjects(getStrutsVersion());

				if (!Util.isNullOrEmpty(projects)) {

					if (isModuleRequired()) {
						IWebProject defaultProject = null;

						// The loop keeps overwriting defaultProject, so the last project with
						// modules wins. For example, with [A with modules, B without, C with
						// modules] it picks C. If no project has modules, null is set.
						for (int i = 0; i < projects.length; i++) {
							StrutsModuleRef modules[] = StrutsProjectRegistry
									.getSingleton().getModuleRefs(projects[i],
											true);

							if ((modules != null) && (modules.length > 0)) {
								defaultProject = projects[i];
							}
						}
						setWebProject(defaultProject);
					} else {
						setWebProject(projects[0]);
					}
				}
			}
		}

		if (getWebProject() == null) {
			// With no usable project, the wizard shows only the error page, and setPages is never
			// called.
			addPage(new ErrorWizardPage("errorpage", getStrutsVersion()));

			return;
		}
		setPages();
	}
	
	// API

	abstract public boolean isWizardSupported(int version);

	abstract public void setPages();
	
	public abstract boolean perform();
	
	public final boolean performFinish() {
		// Without the support page, the subclass's perform decides the result. Along the support
		// path below, perform is never called.
		if (strutsSupportWizardPage == null) return perform(); 
		     
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
		
		// All page values are read up front, before any project or file changes are made.
		int patternIndex = strutsSupportWizardPage.getPatternIndex();
		String basePackage = strutsSupportWizardPage.basePackage.getText().trim();
		String defaultResources = strutsSupportWizardPage.defaultResources.getText().trim();
		String servletName = strutsSupportWizardPage.servletName.getText().trim();
		String config = strutsSupportWizardPage.config.getText().trim();
		boolean copyLib = strutsSupportWizardPage.copy.getSelectionButton(0).getSelection();
		boolean copyTld = strutsSupportWizardPage.copy.getSelectionButton(1).getSelection();
		
		try {
			getWebProject().getProject();
			
			// Passing true makes sure there is a Struts project object to configure, even for a
			// project that has none registered yet.
			StrutsProject proj = getStrutsProject(true);
			
			proj.disableLoadPolicy();
			proj.setActionPattern(patternIndex);
			proj.setAppResources(defaultResources);
			proj.setBaseJavaPackage(basePackage);
			proj.setServletName(servletName);
			
			if (strutsSupportWizardPage != null) {
				proj.setStrutsVersion(strutsSupportWizardPage.getStrutsVersionIndex());
			} else {
				proj.setStrutsVersion(1); // default version when no support wizard page is present
			}
			// Settings are committed before the files are written, so the getters used below
			// return the values that were just entered.
			proj.commitChanges();
			
			// add the nature to the project
			ProjectEclipseUtils.addEasyStrutsNature(proj.getProject());

			// create the web.xml
			createWebXml(proj, proj.getWebRootPath().append("/WEB-INF/web.xml").toString(),
					proj.getStrutsVersion(),
					proj.getServletName(),
					new Path(config).makeAbsolute().toString(),
					patternIndex
				);
			
			createStrutsConfigFile(proj, "config", getWebProject().getWebRootPath().append(config).toString());
			createResources(proj, proj.getAppResources());
			
			//	copy struts library jars
			if (copyLib) {
				// When the build path is not auto-managed, each jar that is copied is also added
				// to the classpath of the selected Java project.
				copyLib(proj, WebProject.isBuildPathAutoManaged());
			}
			
			// copy struts tlds
			if (copyTld) {
				copyTld(proj);
			}
			
		} catch (Exception e) {
			// Any failure above is logged and shown in an error dialog. The steps that already ran
			// are not undone.
			StrutsPlugin.getDefault().log(e);
			
			MessageDialog.openError(this.getShell(),
					com.privavik.eclipse.struts.Messages.StrutsPlugin_common_error_title,
					com.privavik.eclipse.struts.Messages.NewEasyStrutsWizard_dialog_error_message_unable_to_complete);
		} 

		// Returns true even after an error, so the wizard closes either way.
		return true;
	}

	private void copyTld(StrutsProject struts) throws CoreException, FileNotFoundException {
		// For each TLD path in the preferences for this version: a missing source is logged and
		// skipped, a file already in WEB-INF is left alone, and any other file is copied into the
		// project's WEB-INF folder.
		String[] tlds = EasyStruts.getPref().getStrutsTlds(struts.getStrutsVersion());
		for (int i = 0; i < tlds.length; i++) {
			String srcTld = tlds[i];
			File file = new File(srcTld);
			String name = file.getName();
			if (!file.exists()) {
				// not a valid file;
				StrutsPlugin.getDefault().log("Struts TLD Copy: ignored nonexistant file: " + name);
				continue;
			}
			
			// if the file exists, ignore
			if (FileUtils.fileExist(struts.getProject(), struts.getWebRootPath().append("/WEB-INF/" + name))) continue;
			
			// copy
			IPath tldFolder = struts.getProject().getFullPath().append(struts.getWebRootPath()).append("/WEB-INF/");
			FileCreateUtil fileCreate = new FileCreateUtil(
					tldFolder.toString(), name,
					new FileInputStream(srcTld),
					EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench());
			IFile newFile = fileCreate.createNewFile(getContainer(), getContainer().getShell());
			// A null result means the file was not created; it is logged, and the loop goes on to
			// the next TLD.
			if (newFile == null) {
				StrutsPlugin.getDefault().log("Cannot copy file " + tldFolder.append(name));
			}
		}
	}
	
	private void copyLib(StrutsProject struts, boolean isBuildPathAutoManaged) throws CoreException, FileNotFoundException {
		// Works the same way as copyTld, but for the library jars, which are copied into
		// WEB-INF/lib.
		String[] libs = EasyStruts.getPref().getStrutsLibPath(struts.getStrutsVersion());
		for (int i = 0; i < libs.length; i++) {
			String srcLib = libs[i];
			File file = new File(srcLib);
			String name = file.getName();
			if (!file.exists()) {
				// not a valid file;
				StrutsPlugin.getDefault().log("Struts Library Copy: ignored nonexistant file: " + name);
				continue;
			}
			
			// if the file exists, ignore
			if (FileUtils.fileExist(struts.getProject(), struts.getWebRootPath().append("/WEB-INF/lib/" + name))) continue;
			
			// copy
			IPath libFolder = struts.getProject().getFullPath().append(struts.getWebRootPath()).append("/WEB-INF/lib");
			FileCreateUtil fileCreate = new FileCreateUtil(
					libFolder.toString(), name,
					new FileInputStream(srcLib),
					EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench());
			IFile newFile = fileCreate.createNewFile(getContainer(), getContainer().getShell());
			if (newFile == null) {
				StrutsPlugin.getDefault().log("Cannot copy file " + libFolder.append(name));
			} else if (!isBuildPathAutoManaged) {
				// Only jars that were actually created are added to the classpath; skipped or
				// failed copies are not.
				addJarToProjectClasspath(newFile.getFullPath().toString());
			}
		}
	}

	/**
	 * Create the application resources properties file
	 */
	protected void createResources(StrutsProject project, String res) {
		// The dotted resource name becomes a path under the source folder. For example,
		// "com.x.Res" gives the source path plus "com/x/Res.properties". The first segment is then
		// dropped, so the path can be resolved inside the project.
		IProject prj = project.getProject();
		String projectJavaSourcePath = FileUtils.getSrcPath(prj) + "/";

		String fileName = projectJavaSourcePath
				+ res.replace('.', '/') + ".properties";

		IPath propertyPath = new Path(fileName).removeFirstSegments(1);

		IFile propertyFile = getWebProject().getProject().getFile(propertyPath);

		/* don't recreate it if it exists */
		if (propertyFile == null || !propertyFile.exists()) {
			// The file is created only when it is missing, so user edits to an existing resources
			// file are kept.
			fileName = new File(fileName).getName();
			String path = new File(projectJavaSourcePath
					+ res.replace('.', '/') + ".properties").getParent();
			// The header is two comment lines, with the text escaped by saveConvert. The closing
			// quote is added outside the escaping. It uses the workbench's selected project, which
			// performFinish set to this project.
			String fileTempl = "# "
					+ saveConvert("Resources for parameter '" + res,
							false)
					+ "'"
					+ System.getProperty("line.separator")
					+ "# "
					+ saveConvert("Project "
							+ ProjectEclipseUtils.getSelectedProject()
									.getName(), false);

			FileCreateUtil fileCreate;
			try {
				fileCreate = new FileCreateUtil(path, fileName,
						new ByteArrayInputStream(fileTempl
								.getBytes("ISO-8859-1")), EasyStrutsPlugin
								.getActiveWorkbenchWindow().getWorkbench());
				fileCreate.createNewFile(getContainer(), getContainer()
						.getShell());
			} catch (Exception e) {
				StrutsPlugin.getDefault().log(e);
			}

		}
	}

	/**
	 * Create the struts config file and its .mex file unless the config file exists.
	 */
	private void createStrutsConfigFile(StrutsProject project, String res, String appPath)
			throws IOException {

		String fileName = new File(appPath).getName();
		// The parent folder is placed under projectPath, so FileCreateUtil receives a
		// workspace-absolute folder.
		String path = new StringBuffer().append(projectPath).append("/")
				.append(new File(appPath).getParent()).toString();

		IFile struts = null;
		ApplicationConfig application = null;
		try {
			// An existing config file ends the method, so neither the config nor its .mex file is
			// written again.
			struts = project.getProject().getFile(appPath);

			/* don't recreate it if it exists */
			if (struts != null && struts.exists()) {
				return;
			}
		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);
		}
		
		if (application == null) {
			// A fresh configuration with empty content is built for the project's Struts version
			// and web root.
			application = new ApplicationConfig(project.getStrutsVersion(), "", project.getWebRootPath().toString());
		}
		
		// From version 1 on, a message-resources entry that points at the app resources is added,
		// unless one with the same key is already present.
		if (strutsProject.getStrutsVersion() > 0) {
			MessageResourcesConfig messageResources = new MessageResourcesConfig();
			messageResources.setParameter(project.getAppResources());
			if (application.findMessageResourcesConfig(messageResources.getKey()) == null) {
				application.addMessageResourcesConfig(messageResources);				
			}
		}
		Document document = application.toDocument();
		String encoding = JDomStruts.getXMLEncodingPreference();
		// Unlike createStrutsConfig, this uses the XML encoding from the preferences for both
		// printing and byte conversion.
		String docHTML = JDomStruts.printDocument(document,project.getStrutsVersion(), false, encoding);
		FileCreateUtil fileCreate = new FileCreateUtil(path, fileName,
				new ByteArrayInputStream(docHTML
						.getBytes(encoding)),
				EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench());

		// create the accompanying .mex flow layout file
		IPath filePath = new Path(fileName);
		// Example: "struts-config.xml" gives "struts-config.mex". Because filePath is just the
		// file name, removing its last segment leaves an empty prefix, and the dot prefix then
		// yields ".struts-config.mex" in the same folder.
		IPath mexPath = new Path(filePath.lastSegment()).removeFileExtension().addFileExtension("mex");
		mexPath = filePath.removeLastSegments(1).append(mexPath);
		FileCreateUtil mexFileCreate = new FileCreateUtil(path, new StringBuffer().append(".").append(mexPath.toString()).toString(),
			new ByteArrayInputStream("<FlowViewLayout Version=\"1.1\">\n</FlowViewLayout>" //$NON-NLS-1$
				.getBytes("UTF-8")), EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench()); //$NON-NLS-1$

		try {
			// Both files share one try block, so if creating the config file fails, the .mex file
			// is not created.
			fileCreate.createNewFile(getContainer(), getContainer().getShell());
			mexFileCreate.createNewFile(getContainer(), getContainer().getShell());
		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);		
		}
	}

	/**
	 * Adds the struts action servlet and its mapping to the web.xml,
	 * creating the document if it cannot be loaded.
	 */
	private void createWebXml(
			StrutsProject project, // struts project
			String filePath, // webXmlFile (appWebInc)
			int strutsVersion,
			String servlet, // servlet name
			String configPath,  //config path
			int actionPattern
		) throws IOException {
		// Web application documents are always loaded, created and printed with spec version 3
		// here, whatever the Struts version.
		int destinationSpecVersion = 3;

		String fileName = new File(filePath).getName();
		String path = new StringBuffer().append(projectPath).append("/").append(new File(filePath).getParent()).toString();

		IFile webXmlFile = null;
		Document webXmlDoc;
		
		String servletName = servlet;
		
		try {
			// If loading fails for any reason, including a missing web.xml, the handler below
			// starts a new, empty web-app document.
			webXmlFile = project.getProject().getFile(filePath);
			webXmlDoc = JDomStruts.loadWebAppDocument(webXmlFile.getContents(),false,destinationSpecVersion);
			if (JDomStruts.hasServlet(webXmlDoc, servlet)) {
				// A servlet that already has the requested name is kept. The new one is named with
				// "_tmp" added, so "action" becomes "action_tmp", and the user is told about it.
				servletName = servlet + "_tmp";
				MessageDialog
						.openInformation(
								null,
								com.privavik.eclipse.struts.Messages.NewEasyStrutsWizard_dialog_title_update_web_xml,
								MessageFormat
										.format(
												com.privavik.eclipse.struts.Messages.NewEasyStrutsWizard_dialog_error_message_servlet_present,
												servlet, servletName));
			}
		} catch (Exception e) {
			webXmlDoc = JDomStruts.createWebAppDocument(destinationSpecVersion);
		}
		
		// add servlet
		LinkedHashMap<String, String> initParams = new LinkedHashMap<String, String>();
		initParams.put("config", configPath);
		initParams.put("debug", "3");
		initParams.put("detail", "3");
		// Version 0 also gets the application resources passed as an "application" init parameter.
		if (project.getStrutsVersion() == 0) {
			initParams.put("application",project.getAppResources());
		}
		// The servlet is added only if no servlet with the chosen name exists, so running this a
		// second time does not duplicate it.
		if  (WebXMLUtil.findServletElement(webXmlDoc,servletName) == null) {
			WebXMLUtil.addServletElement(webXmlDoc,servletName,
					EasyStruts.getPref().getActionServletClass(strutsVersion),initParams);
		}
		
		//add action mapping
		String pattern = Properties.getStrutsPatternAsString(actionPattern, "do");
		// An existing mapping for the same pattern is left untouched, and the user is told; in
		// that case the new servlet gets no mapping.
		if  (WebXMLUtil.findServletMappingForPattern(webXmlDoc,pattern) != null) {
			MessageDialog
				.openInformation(
							null,
							com.privavik.eclipse.struts.Messages.NewEasyStrutsWizard_dialog_title_update_web_xml,
						MessageFormat
							.format(
									com.privavik.eclipse.struts.Messages.NewEasyStrutsWizard_dialog_error_message_cannot_add_servlet_mapping,
									pattern));
		} else {
			WebXMLUtil.addServletMapping(webXmlDoc,servletName,pattern);			
		}
		
		// create the document
		String encoding = JDomStruts.getXMLEncoding(webXmlFile);
		String docHTML = JDomStruts.printDocument(webXmlDoc,destinationSpecVersion,false,encoding);

		FileCreateUtil fileCreate = new FileCreateUtil(path, fileName,
				new ByteArrayInputStream(docHTML.getBytes(encoding)),
				StrutsPlugin.getActiveWorkbenchWindow().getWorkbench());

		try {
			fileCreate.createNewFile(getContainer(), getContainer().getShell());
		} catch (Exception e) {
			StrutsPlugin.getDefault().log(e);		
		}
	}

	public void addJarToProjectClasspath(String path) throws CoreException {
		// Copies the current raw classpath of the selected Java project and appends one library
		// entry, with no source attachment. This method does not check for duplicate entries.
		Path jarPath = new Path(path);

		IClasspathEntry[] oldEntries = ProjectEclipseUtils.getSelectedJavaProject()
				.getRawClasspath();

		List<IClasspathEntry> newEntries = new ArrayList<IClasspathEntry>(oldEntries.length + 1);

		newEntries.addAll(Arrays.asList(oldEntries));

		newEntries.add(JavaCore.newLibraryEntry(jarPath, null, null));

		ProjectEclipseUtils.getSelectedJavaProject().setRawClasspath(
				newEntries.toArray(new IClasspathEntry[newEntries.size()]),
				null);
	}

	public void copy(String in, String out) throws IOException {
		// Copies one byte per read. The output stream is closed in an inner finally, before the
		// input stream is closed in the outer one.
		FileInputStream fis = new FileInputStream(in);
		try {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				byte[] buf = new byte[1];
				while (fis.read(buf) != -1) {
					fos.write(buf);
				}
			} finally {
				fos.close();
			}
		} finally {
			fis.close();
		}
	}
	
	public WizardDialog getWizardDialog() {
		// Returns null when the wizard is hosted in a container other than a WizardDialog.
		WizardDialog dialog = null;
		IWizardContainer container = this.getContainer();
		if (container instanceof WizardDialog) {
			dialog = (WizardDialog)container;
		}
		return dialog;
	}
	
	public boolean canFinish() {
		return super.canFinish();
	}

	public int getSrcLength() {
		return srcLength;
	}

	public int getSrcOffset() {
		return srcOffset;
	}

	public Object getResult() {
		return result;
	}

	protected void setResult(Object result) {
		this.result = result;
	}

	/**
	 * Does nothing here; finishing work lives in perform or performFinish.
	 */
	protected void finishPage(IProgressMonitor monitor) throws InterruptedException,
			CoreException {
	}

	protected boolean canRunForked() {
		return false;
	}

	protected ISchedulingRule getSchedulingRule() {
		// The rule is the workspace root, so the finishing operation is scheduled against the
		// whole workspace.
		return Util.getWorkspace().getRoot();
	}

	/**
	 * Converts unicodes to encoded &#92;uxxxx and escapes special characters
	 * with a preceding slash.
	 */
	private String saveConvert(String theString, boolean escapeSpace) {
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len * 2);

		for (int x = 0; x < len; x++) {
			char aChar = theString.charAt(x);
			switch (aChar) {
			case ' ':
				if (x == 0 || escapeSpace)
					outBuffer.append('\\');
				outBuffer.append(' ');
				break;
			case '\\':
				outBuffer.append('\\');
				outBuffer.append('\\');
				break;
			case '\t':
				outBuffer.append('\\');
				outBuffer.append('t');
				break;
			case '\n':
				outBuffer.append('\\');
				outBuffer.append('n');
				break;
			case '\r':
				outBuffer.append('\\');
				outBuffer.append('r');
				break;
			case '\f':
				outBuffer.append('\\');
				outBuffer.append('f');
				break;
			default:
				if ((aChar < 0x0020) || (aChar > 0x007e)) {
					outBuffer.append('\\');
					outBuffer.append('u');
					outBuffer.append(toHex((aChar >> 12) & 0xF));
					outBuffer.append(toHex((aChar >> 8) & 0xF));
					outBuffer.append(toHex((aChar >> 4) & 0xF));
					outBuffer.append(toHex(aChar & 0xF));
				} else {
					if ("=: \t\r\n\f#!".indexOf(aChar) != -1) {
						outBuffer.append('\\');
					}
					outBuffer.append(aChar);
				}
			}
		}
		return outBuffer.toString();
	}
	
	/**
	 * Convert a nibble to a hex character
	 * 
	 * @param nibble
	 *            the nibble to convert.
	 */
	private static char toHex(int nibble) {
		// Masking with 0xF keeps the index within 0 to 15, so it always falls inside the 16-entry
		// table.
		return hexDigit[(nibble & 0xF)];
	}

	/** A table of hex digits */
	private final static char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

}
