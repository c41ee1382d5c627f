/*
 * Handles double-clicks in the Struts config outline when exactly one StrutsModelElement is
 * selected, and opens what the element refers to. A Java type opens through the web project's Java
 * project, and a file under the web root opens in its default editor. Any other element opens its
 * editing wizard through a shared OpenStrutsElementEditorActionDelegate. A CoreException from any
 * of these is shown in an error dialog and logged.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public final class StrutsConfigNodeDoubleClickListener implements
		IDoubleClickListener {
	/**
	 * One delegate serves every double-click, and its selection is replaced before each run.
	 */
	private final BasicOpenWizardActionDelegate delegate;
	/**
	 * May be null; both open methods then return without doing anything.
	 */
	private final IWebProject project;
	
	public StrutsConfigNodeDoubleClickListener( IWebProject project )
	{
		this.delegate = new OpenStrutsElementEditorActionDelegate();
		this.project = project;
	}

	public void doubleClick(DoubleClickEvent event) {
		if ( event.getSelection() instanceof IStructuredSelection ) 
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
			// Multi-selections and elements that are not model elements are ignored.
			if ( structuredSelection.size() == 1 && structuredSelection.getFirstElement() instanceof StrutsModelElement ) 
			{
				StrutsModelElement selectedElement = (StrutsModelElement) structuredSelection.getFirstElement();
				try
				{
					// type-valued attributes open the Java type, path-valued ones the web resource,
					// and plain elements (type below 100) open their editing wizard
					if (selectedElement.getType() == StrutsModelElement.TYPE_ATTR)
						openTypeInEditor(selectedElement.getValue());
					else if (selectedElement.getType() == StrutsModelElement.PATH_ATTR || selectedElement.getType() == StrutsModelElement.INCL_ATTR || selectedElement.getType() == StrutsModelElement.FWD_ATTR) 
						openResourceInEditor(selectedElement.getValue());
					else if (selectedElement.getType() < 100) {
						// The selection is set before run so the delegate works on this event's
						// element; the action argument is null because no menu action started the
						// call.
						delegate.setSelection(event.getSelection());
						delegate.run(null);	
					}
				}
				catch ( CoreException exc )
				{
					// PartInitException from openResourceInEditor is a CoreException, so it is
					// caught here too.
					MessageDialog.openError( 
							event.getViewer().getControl().getShell(), 
							Messages.StrutsConfigNodeDoubleClickListener_dialog_title_struts_editor, 
							Messages.StrutsConfigNodeDoubleClickListener_dialog_error_message_failed_open_element );
					StrutsPlugin.getDefault().log( "Failed to open editor", exc );						
				}				
			}		
		}
	}

	
	/**
	 * Appends the attribute value to the web root path and resolves it inside the project; for
	 * example, web root WebContent with value /pages/home.jsp gives WebContent/pages/home.jsp. A
	 * missing member, a folder, or a file name with no default editor opens nothing and reports no
	 * error.
	 */
	private void openResourceInEditor( String path ) throws PartInitException
	{
		if( this.project==null )
			return;
		
		IEditorDescriptor editorDescriptor = null;
		IPath filePath = this.project.getWebRootPath().append( path );
		IResource file = this.project.getProject().findMember( filePath );
		if ( file != null &&  file.exists() &&  file.getType()==IResource.FILE) 
		{
			editorDescriptor = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor( file.getName() );
			if (editorDescriptor != null)
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(
						new FileEditorInput((IFile)file), editorDescriptor.getId());
		}
	}
	
	/**
	 * Looks up the fully qualified name on the Java project's classpath; an unknown type opens
	 * nothing.
	 */
	private void openTypeInEditor( String fqn ) throws CoreException
	{
		if( this.project==null )
			return;
		IType type = this.project.getJavaProject().findType( fqn );
		if( type!=null )
			JavaUI.openInEditor( type );
	}

	
}
