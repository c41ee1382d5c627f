package com.privavik.struts.velocity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.ide.IDE;

/**
 * Writes generated text files (the form's JSP) into the workspace through the given runnable
 * context.
 */
public class VelocityResourceWriter {

	private IRunnableContext context;

	public VelocityResourceWriter(IRunnableContext context) {
		this.context = context;
	}

	/**
	 * Writes the content to the workspace path, creating missing folders and replacing an existing
	 * file, in the encoding of its folder.
	 */
	public IFile write(String workspacePath, final String content, boolean openEditor) throws Exception {
		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(workspacePath));
		run(context, new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				new ContainerGenerator(file.getParent().getFullPath()).generateContainer(monitor);
				InputStream in;
				try {
					in = new ByteArrayInputStream(content.getBytes(file.getParent().getDefaultCharset()));
				} catch (java.io.UnsupportedEncodingException e) {
					in = new ByteArrayInputStream(content.getBytes());
				}
				if (file.exists())
					file.setContents(in, true, true, monitor);
				else
					file.create(in, true, monitor);
			}
		});
		if (openEditor) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window != null ? window.getActivePage() : null;
			if (page != null)
				IDE.openEditor(page, file);
		}
		return file;
	}

	/** Runs the operation in the context (in the UI thread) and rethrows what it threw. */
	static void run(IRunnableContext context, IRunnableWithProgress op) throws Exception {
		try {
			if (context != null)
				context.run(false, false, op);
			else
				op.run(new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			throw t instanceof Exception ? (Exception) t : e;
		}
	}
}
