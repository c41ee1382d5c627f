/*
 * Tree dialog for choosing a Struts config xml file under a folder of the project that
 * ProjectEclipseUtils reports as selected. The title and message come from Messages. The inner
 * filter makes the same recursive xml check as XmlFileFilter but has no exclude list. The content
 * provider adds nothing to WorkbenchContentProvider.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

public class XmlSelectionDialog extends ElementTreeSelectionDialog
{

	public XmlSelectionDialog(Shell shell,String folderPath) 
	{
		// The tree opens on the folder at folderPath in the selected project. Only xml files, and
		// folders holding one at any depth, are shown.
		super(shell, new StrutsConfigLabelProvider(), new WorkspaceTreeContentProvider());
		addFilter(new XMLFilter());
		this.setTitle(Messages.dialog_title_struts_config_selection);
		this.setMessage(Messages.dialog_message_following_xml_files_available);
	
		IProject selectedProject=ProjectEclipseUtils.getSelectedProject();
		
		// folderPath is taken relative to the project. getFolder returns a handle, and whether the
		// folder exists is not checked here.
		this.setInput(selectedProject.getFolder(folderPath));
	}
	
	class XMLFilter extends ViewerFilter
	{
		/**
		 * A file passes when its extension equals xml in any case. A file with no extension gives
		 * null, which equalsIgnoreCase rejects. A container passes if any descendant passes, and
		 * an error while listing its members is logged and the container hidden.
		 */
		public boolean select(Viewer viewer, Object parent, Object element) 
		{
			if (element instanceof IFile) 
			{
				String extension=((IFile)element).getFileExtension();
				return "xml".equalsIgnoreCase(extension);
			}
			else if (element instanceof IContainer) 
			{
				try 
				{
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
	}
	
	/**
	 * Declares no members, so it behaves exactly as WorkbenchContentProvider, which already
	 * provides tree content.
	 */
	static class WorkspaceTreeContentProvider extends WorkbenchContentProvider implements ITreeContentProvider 
	{
	}
	
}
