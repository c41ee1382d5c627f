/*
 * On a full build, or when there is no delta, visits every resource of the project. Otherwise it
 * visits the delta and picks resources that were added or whose content was changed or replaced.
 * Each picked resource that is a file and a Struts config file goes to one shared checker, which
 * is told whether this is a full build.
 */
package com.privavik.eclipse.struts.builder;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Checks the Struts config files of a Struts project (StrutsValidationChecker) when they are added
 * or changed, or all of them on a full build.
 */
public class StrutsBuilder extends IncrementalProjectBuilder {

    /**
     * This is the id that StrutsNature writes into a project's build spec.
     */
    public static final String BUILDER_ID = "com.privavik.eclipse.struts.strutsbuilder"; //$NON-NLS-1$

    /**
     * One checker serves every build of this builder instance.
     */
    private StrutsValidationChecker checker = new StrutsValidationChecker();

    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
        IResourceDelta delta = getDelta(getProject());
        // getDelta gives null when the platform has no earlier state to compare against, as on the
        // first build, so that case is treated as a full build.
        if (kind == FULL_BUILD || delta == null) {
            getProject().accept(new IResourceVisitor() {
                public boolean visit(IResource resource) {
                    check(resource, true);
                    // Returning true descends into folders, so files at any depth are reached.
                    return true;
                }
            });
        } else {
            delta.accept(new IResourceDeltaVisitor() {
                public boolean visit(IResourceDelta child) {
                    // Removed resources match neither test and are not checked.
                    if (child.getKind() == IResourceDelta.ADDED
                            || (child.getFlags() & (IResourceDelta.CONTENT | IResourceDelta.REPLACED)) != 0)
                        check(child.getResource(), false);
                    return true;
                }
            });
        }
        // Returning null asks for no deltas of other projects on the next build.
        return null;
    }

    private void check(IResource resource, boolean fullBuild) {
        if (resource instanceof IFile && StrutsValidationChecker.isStrutsConfigResource((IFile) resource))
            checker.checkFile((IFile) resource, fullBuild);
    }
}
