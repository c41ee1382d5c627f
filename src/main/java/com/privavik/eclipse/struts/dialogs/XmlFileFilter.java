/*
 * Provides a viewer filter and a dialog helper for picking an xml file from a project tree. select
 * keeps a file whose extension is xml in any case and that is not in the exclude list. It keeps a
 * container only if some descendant would be kept, which it finds by recursing through the
 * container's members. openXmlFileDialog opens an element tree dialog with this filter and no
 * excludes, rooted at the folder named by path. It returns the chosen file's path relative to that
 * folder, with a leading slash.
 */
package com.privavik.eclipse.struts.dialogs;

import java.util.Arrays;
import java.util.List;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class XmlFileFilter extends ViewerFilter 
{
    /**
     * isXmlPath compares against these entries ignoring case, so adding an entry widens select as
     * well.
     */
    private static final String[] fgXmlExtensions= { "xml"}; 
	private List fExcludes;
	
	public XmlFileFilter(IFile[] excludeFiles) 
	{
		// A null array means nothing is excluded. Otherwise contains matches files with
		// IFile.equals.
		if (excludeFiles != null)
			fExcludes= Arrays.asList(excludeFiles);
		else { 
			fExcludes= null; 
		}
	}

	public boolean select(Viewer viewer, Object parent, Object element) 
	{
		if (element instanceof IFile) 
		{
			if (fExcludes == null || !fExcludes.contains(element)) 
			{
				IFile file= (IFile) element;
				IPath fullPath= file.getFullPath();
				return isXmlPath(fullPath);
			}
		}
		else if (element instanceof IContainer) 
		{
			try 
			{
				// Depth-first search that stops at the first kept descendant, so the whole subtree
				// is walked on each call only when it holds no xml file. If listing the members
				// fails, the error is logged and the container is hidden.
				IResource[] children= ((IContainer)element).members();
				for (int i= 0; i < children.length; i++) 
				{
					if (select(viewer, parent, children[i]))
						return true;
				}
			} 
			catch (CoreException e) 
			{
				JavaPlugin.log(e.getStatus());
			}
		}
		return false;
	}
	
	public static boolean isXmlPath(IPath path) 
	{
		String ext= path.getFileExtension();
		// A name with no extension, such as "build", is rejected before the loop.
		if (ext == null || ext.length() == 0)
			return false;
		for (int i= 0; i < fgXmlExtensions.length; i++) {
			if (ext.equalsIgnoreCase(fgXmlExtensions[i])) {
				return true;
			}
		}
		return false;
	}
	
	public static String openXmlFileDialog (IProject project, String path, String dialogTitle, String dialogMessage)
	{
		Class[] acceptedClasses= new Class[] { IFile.class };
		// The OK button is enabled only when the selection holds IFile elements. Only the first
		// result is read below.
		ISelectionStatusValidator validator= new TypedElementSelectionValidator(acceptedClasses, true);
		ViewerFilter filter= new XmlFileFilter(null);
		ILabelProvider lp= new WorkbenchLabelProvider();
		ITreeContentProvider cp= new WorkbenchContentProvider(); 

		Shell shell = EasyStrutsPlugin.getActiveWorkbenchShell();
		ElementTreeSelectionDialog dialog= new ElementTreeSelectionDialog(shell, lp, cp);
		dialog.setValidator(validator);
		dialog.setTitle(dialogTitle);
		dialog.setMessage(dialogMessage);
		dialog.addFilter(filter);
		
		// path must start with the project name followed by one separator. For example, project
		// "web" with path "web/WEB-INF" gives "WEB-INF", and path "web/" gives "", which roots the
		// tree at the project itself.
		String folder = path.substring(project.getName().length() + 1);
		if ("".equals(folder))
			dialog.setInput(project);
		else
			dialog.setInput(project.getFolder(folder));
		
		dialog.setInitialSelection(project);
		if (dialog.open() == Window.OK) 
		{
			String relativePath = null;
			if (dialog.getResult()[0] instanceof IResource) 
			{
				IResource resource=(IResource)dialog.getResult()[0];
				// The full path carries a leading slash that path lacks, so skipping
				// path.length()+1 characters leaves the separator. For example,
				// "/web/WEB-INF/struts-config.xml" with path "web/WEB-INF" gives
				// "/struts-config.xml".
				relativePath = resource.getFullPath().toString().substring(path.length() + 1);
			}
			if (!relativePath.startsWith("/"))
				relativePath = "/" + relativePath;
			return relativePath;
		}
		// A cancelled dialog returns null.
		return null;
	}
	
}
