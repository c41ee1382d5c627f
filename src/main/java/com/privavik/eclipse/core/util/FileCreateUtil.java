/*
 * Writes a stream into a file under a workspace folder as one workspace operation run in the
 * caller's runnable context. It first creates any missing folders, then either replaces an
 * existing file's contents or creates the file. Any failure shows an error dialog and gives a null
 * result. The workbench argument is not kept.
 */
package com.privavik.eclipse.core.util;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;

import com.privavik.eclipse.core.portability.IDEWorkbenchMessages;

/** Creates a workspace file with its missing folders, or replaces its contents. */
public class FileCreateUtil {
	/**
	 * The folder's path as text. Path parses it, so a leading slash makes it absolute from the
	 * workspace root.
	 */
	private String path;
	private String fileName;
	private InputStream contents;

	/** @param path workspace path of the folder, e.g. "/project/WebRoot/WEB-INF" */
	public FileCreateUtil(String path, String fileName, InputStream contents, IWorkbench workbench) {
		this.path = path;
		this.fileName = fileName;
		this.contents = contents;
	}

	/** Returns the file, or null when it could not be written (an error dialog has then been shown). */
	public IFile createNewFile(IRunnableContext context, Shell shell) {
		final IPath containerPath = new Path(path);
		final IFile file = Util.getWorkspace().getRoot().getFile(containerPath.append(fileName));
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				// Two units of work: one for creating folders and one for writing the file, and
				// each split(1) takes one.
				SubMonitor sub = SubMonitor.convert(monitor, file.getFullPath().toString(), 2);
				new ContainerGenerator(containerPath).generateContainer(sub.split(1));
				// Both branches pass force true; setContents also keeps local history.
				if (file.exists())
					file.setContents(contents, true, true, sub.split(1));
				else
					file.create(contents, true, sub.split(1));
			}
		};
		try {
			// fork false runs the operation in the calling thread, and cancelable false offers no
			// cancel button.
			context.run(false, false, op);
		} catch (InterruptedException e) {
			return null;
		} catch (InvocationTargetException e) {
			// A CoreException gets the ErrorDialog with its status details. Any other throwable
			// shows only its message, or "null" when it has none.
			Throwable t = e.getTargetException();
			if (t instanceof CoreException)
				ErrorDialog.openError(shell, IDEWorkbenchMessages.WizardNewFileCreationPage_errorTitle, null,
						((CoreException) t).getStatus());
			else
				MessageDialog.openError(shell, IDEWorkbenchMessages.WizardNewFileCreationPage_internalErrorTitle,
						String.valueOf(t.getMessage()));
			return null;
		}
		return file;
	}
}
