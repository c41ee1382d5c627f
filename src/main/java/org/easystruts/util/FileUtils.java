package org.easystruts.util;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/** Lookups of files, source folders and classes in a project. */
public class FileUtils {

	public static boolean fileExist(IProject project, IPath projectRelativePath) {
		return project.getFile(projectRelativePath).exists();
	}

	/** Workspace path of the project's first source folder, e.g. "/proj/src"; the project's path if it has none. */
	public static String getSrcPath(IProject project) {
		try {
			IClasspathEntry[] entries = JavaCore.create(project).getRawClasspath();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
					return entries[i].getPath().toString();
			}
		} catch (JavaModelException e) {
		}
		return project.getFullPath().toString();
	}

	/** True when the class is found on the build path of the project (null: the selected project). */
	public static boolean classExist(IProject project, String fullyQualifiedName) {
		IProject p = project != null ? project : ProjectEclipseUtils.getSelectedProject();
		try {
			return p != null && JavaCore.create(p).findType(fullyQualifiedName) != null;
		} catch (JavaModelException e) {
			return false;
		}
	}
}
