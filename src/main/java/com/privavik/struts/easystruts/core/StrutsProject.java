package com.privavik.struts.easystruts.core;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.WebProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * A project's Struts settings (version 0/1/2 for 1.0/1.1/1.2, servlet name, action pattern,
 * application resources, base package), kept in the project preferences
 * (.settings/com.privavik.eclipse.struts.prefs). They are read on first use and written by
 * commitChanges(). The web root is the web project's.
 */
public class StrutsProject {

    private static final String QUALIFIER = "com.privavik.eclipse.struts"; //$NON-NLS-1$

    private static final String[] ACTION_PATTERNS = { "*.do", "/do/*" }; //$NON-NLS-1$ //$NON-NLS-2$

    private IWebProject webProject;

    private boolean loaded;

    private int strutsVersion = 1;

    private int actionPattern;

    private String servletName = "action"; //$NON-NLS-1$

    private String appResources = ""; //$NON-NLS-1$

    private String baseJavaPackage = ""; //$NON-NLS-1$

    public StrutsProject(IWebProject webProject) {
        this.webProject = webProject;
    }

    public StrutsProject(IProject project) {
        this(new WebProject(project));
    }

    private IEclipsePreferences getNode() {
        return new ProjectScope(getProject()).getNode(QUALIFIER);
    }

    private void load() {
        if (loaded)
            return;
        loaded = true;
        IEclipsePreferences node = getNode();
        strutsVersion = node.getInt("version", strutsVersion); //$NON-NLS-1$
        actionPattern = node.getInt("pattern", actionPattern); //$NON-NLS-1$
        servletName = node.get("servlet", servletName); //$NON-NLS-1$
        appResources = node.get("resources", appResources); //$NON-NLS-1$
        baseJavaPackage = node.get("package", baseJavaPackage); //$NON-NLS-1$
    }

    /** The stored settings are not read any more: the ones set from now on replace them. */
    public void disableLoadPolicy() {
        loaded = true;
    }

    public void commitChanges() {
        load();
        IEclipsePreferences node = getNode();
        node.putInt("version", strutsVersion); //$NON-NLS-1$
        node.putInt("pattern", actionPattern); //$NON-NLS-1$
        node.put("servlet", servletName); //$NON-NLS-1$
        node.put("resources", appResources); //$NON-NLS-1$
        node.put("package", baseJavaPackage); //$NON-NLS-1$
        try {
            node.flush();
        } catch (BackingStoreException e) {
            J2EECore.getDefault().log("Cannot save the Struts settings of " + getName(), e); //$NON-NLS-1$
        }
    }

    public String getName() {
        return webProject.getName();
    }

    public IProject getProject() {
        return webProject.getProject();
    }

    public IWebProject getWebProject() {
        return webProject;
    }

    public IPath getWebRootPath() {
        return webProject.getWebRootPath();
    }

    public int getStrutsVersion() {
        load();
        return strutsVersion;
    }

    public void setStrutsVersion(int strutsVersion) {
        load();
        this.strutsVersion = strutsVersion;
    }

    public String getServletName() {
        load();
        return servletName;
    }

    public void setServletName(String servletName) {
        load();
        this.servletName = servletName;
    }

    /** 0 for "*.do", 1 for "/do/*". */
    public void setActionPattern(int actionPattern) {
        load();
        this.actionPattern = actionPattern;
    }

    public String getActionPatternString() {
        load();
        return ACTION_PATTERNS[actionPattern];
    }

    public String getAppResources() {
        load();
        return appResources;
    }

    public void setAppResources(String appResources) {
        load();
        this.appResources = appResources;
    }

    public String getBaseJavaPackage() {
        load();
        return baseJavaPackage;
    }

    public void setBaseJavaPackage(String baseJavaPackage) {
        load();
        this.baseJavaPackage = baseJavaPackage;
    }

    /** The request path of an action: /x gives /x.do or /do/x. */
    public String actionPath2WebAppPath(String actionPath) {
        if (actionPath == null)
            return null;
        return getActionPatternString().startsWith("*") ? actionPath + ".do" : "/do" + actionPath; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /** The action path of a request path (the inverse of actionPath2WebAppPath); others unchanged. */
    public String webAppPath2ActionPath(String webAppPath) {
        if (webAppPath == null)
            return null;
        if (getActionPatternString().startsWith("*")) //$NON-NLS-1$
            return webAppPath.endsWith(".do") ? webAppPath.substring(0, webAppPath.length() - 3) : webAppPath; //$NON-NLS-1$
        return webAppPath.startsWith("/do/") ? webAppPath.substring(3) : webAppPath; //$NON-NLS-1$
    }
}
