/*
 * Wraps a project and takes its hash and equality from it. Equality also requires the same runtime
 * class, so a WebProject never equals a plain J2EEProject on the same project.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.resources.IProject;

/**
 * A project known to J2EECore; equal when it wraps the same project.
 */
public class J2EEProject {

    protected IProject project;

    public J2EEProject(IProject project) {
        this.project = project;
    }

    public IProject getProject() {
        return project;
    }

    public String getName() {
        return project.getName();
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && project.equals(((J2EEProject) obj).project);
    }

    public int hashCode() {
        return project.hashCode();
    }
}
