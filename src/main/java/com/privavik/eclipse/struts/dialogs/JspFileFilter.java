/*
 * Filters a workspace tree so that it shows only files with accepted extensions, plus folders that
 * contain such a file at any depth. openFileDialog uses this filter in a tree selection dialog for
 * picking a file inside a project. It roots the tree at a folder derived from the given path. It
 * then turns the chosen resource's full path into a URI relative to that path, and completeURI
 * adds a leading slash when one is missing.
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
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class JspFileFilter extends ViewerFilter {

	/**
	 * Compared case-insensitively in isAcceptedPath, so an extension such as JSP or Gif also
	 * passes.
	 */
	private static final String[] fgAcceptedExtensions= new String[] {
		"jsp", "html", "zip", "gif", "jpg", "jar" //$NON-NLS-6$ //$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
	};	
		
	/**
	 * Files to hide even when their extension is accepted; null means nothing is excluded.
	 */
	private List fExcludes;	

	public JspFileFilter(IFile[] excludes) {
		if (excludes != null) {
			fExcludes = Arrays.asList(excludes);
		} else {
			fExcludes = null;
		}
	}

	/*
	 * @see ViewerFilter#select(Viewer, Object, Object)
	 */
	public boolean select(Viewer viewer, Object parent, Object element) {
		if (element instanceof IFile) {
			if (fExcludes != null && fExcludes.contains(element)) {
				return false;
			}
			return isAcceptedPath(((IFile) element).getFullPath());
		} else if (element instanceof IContainer) {
			IContainer container= (IContainer) element;
			try {
				IResource[] members= container.members();
				// check children
				for (int i= 0; i < members.length; i++) {
					if (select(viewer, parent, members[i])) {
						return true;
					}
				}
				return false;
				
			} catch (CoreException e) {
				JavaPlugin.log(e.getStatus());
			}
			
		}
		return false;
					
    }
		
    /**
	 * Tests if a path has one of the accepted file extensions
	 * @param path The path to test
	 * @return true if the path's extension is accepted.
	 */
	public static boolean isAcceptedPath(IPath path) {
		String ext= path.getFileExtension();
		// A file with no extension, or an empty one, is never accepted.
		if (ext == null || ext.length() == 0) {
			return false;
		}
		for (int i= 0; i < fgAcceptedExtensions.length; i++) {
			if (ext.equalsIgnoreCase(fgAcceptedExtensions[i])) {
				return true;
			}
		}
		return false;
	}	
	
	
	/**
	 * Behaves the same as openFileFileDialog: both accept only IFile selections.
	 */
	public static String openPathFileDialog(IProject project, String path, String title, String message) {
				
		return openFileDialog(project, path, title, message, new Class[] { IFile.class });
	}	
	
	public static String openFileFileDialog(IProject project, String path, String title, String message) {
		
		return openFileDialog(project, path, title, message, new Class[] { IFile.class });
	}
	
	private static String openFileDialog(IProject project, String path, String title, String message, Class[] acceptedClasses) {
		// Only IFile elements count as a valid selection, so choosing a folder leaves the dialog
		// in an error state.
		ISelectionStatusValidator validator= new TypedElementSelectionValidator(acceptedClasses, true);
		ViewerFilter filter= new JspFileFilter(null);
		
		ITreeContentProvider cp= new WebContentProvider();
		ILabelProvider lp= new WorkbenchLabelProvider();
		
		ElementTreeSelectionDialog dialog= new ElementTreeSelectionDialog(EasyStrutsPlugin.getActiveWorkbenchShell(), lp, cp);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.addFilter(filter);
		
		// Drops the project name and one separator from the front of path. For project web and
		// path web/pages, appRootLength is 4 and finalPath is pages. A path of just web leaves
		// finalPath empty, and the project itself becomes the tree input.
		int appRootLength = project.getName().length()+1;
		String finalPath = "";
		if (appRootLength < path.length()) {
			finalPath = path.substring(appRootLength);			
		}
				
		if ("".equals(finalPath)) {
			dialog.setInput(new StrutsExtendedFolder(project));
		} else {
			dialog.setInput(new StrutsExtendedFolder(project.getFolder(finalPath)));
		}		
		
		dialog.setInitialSelection(project);
	
		if (dialog.open() == ElementTreeSelectionDialog.OK) {			
			String uri = null;
			// Only the first selected element is used.
			if (dialog.getResult()[0] instanceof IResource) {
				IResource resource = (IResource) dialog.getResult()[0];
				uri = resource.getFullPath().toString();	
				// Removes the given path plus one leading character from the resource's full path.
				// For path web/pages and file /web/pages/a.jsp, the cut is at index 10 and leaves
				// /a.jsp, which completeURI returns unchanged.
				uri = uri.substring(path.length()+1);
				uri = completeURI(uri);
			}
			return uri;
		}
		return null;
	}
	
	public static  String completeURI(String uri) {
	    String dataUri = uri;
	    
		// Adds a slash only when one is missing, so an empty uri becomes a single slash.
		if (!dataUri.startsWith("/")) {
			dataUri = new StringBuffer("/").append(dataUri).toString(); //$NON-NLS-1$
		}	
		return dataUri;
	    
	    
	}

}
