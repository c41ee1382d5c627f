/*
 * Lazily created singleton that decides which projects are web projects. A project counts only
 * when it is open and has the web nature, and each lookup wraps it in a new WebProject, so results
 * must be compared with equals, not identity. It also owns the instance-scope preference store and
 * its defaults, and writes info and error messages to the platform log.
 */
package com.privavik.eclipse.j2eedt.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * The registry of the workspace's web (J2EE) projects: open projects with the web nature. It also
 * holds the J2EE preferences and logs.
 */
public class J2EECore {

    public static final String PLUGIN_ID = "com.privavik.eclipse.j2eedt.core"; //$NON-NLS-1$

    private static J2EECore instance;

    private IPreferenceStore preferenceStore;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized J2EECore getDefault() {
        if (instance == null)
            instance = new J2EECore();
        return instance;
    }

    public IWebProject getWebProject(IProject project) {
        try {
            // isOpen is checked before hasNature because hasNature throws CoreException on a
            // closed project. A null project returns null without any lookup.
            if (project != null && project.isOpen() && project.hasNature(WebProject.NATURE_ID))
                return new WebProject(project);
        } catch (CoreException e) {
            log("Cannot read the natures of " + project.getName(), e); //$NON-NLS-1$
        }
        return null;
    }

    public IWebProject getWebProject(String projectName) {
        return getWebProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
    }

    public J2EEProject getJ2EEProject(String projectName) {
        // The cast cannot fail, because getWebProject gives a WebProject or null. A project that
        // is not a web project gives null.
        return (J2EEProject) getWebProject(projectName);
    }

    public List getWebProjectsList() {
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        // Keeps the workspace root's project order. Closed projects and projects without the
        // nature are skipped, so the list may be empty.
        List list = new ArrayList();
        for (int i = 0; i < projects.length; i++) {
            IWebProject webProject = getWebProject(projects[i]);
            if (webProject != null)
                list.add(webProject);
        }
        return list;
    }

    public synchronized IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            // The store is built once, under the method's lock, and the defaults are registered
            // only on this store instance.
            preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
            preferenceStore.setDefault("j2ee.enable.xml.validation", true); //$NON-NLS-1$
            preferenceStore.setDefault("j2ee.enable.xml.validation.all", false); //$NON-NLS-1$
        }
        return preferenceStore;
    }

    public Image getWebProjectIcon() {
        return PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
    }

    public void log(String message) {
        Platform.getLog(J2EECore.class).info(message);
    }

    public void log(String message, Throwable exception) {
        Platform.getLog(J2EECore.class).error(message, exception);
    }
}
