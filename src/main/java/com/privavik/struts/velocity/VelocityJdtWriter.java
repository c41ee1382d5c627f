package com.privavik.struts.velocity;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Writes generated Java sources as compilation units into the first source folder of the
 * selected project, formatted with the project's formatter settings.
 */
public class VelocityJdtWriter {

	private IRunnableContext context;

	public VelocityJdtWriter(IRunnableContext context) {
		this.context = context;
	}

	protected IJavaProject getJavaProject() {
		return JavaCore.create(ProjectEclipseUtils.getSelectedProject());
	}

	/** Whether the type is already known to the selected project (its sources or libraries). */
	public boolean exists(String typeName) throws JavaModelException {
		IJavaProject project = getJavaProject();
		return project != null && project.exists() && project.findType(typeName) != null;
	}

	/**
	 * Creates or replaces the compilation unit of the fully qualified type, creating its package
	 * as needed, and opens it in the Java editor when asked.
	 */
	public ICompilationUnit write(String typeName, final String source, boolean openEditor) throws Exception {
		final IJavaProject project = getJavaProject();
		IPackageFragmentRoot root = null;
		IPackageFragmentRoot[] roots = project != null ? project.getPackageFragmentRoots() : new IPackageFragmentRoot[0];
		for (int i = 0; root == null && i < roots.length; i++)
			if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE)
				root = roots[i];
		if (root == null)
			throw new CoreException(new Status(IStatus.ERROR, JavaCore.PLUGIN_ID, "No source folder to write " + typeName)); //$NON-NLS-1$
		final IPackageFragmentRoot sourceFolder = root;
		final int dot = typeName.lastIndexOf('.');
		final String packageName = dot > 0 ? typeName.substring(0, dot) : ""; //$NON-NLS-1$
		final String fileName = typeName.substring(dot + 1) + ".java"; //$NON-NLS-1$
		final ICompilationUnit[] unit = new ICompilationUnit[1];
		VelocityResourceWriter.run(context, new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				unit[0] = sourceFolder.createPackageFragment(packageName, true, monitor)
						.createCompilationUnit(fileName, format(project, source), true, monitor);
			}
		});
		if (openEditor)
			JavaUI.openInEditor(unit[0]);
		return unit[0];
	}

	static String format(IJavaProject project, String source) {
		CodeFormatter formatter = ToolFactory.createCodeFormatter(project.getOptions(true));
		TextEdit edit = formatter.format(CodeFormatter.K_COMPILATION_UNIT, source, 0, source.length(), 0,
				System.getProperty("line.separator")); //$NON-NLS-1$
		if (edit == null)
			return source;
		IDocument document = new Document(source);
		try {
			edit.apply(document);
		} catch (Exception e) {
			return source;
		}
		return document.get();
	}
}
