/*
 * Opens the JSP, HTML and XML file creation wizards for a project. When the user finishes one, the
 * new file's path is reported to the Struts model manager and returned; a cancelled wizard gives
 * null. launchWizard shows any wizard in a dialog and returns its return code, and computeMexPath
 * derives a hidden companion file path from a file path.
 */
package com.privavik.eclipse.struts.editor.modeler.core;

import com.aston.NewCreationWizard;
import com.aston.wizards.html.NewHtmlCreationWizard;
import com.aston.wizards.jsp.NewJspCreationWizard;
import com.aston.wizards.xml.NewXmlCreationWizard;
import com.privavik.eclipse.core.util.Util;
import com.privavik.struts.easystruts.core.IStrutsModelManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

public class DesignerUtil {

	private DesignerUtil() {
		// not to be instantiated
	}

	public static IPath launchNewJSPCreationWizard(IProject project,
			IStrutsModelManager manager) {
		IPath result = null;
		NewJspCreationWizard wizard = new NewJspCreationWizard(project);
		if (launchWizard(wizard) == Window.OK) {
			// The path is the folder chosen in the wizard with the file name appended.
			result = new Path(wizard.getResultFilePath()).append(wizard
					.getResultFileName());
			manager.createdPage(result);
		}
		return result;
	}

	public static IPath launchNewHTMLCreationWizard(IProject project,
			IStrutsModelManager manager) {
		IPath result = null;
		NewHtmlCreationWizard wizard = new NewHtmlCreationWizard(project);
		if (launchWizard(wizard) == Window.OK) {
			result = new Path(wizard.getResultFilePath()).append(wizard
					.getResultFileName());
			manager.createdPage(result);
		}
		return result;
	}

	public static IPath launchNewXmlCreationWizard(IProject project,
			IStrutsModelManager manager) {
		IPath result = null;
		NewXmlCreationWizard wizard = new NewXmlCreationWizard(project);
		if (launchWizard(wizard) == Window.OK) {
			result = new Path(wizard.getResultFilePath()).append(wizard
					.getResultFileName());
			manager.createdPage(result);
		}
		return result;
	}

	public static int launchWizard(IWizard wizard) {
		if (wizard instanceof NewCreationWizard) {
			NewCreationWizard creationWizard = (NewCreationWizard) wizard;
			// Creation wizards are set to ask whether to open the new file in an editor.
			creationWizard.setPromptOpenInEditor(true);
		}
		final WizardDialog dialog = new WizardDialog(Util.getActiveShell(),
				wizard);
		Runnable runnable = new Runnable() {
			public void run() {
				dialog.open();
			}
		};
		// open() blocks until the dialog closes, so the return code read next is final.
		BusyIndicator.showWhile(Display.getCurrent(), runnable);
		return dialog.getReturnCode();

	}

	public static IPath computeMexPath(IPath path) {
		// Example: /proj/web/index.jsp gives index.jsp, then index, then index.mex, and the result
		// /proj/web/.index.mex, a dot-prefixed file in the same folder.
		IPath fileName = (new Path(path.lastSegment())).removeFileExtension()
				.addFileExtension("mex");
		return path.removeLastSegments(1).append("." + fileName);
	}
}
