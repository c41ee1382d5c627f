/*
 * Keeps the project that Struts actions work on in static state set from outside, and adapts it to
 * a Java or web project on request. The selected-project getters return null until
 * setSelectedProject has been given a project. It also checks for the EasyStruts nature and adds
 * it to a project.
 */
package org.easystruts.eclipse.utils;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/** The project the Struts actions work on (fed by StrutsSelectionManager) and the EasyStruts nature. */
public class ProjectEclipseUtils {

	private static final String NATURE_ID = "com.privavik.eclipse.cross.easystruts.eclipse.easystrutsnature"; //$NON-NLS-1$

	private static IProject selectedProject;

	private static IStrutsEditContextFinder strutsEditContextFinder;

	public static void setStrutsEditContextFinder(IStrutsEditContextFinder finder) {
		strutsEditContextFinder = finder;
	}

	public static IProject getSelectedProject() {
		return selectedProject;
	}

	public static void setSelectedProject(IProject project) {
		selectedProject = project;
	}

	public static IJavaProject getSelectedJavaProject() {
		return selectedProject != null ? JavaCore.create(selectedProject) : null;
	}

	public static IWebProject getSelectedWebProject() {
		return selectedProject != null ? J2EECore.getDefault().getWebProject(selectedProject) : null;
	}

	public static boolean hasEasyStrutsNature(IProject project) {
		try {
			// A closed project gives false before hasNature is asked; any CoreException also
			// counts as not having the nature.
			return project != null && project.isOpen() && project.hasNature(NATURE_ID);
		} catch (CoreException e) {
			return false;
		}
	}

	public static void addEasyStrutsNature(IProject project) throws CoreException {
		// The early return keeps the nature list free of duplicates.
		if (project.hasNature(NATURE_ID))
			return;
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		// Copies the existing ids and appends the new one last, so ["a","b"] becomes
		// ["a","b",NATURE_ID].
		String[] newNatures = new String[natures.length + 1];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = NATURE_ID;
		description.setNatureIds(newNatures);
		project.setDescription(description, null);
	}
}
