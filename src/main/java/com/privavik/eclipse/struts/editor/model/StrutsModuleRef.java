/*
 * Identifies one Struts module in a web project by its module name and config file path, plus a
 * derived flag. Equality and hashing use the project, module name and config path only, so two
 * refs that differ just in isDerived are equal.
 */
package com.privavik.eclipse.struts.editor.model;

import com.privavik.eclipse.j2eedt.core.IWebProject;

import org.easystruts.eclipse.project.Properties;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Struts module reference.
 * 
 * 
 */
public class StrutsModuleRef {

    public IWebProject webProject;

    public String moduleName;

    public IPath configPath;

    public boolean isDerived;

    public StrutsModuleRef(IWebProject webProject, String moduleName,
            IPath configPath, boolean isDerived) {
        this.webProject = webProject;
        this.moduleName = moduleName;
        this.configPath = configPath;
        this.isDerived = isDerived;
    }

    public IProject getProject() {
        return webProject.getProject();
    }

    public int getStrutsVersion() {
        return Properties.getStrutsVersion(webProject.getProject());
    }

    public boolean isValid() {
        // Drops the first path segment and looks the remainder up in the project, e.g.
        // /web/WEB-INF/struts-config.xml becomes WEB-INF/struts-config.xml.
        IPath webPath = configPath.removeFirstSegments(1);
        return getProject().getFile(webPath).exists();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StrutsModuleRef))
            return false;
        StrutsModuleRef other = (StrutsModuleRef)obj;
        if (this.webProject.equals(other.webProject) && this.moduleName.equals(other.moduleName) 
              && this.configPath.equals(other.configPath))
            return true;
        else
            return false;
    }

    public int hashCode() {
        // Sums the same three hashes that equals compares, so equal refs hash alike; all three
        // fields must be non-null, or equals and hashCode throw NullPointerException.
        return webProject.hashCode()+moduleName.hashCode()+configPath.hashCode();
    }

}
