package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Creates the File > New wizards (class="...NewStrutsWizardFactory:kind" in plugin.xml) in the
 * version class that matches the Struts version of the selected project, as the outline's
 * actions do for the project of the active editor. Without a Struts project the version is 1.
 */
public class NewStrutsWizardFactory implements IExecutableExtensionFactory, IExecutableExtension {

	private String kind;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		kind = data instanceof String ? (String) data : ""; //$NON-NLS-1$
	}

	public Object create() {
		// The plug-in may start with this call, before its selection tracking has seen a selection.
		IWorkbenchWindow window = Util.getActiveWorkbenchWindow();
		IResource resource = window != null ? Util.extractSelection(window.getSelectionService().getSelection()) : null;
		if (ProjectEclipseUtils.getSelectedProject() == null && resource != null)
			ProjectEclipseUtils.setSelectedProject(resource.getProject());
		IWebProject project = ProjectEclipseUtils.getSelectedWebProject();
		StrutsProject struts = project != null ? StrutsProjectRegistry.getSingleton().getStrutsProject(project) : null;
		int version = struts != null ? struts.getStrutsVersion() : 1;
		if ("action".equals(kind)) //$NON-NLS-1$
			return version == 2 ? new NewActionCreationWizard1_2() : version == 1 ? new NewActionCreationWizard1_1() : new NewActionCreationWizard1_0();
		if ("form".equals(kind)) //$NON-NLS-1$
			return version == 2 ? new NewFormCreationWizard1_2() : version == 1 ? new NewFormCreationWizard1_1() : new NewFormCreationWizard1_0();
		if ("actionAndForm".equals(kind)) //$NON-NLS-1$
			return version == 2 ? new NewActionAndFormCreationWizard1_2() : version == 1 ? new NewActionAndFormCreationWizard1_1() : new NewActionAndFormCreationWizard1_0();
		if ("forward".equals(kind)) //$NON-NLS-1$
			return version == 2 ? new NewForwardCreationWizard1_2() : version == 1 ? new NewForwardCreationWizard1_1() : new NewForwardCreationWizard1_0();
		if ("datasource".equals(kind)) //$NON-NLS-1$
			return version == 2 ? new NewDatasourceCreationWizard1_2() : version == 1 ? new NewDatasourceCreationWizard1_1() : new NewDatasourceCreationWizard1_0();
		if ("exception".equals(kind)) //$NON-NLS-1$
			return version == 2 ? new NewExceptionCreationWizard1_2() : new NewExceptionCreationWizard1_1();
		if ("messageResources".equals(kind)) //$NON-NLS-1$
			return version == 2 ? new NewMessageResourcesCreationWizard1_2() : new NewMessageResourcesCreationWizard1_1();
		if ("plugIn".equals(kind)) //$NON-NLS-1$
			return version == 2 ? new NewPlugInCreationWizard1_2() : new NewPlugInCreationWizard1_1();
		return version == 2 ? new NewModuleCreationWizard1_2() : new NewModuleCreationWizard1_1();
	}
}
