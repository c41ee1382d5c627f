/*
 * Static helpers for the Struts config editor. They open workspace browse dialogs for Java types,
 * web-root paths and files, and XML files, and return the chosen name or null. They also open a
 * Java class named in a config element, generating it through the Velocity generator when it is
 * missing. Class lookup runs against the project stored in ProjectEclipseUtils as the selected
 * project, so that must be set before handleClassOpen is called. Browse failures are logged and
 * turned into null rather than thrown.
 */
package com.privavik.eclipse.struts;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.dialogs.JspFileFilter;
import com.privavik.eclipse.struts.dialogs.XmlFileFilter;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import java.text.MessageFormat;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.project.Properties;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class EditorUtils {
	/**
	 * Selectors for browseWebApp: only PATH and FILE_ONLY are handled, and MAPPING_ONLY,
	 * DEFINITION_ONLY or any other value makes it throw IllegalArgumentException.
	 */
	public final static int PATH = 0;

	public final static int FILE_ONLY = 1;

	public final static int MAPPING_ONLY = 2;

	public final static int DEFINITION_ONLY = 3;
	
	/**
	 * Opens the given class in an editor if it is available, otherwise offers to create it.
	 *  
	 * @param config
	 * @param className
	 */
	public static void handleClassOpen(ConfigWriter config, String className) {
		// Delegates with openEditor false, so a class that already exists is opened. A
		// NullPointerException, for example from a null class name, is logged and then rethrown to
		// the caller.
		try {
			handleClassOpen(config, className, false);
		}
		catch (NullPointerException e) {
			EasyStrutsPlugin.getDefault().log(e);
			throw e;
		}
	}

	/**
	 * Show a dialog to get one class name.
	 * 
	 * @param editor	where the dialog was raised from
	 * @param prefix	the prefix for the dialog title. You can not include the final space.
	 * @return			full qualified class name of the selected class. <code>null</code> if no 
	 * 					class is selected
	 */
	public static String browseClasses(EditorPart editor, String prefix) {
		// The editor input must be an IFileEditorInput or the cast fails. The search scope is
		// limited to the Java view of the edited file's project.
		IJavaProject javaProject = JavaCore.create(((IFileEditorInput)editor.getEditorInput()).getFile().getProject());
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] {javaProject});

		TypeSelectionDialog2 dialog = new TypeSelectionDialog2(EasyStrutsPlugin.getActiveWorkbenchShell(), false, 
				EasyStrutsPlugin.getActiveWorkbenchWindow(), scope, IJavaSearchConstants.CLASS);
		// The prefix is trimmed and inserted into the localized title pattern; without a prefix
		// the generic title is used.
		if (prefix != null)
			dialog.setTitle(MessageFormat.format(Messages.EditorUtils_dialog_message_choose_special_class, prefix.trim()));
		else
			dialog.setTitle(Messages.EditorUtils_dialog_message_choose_class);
		dialog.setMessage(""); //$NON-NLS-1$
		// Only the first result of the dialog is used; cancelling returns null.
		if (dialog.open() == IDialogConstants.OK_ID)
			return ((IType)dialog.getFirstResult()).getFullyQualifiedName();
		return null;
	}

	/**
	 * Show an open file dialog to collect one WebApp file or path. 
	 * 
	 * @param project
	 * @param type
	 * @return
	 */
	public static String browseWebApp(IProject project, int type) {
		String selection = null;
		switch (type) {
			case PATH:
				selection = browsePaths(project);
				break;
			case FILE_ONLY:
				selection = browseFiles(project);
				break;
			default:
				throw new IllegalArgumentException("Unkown type."); //$NON-NLS-1$
		}
		return selection;
	}

	/**
	 * Show an open file dialog to collect one WebApp file or path. 
	 * @param editor
	 * @param type
	 * @return
	 */
	public static String browseWebApp(EditorPart editor, int type) {
		// Resolves the project of the file being edited, which needs a file-based editor input,
		// and delegates to the project variant.
		IFileEditorInput fileInput = (IFileEditorInput) editor.getEditorInput();
		IProject proj = fileInput.getFile().getProject();
		return browseWebApp(proj, type);
	}

	private static String browsePaths(IProject project) {
		try {
			// The dialog root is the project name followed by the web root path of the J2EE web
			// project, so project shop with web root WebContent gives shop/WebContent.
			IWebProject webProject = J2EECore.getDefault().getWebProject(project);
			String selectedFile = JspFileFilter.openPathFileDialog(project, new Path(project.getName()).append(webProject.getWebRootPath()).toString(),
					Messages.dialog_title_please_select_a_path, 
					Messages.dialog_message_following_paths_declared);
			if (selectedFile == null)
				return null;
			return selectedFile;
		}
		catch (Exception e) {
			// Any failure is logged and reported as null, which callers cannot tell apart from a
			// cancelled dialog.
			EasyStrutsPlugin.getDefault().log(e);
			return null;
		}
	}
	
	private static String browseFiles(IProject project) {
		// Here the web root comes from the Struts project registry rather than from the J2EE web
		// project used by browsePaths.
		StrutsProject strutsProject = getStrutsProject(project);
		try {
			String selectedFile = JspFileFilter.openFileFileDialog(project, project.getName() + "/" + strutsProject.getWebRootPath().toString(), //$NON-NLS-1$
					Messages.dialog_title_please_select_a_file, 
					Messages.dialog_message_following_files_found);
			if (selectedFile == null)
				return null;	// cancelled
			return selectedFile;
		}
		catch (Exception e) {
			EasyStrutsPlugin.getDefault().log(e);
			return null;
		}
	}

	public static String browseWebAppXmls(IProject project) {
		// No filter means the Struts web root is used as the dialog root.
		return browseWebAppXmls(project, null);
	}
	
	public static String browseWebAppXmls(IProject project, String pathFilter) {
		StrutsProject strutsProject = getStrutsProject(project);
		try {
			if (pathFilter == null)
				pathFilter = strutsProject.getWebRootPath().toString();
			// A root of / or \ becomes empty, so the dialog root for project shop is shop/ instead
			// of shop//.
			if ("/".equals(pathFilter) || "\\".equals(pathFilter)) //$NON-NLS-1$ //$NON-NLS-2$
				pathFilter = ""; //$NON-NLS-1$
	
			String selectedFile = XmlFileFilter.openXmlFileDialog(project, project.getName() + "/" + pathFilter, //$NON-NLS-1$
					Messages.dialog_title_xml_file_selection, 
 					Messages.dialog_message_following_files_available);
			if (selectedFile == null)
				return null;
			return selectedFile;
		}
		catch (Exception e) {
			EasyStrutsPlugin.getDefault().log(e);
			return null;
		}
	}

	/**
	 * Opens the class in an editor if it is found in the selected project, otherwise
	 * generates it from the given config and opens it.
	 * 
	 * @param config
	 * @param className
	 * @param openEditor	only open the class if it is already open in an editor
	 * @return <code>true</code> if the class was generated
	 */
	public static boolean handleClassOpen(ConfigWriter config, String className, boolean openEditor) {
		IJavaProject javaProject = JavaCore.create(ProjectEclipseUtils.getSelectedProject());
		IJavaElement selectedElement = null;
		try {
			// The dotted name becomes a path relative to the source roots, so com.x.LoginAction
			// gives com/x/LoginAction.java; findElement resolves that to the Java element or null.
			String relativeName = className.replace('.', '/') + ".java"; //$NON-NLS-1$
			IPath classPath = new Path(relativeName);
			selectedElement = javaProject.findElement(classPath);
			EasyStrutsPlugin.println(EditorUtils.class, className + " = " + selectedElement); //$NON-NLS-1$
			if (selectedElement != null) {
				// With openEditor true the class is only brought forward if an editor already
				// shows it. Otherwise nothing opens and false is returned.
				if (!openEditor || EditorUtility.isOpenInEditor(selectedElement) != null) {
					JavaUI.openInEditor(selectedElement);
					return false;
				}
			}
			else {
				// do you want to create 'selectedClass'?
				if (!MessageDialog.openConfirm(EasyStrutsPlugin.getActiveWorkbenchShell(), 
						Messages.EditorUtils_dialog_title_myeclipse_struts_editor,
						MessageFormat.format(Messages.EditorUtils_dialog_error_message_class_not_found_create_new, className))) {
					return false;
				}
				EasyStrutsPlugin.println(EditorUtils.class, "OK"); //$NON-NLS-1$
				try {
					VelocityStrutsGenerator vsg = new VelocityStrutsGenerator(
							new VelocityJdtWriter(EasyStrutsPlugin.getActiveWorkbenchWindow()), 
							new VelocityResourceWriter(EasyStrutsPlugin.getActiveWorkbenchWindow()));
					// Each config type picks its own generator call. The checks are independent
					// ifs, so a config of none of these four types generates nothing but still
					// reaches the reopen step and returns true.
					if (config instanceof ActionConfig) {
						vsg.createAction((ActionConfig) config, null, 
								new int[] {VelocityStrutsGenerator.HTTP, 0}, 
								Properties.getStrutsVersion());
					}
					if (config instanceof FormBeanConfig) {
						vsg.createActionForm((FormBeanConfig) config, new int[] {VelocityStrutsGenerator.HTTP, VelocityStrutsGenerator.HTTP, 0, 0},
								null, null, false, ((FormBeanConfig)config).getDynamic());
					}
					if (config instanceof ExceptionConfig) {
						// For exception configs the user decides whether an application exception
						// class or a plain exception class is generated.
						if (MessageDialog.openQuestion(EasyStrutsPlugin.getActiveWorkbenchShell(),
									Messages.EditorUtils_dialog_title_myeclipse_struts_editor,
									Messages.EditorUtils_dialog_message_is_appexception)) {
							vsg.createAppException((ExceptionConfig) config);
						}
						else {
							vsg.createException((ExceptionConfig) config);
						}
					}
					if (config instanceof PlugInConfig) {
						vsg.createPlugIn((PlugInConfig) config);
					}
					// the new class's editor took the selection, which cleared the selected project
					ProjectEclipseUtils.setSelectedProject(javaProject.getProject());
					// Recursing with openEditor false finds the generated class and opens it; the
					// result of this inner call is ignored.
					handleClassOpen(config, className, false);

					return true;
				}
				catch (Exception e) {
					// Generation failures are logged, shown with the class name and the exception,
					// and reported as not generated.
					EasyStrutsPlugin.getDefault().log(e);
					MessageDialog.openError(EasyStrutsPlugin.getActiveWorkbenchShell(), 
							Messages.EditorUtils_dialog_title_myeclipse_struts_editor,
							MessageFormat.format(Messages.EditorUtils_dialog_error_creating_class, className, e));
					EasyStrutsPlugin.println(EditorUtils.class, "CANCEL"); //$NON-NLS-1$
					return false;
				}
			}
		}
		catch (PartInitException e) {
			// A failure to open the editor or to query the Java model only beeps, and the method
			// then returns false.
			Display.getCurrent().beep();
		}
		catch (JavaModelException e) {
			Display.getCurrent().beep();
		}
		return false;
	}

	// utility method
	public static String getSubApp(IFile file) {
		return getSubApp(file.getName());
	}
	
	/**
	 * Extracts the module name from a Struts config file name. struts-config-admin.xml has the
	 * suffix -admin and returns admin, while struts-config.xml has an empty suffix and returns
	 * null.
	 */
	public static String getSubApp(String fileName) {
		String moduleName = null;	
		try {
			String delim1 = "struts-config"; //$NON-NLS-1$
			String delim2 = ".xml"; //$NON-NLS-1$
			int beginIndex = fileName.indexOf(delim1);
			beginIndex += delim1.length();		
			int endIndex = fileName.indexOf(delim2);
			// A name the indices do not fit makes substring throw. For web.xml the begin index is
			// 12 and the end index is 3; the exception is swallowed and null is returned.
			String suffix = fileName.substring(beginIndex, endIndex);
			// A lone dash, as in struts-config-.xml, gives no module name.
			if (suffix.startsWith("-") && suffix.length() > 1) //$NON-NLS-1$
				moduleName = suffix.substring(1);
		}
		catch (Exception e) {
			// ignore
		}
		
		return moduleName;
	}

	/**
	 * Looks up the Struts project for the workspace project in the shared registry.
	 */
	private static StrutsProject getStrutsProject(IProject project) {
		return StrutsProjectRegistry.getSingleton().getStrutsProject(project);
	}

}
