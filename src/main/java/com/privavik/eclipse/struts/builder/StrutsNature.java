/*
 * Adds the StrutsBuilder to a project's build spec when the nature is configured, keeping the
 * existing builders in their order and appending the new one at the end. Deconfigure leaves the
 * build spec as it is.
 */
package com.privavik.eclipse.struts.builder;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The Struts nature: a project with it has Struts support. Configuring it adds the StrutsBuilder.
 */
public class StrutsNature implements IProjectNature {

    public static final String NATURE_ID = "com.privavik.eclipse.cross.easystruts.eclipse.easystrutsnature"; //$NON-NLS-1$

    private IProject project;

    public void configure() throws CoreException {
        IProjectDescription description = project.getDescription();
        ICommand[] commands = description.getBuildSpec();
        // If the builder is already listed, nothing changes, so configuring twice never adds a
        // second entry.
        for (int i = 0; i < commands.length; i++) {
            if (StrutsBuilder.BUILDER_ID.equals(commands[i].getBuilderName()))
                return;
        }
        ICommand[] newCommands = new ICommand[commands.length + 1];
        System.arraycopy(commands, 0, newCommands, 0, commands.length);
        newCommands[commands.length] = description.newCommand();
        newCommands[commands.length].setBuilderName(StrutsBuilder.BUILDER_ID);
        description.setBuildSpec(newCommands);
        // The edited spec takes effect only once the description is written back; null means no
        // progress monitor.
        project.setDescription(description, null);
    }

    public void deconfigure() {
    }

    public IProject getProject() {
        return project;
    }

    /**
     * The platform sets the project before calling configure, which depends on it.
     */
    public void setProject(IProject project) {
        this.project = project;
    }
}
