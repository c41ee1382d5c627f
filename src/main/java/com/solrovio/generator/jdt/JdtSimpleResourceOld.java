package com.solrovio.generator.jdt;

import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.portability.IDEWorkbenchMessages;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.internal.dialogs.DialogUtil;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Helper class handling the finer aspects of file creation.
 */

public class JdtSimpleResourceOld 
{
	// fields
	private IWizardContainer container;
	private IFile newFile;	
	private IWorkbench workbench;
	String path;
	String fileName;
	InputStream content;
	
	/**
	 * Constructs new file resource code helper
	 */
	public JdtSimpleResourceOld(String path,String fileName,InputStream content,IWizardContainer container,IWorkbench workbench) 
	{
		this.path=path;
		this.fileName=fileName;
		this.content=content;
		this.container=container;
		this.workbench=workbench;
	}
	
	/**
	 * Constructs new file resource code helper
	 */
	public JdtSimpleResourceOld(String path,String fileName, String contents, IWizardContainer container,IWorkbench workbench) 
	{
		this.path=path;
		this.fileName=fileName;
		if (contents!=null)
			content=new ByteArrayInputStream(contents.getBytes());
		else
			content=new ByteArrayInputStream(new byte[0]);
		this.container=container;
		this.workbench=workbench;
	}


	/**
	 * Returns the wizard container used to run the file creation.
	 * 
	 * @return Returns the current container
	 */
	public IWizardContainer getContainer() 
	{
	    return container;
	 }
		
	/**
	 * Creates the file.
	 */
	public boolean create() 
	{
		return create(false);
	}
	
	/**
	 * Creates the file and opens it in an editor if requested.
	 */
	public boolean create(boolean openEditor) 
	{
		IFile file= createNewFile();
		if(file==null)
			return false;
		if (openEditor) 
		{
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			try 
			{
				IWorkbenchPage page = window.getActivePage();
				if (page != null) 
					page.openEditor(new FileEditorInput(file), Util.getEditorId(file));
			} catch (PartInitException e) 
			{
				DialogUtil.openError(window.getShell(), 
						"Error", //$NON-NLS-1$
						e.getMessage(), e);
			}
		}
		return true;
	}
	
	/**
	 * Creates a new file resource in the selected container and with the selected name. Creates any missing
	 * resource containers along the path.
	 * 
	 * @return the created file resource, or <code>null</code> if the file was not created
	 */
	public IFile createNewFile() 
	{
		if (newFile != null)
		    return newFile;
		// create the new file and cache it if successful
		final IPath containerPath=new Path(path);
		final IFile newFileHandle = createFileHandle(containerPath.append(fileName));
		final InputStream initialContents = getInitialContents();
	
		WorkspaceModifyOperation op=new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException,InterruptedException {
				try {
					monitor.beginTask(Util.format(Messages.JdtSimpleResourceOld_create_file, path + fileName), 2000);
					
					ContainerGenerator containerGenerator = new ContainerGenerator(containerPath);
					containerGenerator.generateContainer(new SubProgressMonitor(monitor, 1000));
					
					createFile(newFileHandle, initialContents, new SubProgressMonitor(monitor, 1000));
				} finally {
					monitor.done();
				}
			}
		};
		
		try {
			getContainer().run(true, true, op);
		} catch (InterruptedException e) {
		    return null;
		} catch (InvocationTargetException e) {
		    if (e.getTargetException() instanceof CoreException) {
				ErrorDialog.openError(getContainer().getShell(),
						IDEWorkbenchMessages.WizardNewFileCreationPage_errorTitle, 
						null, 
						((CoreException) e.getTargetException()).getStatus());
	
			} else {
				
				ViperCore.getDefault().log(
						MessageFormat.format("Exception in {0}.getNewFile(): {1}", //$NON-NLS-1$
								getClass().getName(),
								e.getTargetException()));
				
				MessageDialog.openError(getContainer().getShell(),
						IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle, 
						e.getTargetException().getMessage());
			}
			return null;
		}
		
		newFile = newFileHandle;
		
		return newFile;
	}
	
	/**
	 * Creates a file resource handle for the file with the given workspace path. This method does not
	 * create the file resource; this is the responsibility of <code>createFile</code>.
	 * 
	 * @param filePath the path of the file resource to create a handle for
	 * @return the new file resource handle
	 * @see #createFile
	 */
	protected IFile createFileHandle(IPath filePath) {
		return Util.getWorkspace().getRoot().getFile(filePath);
	}
	
	/**
	 * Returns a stream containing the initial contents to be given to new file resource instances.
	 * <b>subclasses may wish to override</b>. This default implementation returns the contents
	 * given to the constructor.
	 * 
	 * @return initial contents to be given to new file resource instances
	 */
	protected InputStream getInitialContents() {
		return content;
	}
	
	/**
	 * Creates the given file with the given contents, or replaces the contents if the file exists.
	 * 
	 * @exception CoreException if the operation fails
	 */
	protected void createFile(IFile fileHandle, InputStream initialContents, IProgressMonitor monitor) throws CoreException {

		try {
			if (!fileHandle.exists()) {
				fileHandle.create(initialContents, false, monitor);
			} else {
				fileHandle.setContents(initialContents, false, true, monitor);
			}
		} catch (CoreException e) {
			// for an occupied path just refresh the local state instead of failing
			if (e.getStatus().getCode() == IResourceStatus.PATH_OCCUPIED) {
				fileHandle.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				throw e;
			}
		}
	
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}
	
	/**
	 * Delegates to the static variant for the active workbench window.
	 */
	protected void selectAndReveal(IResource newResource) {
		selectAndReveal(newResource, workbench.getActiveWorkbenchWindow());
	}

	public static void selectAndReveal(IResource newResource,IWorkbenchWindow window) 
	{
	}
}
