/*
 * Lets the user pick one Struts module from a tree of web projects. The content provider shows the
 * IWebProject array given as input at the top level. Under each project it shows the module
 * references that StrutsProjectRegistry returns for it. The label provider supplies names and
 * icons for both kinds of element. The validator accepts a selection only when every selected item
 * is a module reference, so selecting a project leaves the dialog in an error state. The
 * constructor argument only chooses the prompt text.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class ProjectModuleSelectionDialog extends ElementTreeSelectionDialog
{
    class Validator implements ISelectionStatusValidator
    {
        /**
         * One element that is not a module makes the whole selection an error. An empty selection
         * skips the loop and passes as OK.
         */
        public IStatus validate(Object[] selection)
        {
            IStatus status = OK_MODULE_STATUS;
            for (int i = 0; i < selection.length; i++)
            {
                if (!(selection[i] instanceof StrutsModuleRef))
                    status = NO_SELECTED_MODULE_STATUS;
            }
            return status;
        }
    }

    /**
     * Shared status objects returned by every Validator call instead of building new ones.
     */
    private static final IStatus OK_MODULE_STATUS = new StatusInfo(IStatus.OK,
            ""); //$NON-NLS-1$
    private static final IStatus NO_SELECTED_MODULE_STATUS = new StatusInfo(
            IStatus.ERROR,
            Messages.ProjectModuleSelectionDialog_error_no_struts_module_selected); //$NON-NLS-1$

    public ProjectModuleSelectionDialog(Shell parent, int struts_version)
    {
        super(parent, createLabelProvider(), createTreeContentProvider());

        // 0 picks the 1.0 prompt and 1 picks the 1.1 prompt. Any other value, negative ones
        // included, shows the 1.2 prompt.
        if (struts_version == 0)
        {
            setMessage(Messages.ProjectModuleSelectionDialog_select_struts_1_0_configuration);
        }
        else if (struts_version == 1)
        {
            setMessage(Messages.ProjectModuleSelectionDialog_select_struts_1_1_configuration);
        }
        else
        {
            setMessage(Messages.ProjectModuleSelectionDialog_select_struts_1_2_configuration);
        }
        setEmptyListMessage(Messages.ProjectModuleSelectionDialog_error_no_struts_projects_found_workspace);
        // Only one element can be chosen at a time, and a double click selects the element it
        // lands on.
        setAllowMultiple(false);
        setBlockOnOpen(true);
        setDoubleClickSelects(true);
        setValidator(new Validator());
        
	}

    /**
     * Uses the no-argument constructor, so versionNum is -1 for this dialog's provider.
     */
    public static ITreeContentProvider createTreeContentProvider()
    {
        return new TreeContentProvider();
    }

    static class TreeContentProvider implements ITreeContentProvider
    {

        private IWebProject[] strutsProjects;
        private int versionNum;

        public TreeContentProvider()
        {
            this(-1);
        }

        public TreeContentProvider(int versionNum)
        {
            this.versionNum = versionNum;
        }

        /**
         * Only projects have children, fetched from the registry on each call. Any other element
         * returns null, not an empty array.
         */
        public Object[] getChildren(Object element)
        {
            Object[] modules = null;
            if (element instanceof IWebProject)
            {
                IWebProject project = (IWebProject) element;
                StrutsProjectRegistry registry = StrutsProjectRegistry
                        .getSingleton();
                modules = registry.getModuleRefs(project, true);
            }
            return modules;
        }

        /**
         * Reverses getChildren: a module reports the project stored in its webProject field, and
         * projects and other elements have no parent.
         */
        public Object getParent(Object element)
        {
            IWebProject project = null;
            if (element instanceof StrutsModuleRef)
            {
                StrutsModuleRef ref = (StrutsModuleRef) element;
                project = ref.webProject;
            }

            return project;
        }

        /**
         * Every project shows as expandable, even when the registry returns no modules for it.
         */
        public boolean hasChildren(Object element)
        {
            return element instanceof IWebProject;
        }

        /**
         * The dialog input must be an IWebProject array. Any other input throws ClassCastException
         * here and in inputChanged.
         */
        public Object[] getElements(Object element)
        {
            return (IWebProject[]) element;
        }

        public void dispose()
        {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            strutsProjects = (IWebProject[]) newInput;
        }

    }

    public static ILabelProvider createLabelProvider()
    {
        return new LabelProvider();
    }

    static class LabelProvider implements ILabelProvider
    {

        public LabelProvider()
        {
        }

        /**
         * Elements of any other type get no image.
         */
        public Image getImage(Object element)
        {
            Image image = null;
            if (element instanceof IWebProject)
            {
                image = J2EECore.getDefault().getWebProjectIcon();
            }
            else if (element instanceof StrutsModuleRef)
            {
                image = StrutsPlugin.getDefault().getImage(
                        StrutsPlugin.MODULE_TREE_IMAGE);
            }

            return image;
        }

        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if (element instanceof IWebProject)
            {
                text = ((IWebProject) element).getName();
            }
            else if (element instanceof StrutsModuleRef)
            {
                StrutsModuleRef ref = (StrutsModuleRef) element;
                // For module name admin and config path conf.xml, the label is admin - conf.xml.
                // String.valueOf turns a null module name into the text null.
                text = new StringBuffer(String.valueOf(ref.moduleName)).append(" - ") //$NON-NLS-1$
                        .append(ref.configPath).toString();
            }

            return text;
        }

        public void addListener(ILabelProviderListener listener)
        {
        }

        public void dispose()
        {
        }

        /**
         * No property change ever requires a label to be refreshed.
         */
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }

        public void removeListener(ILabelProviderListener listener)
        {
        }

    }

}
