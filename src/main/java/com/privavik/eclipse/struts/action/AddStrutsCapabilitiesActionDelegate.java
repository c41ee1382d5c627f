/*
 * Offers a Struts-support wizard for a web project that does not yet have the Struts nature.
 * selectionChanged stores the action and selection, then resolves the selection to such a project
 * in webProject and enables the action only when one is found. setActivePart stores the part that
 * supplies the dialog's shell. run and basicRun then work on whatever selectionChanged last
 * stored, so with no prior qualifying selection they do nothing.
 */
package com.privavik.eclipse.struts.action;

import com.privavik.eclipse.core.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.struts.builder.StrutsNature;
import com.privavik.eclipse.struts.wizards.NewStrutsSupportCreationWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddStrutsCapabilitiesActionDelegate extends LicenseValidatingActionDelegate implements
        IObjectActionDelegate, IWorkbenchWindowActionDelegate {
    /**
     * Holds the target project for basicRun; selectionChanged sets it, and null means the current
     * selection does not qualify.
     */
    private IWebProject webProject;
    private IAction action;
    private IWorkbenchPart part;
    private ISelection selection;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        part = targetPart;
    }

    public void run(IAction action) {
        preRunValidate();
        basicRun();
    }

    public void basicRun() {
        if (webProject == null)
            return;
        // When the delegate runs as a window action, setActivePart is never called and part stays
        // null, so the active shell is used instead.
        Shell shell = part != null ? part.getSite().getShell() : UIUtil.getActiveShell();
        NewStrutsSupportCreationWizard wizard = new NewStrutsSupportCreationWizard(webProject);
        WizardDialog dlg = new WizardDialog(shell, wizard);
        if (dlg.open() == Window.OK) {
            // The action stays disabled until the next selectionChanged recomputes it; the part,
            // action and selection stored earlier are passed on so the project can be reselected.
            setActionEnabled(action, false);

            Util.reselectProject(part, action, selection);
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        this.action = action;
        this.selection = selection;

        if (!(selection instanceof IStructuredSelection)) {
            setActionEnabled(this.action, false);
            return;
        }

        // Cleared before the lookup, so a project from an earlier selection cannot survive a
        // failed or throwing lookup.
        webProject = null;
        try {
            IResource resource = Util.extractSelection(selection);
            if (resource == null) {
                setActionEnabled(this.action, false);
                return;
            }

            IProject project = resource.getProject();
            if (project != null && project.isOpen()
                    && project.hasNature(WebProject.NATURE_ID))
                webProject = J2EECore.getDefault().getWebProject(project.getName());

            // A web project that already has the Struts nature is dropped, so the action is
            // offered only for projects without it.
            if (null != webProject
                    && webProject.getProject().hasNature(StrutsNature.NATURE_ID))
                webProject = null;
            setActionEnabled(this.action, webProject != null);
        } catch (Exception ex) {
            J2EECore.getDefault().log("Error:", ex);
            setActionEnabled(this.action, false);
        }
    }

    public void init(IWorkbenchWindow window) {
    }

    public void dispose() {
    }
}
