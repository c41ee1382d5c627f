package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;

/**
 * A web project: a project with the web nature and a web root folder.
 */
public interface IWebProject {

    String getName();

    IProject getProject();

    IJavaProject getJavaProject();

    /** The web root folder, relative to the project (e.g. WebRoot). */
    IPath getWebRootPath();

    /** The web root folder as a workspace path (e.g. /p/WebRoot). */
    IPath getFullWebRootPath();

    /** The web root folder in the file system. */
    IPath getWebRootOSPath();

    String getServletSpec();

    /** WEB-INF/web.xml under the web root. */
    IFile getDeploymentDescriptorFile();
}
