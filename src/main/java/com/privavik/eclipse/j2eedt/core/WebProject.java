package com.privavik.eclipse.j2eedt.core;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A web project. Its web root folder is the project preference "webroot" of node
 * J2EECore.PLUGIN_ID (.settings/com.privavik.eclipse.j2eedt.core.prefs), "WebRoot" when unset.
 */
public class WebProject extends J2EEProject implements IWebProject {

    public static final String NATURE_ID = "com.privavik.eclipse.j2eedt.core.webnature"; //$NON-NLS-1$

    public static final String WEB_ROOT_KEY = "webroot"; //$NON-NLS-1$

    public static final String DEFAULT_WEB_ROOT = "WebRoot"; //$NON-NLS-1$

    private static final Pattern SPEC = Pattern.compile("Web Application (\\d\\.\\d)|<web-app[^>]*version=\"(\\d\\.\\d)\""); //$NON-NLS-1$

    public WebProject(IProject project) {
        super(project);
    }

    /** Nothing here puts WEB-INF/lib on the Java build path by itself. */
    public static boolean isBuildPathAutoManaged() {
        return false;
    }

    public IJavaProject getJavaProject() {
        return JavaCore.create(project);
    }

    public IPath getWebRootPath() {
        return new Path(new ProjectScope(project).getNode(J2EECore.PLUGIN_ID).get(WEB_ROOT_KEY, DEFAULT_WEB_ROOT));
    }

    public IPath getFullWebRootPath() {
        return project.getFullPath().append(getWebRootPath());
    }

    public IPath getWebRootOSPath() {
        return project.getLocation().append(getWebRootPath());
    }

    public IFile getDeploymentDescriptorFile() {
        return project.getFile(getWebRootPath().append("WEB-INF/web.xml")); //$NON-NLS-1$
    }

    /** The servlet spec web.xml declares (DOCTYPE or version), 2.3 when it has none. */
    public String getServletSpec() {
        IFile dd = getDeploymentDescriptorFile();
        if (dd.exists()) {
            try {
                InputStream in = dd.getContents();
                Matcher m = SPEC.matcher(new String(in.readAllBytes(), "ISO-8859-1")); //$NON-NLS-1$
                in.close();
                if (m.find())
                    return m.group(1) != null ? m.group(1) : m.group(2);
            } catch (Exception e) {
                J2EECore.getDefault().log("Cannot read " + dd.getFullPath(), e); //$NON-NLS-1$
            }
        }
        return "2.3"; //$NON-NLS-1$
    }
}
