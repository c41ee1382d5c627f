package org.easystruts.eclipse.project;

import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IProject;

/** Struts settings of a project: its Struts version and the action servlet's URL pattern. */
public class Properties {

	/** Pattern 0 maps "*.ext", pattern 1 maps "/ext/*". */
	public static String getStrutsPatternAsString(int patternIndex, String extension) {
		return patternIndex == 1 ? "/" + extension + "/*" : "*." + extension; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** Struts version (0 = 1.0, 1 = 1.1, 2 = 1.2) of the project; 1 when it has no Struts settings. */
	public static int getStrutsVersion(IProject project) {
		StrutsProject strutsProject = project != null ? StrutsProjectRegistry.getSingleton().getStrutsProject(project) : null;
		return strutsProject != null ? strutsProject.getStrutsVersion() : 1;
	}

	/** Struts version of the selected project. */
	public static int getStrutsVersion() {
		return getStrutsVersion(ProjectEclipseUtils.getSelectedProject());
	}
}
