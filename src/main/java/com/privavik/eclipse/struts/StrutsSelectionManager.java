/*
 * Tracks which project counts as selected by listening to the workbench selection service. The
 * result is written into ProjectEclipseUtils, where helpers such as EditorUtils.handleClassOpen
 * read it. A single shared instance exists. startup registers it once on the UI thread, and
 * shutdown removes it, after which startup may register it again.
 */
package com.privavik.eclipse.struts;

import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/** keeps track of the selected Struts project (e.g. based on selected config editor,
 * outline, resource, package, etc.)
 */
public class StrutsSelectionManager implements ISelectionListener {
	
	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static StrutsSelectionManager singleton = new StrutsSelectionManager();
	
	public static StrutsSelectionManager getSingleton(){
		return singleton;
	}
	
	/**
	 * Guards startup against registering the listener twice; shutdown resets it.
	 */
	private boolean initialized = false;
	private ISelectionService service;
	
	public void startup() {
		if (initialized) return;
		initialized = true;
		// Deferred to the UI thread, where the workbench window and its selection service are
		// reached. The current selection is then replayed with a null part, so the selected
		// project is set before any change event arrives. Failures during the replay are ignored.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				service = StrutsPlugin
						.getActiveWorkbenchWindow().getSelectionService();

				service.addSelectionListener(StrutsSelectionManager.this);
				// force a refresh based on the current selection
				try {
					StrutsPlugin.getActiveEditor();
					ISelection selection = service.getSelection();
					selectionChanged(null, selection);
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}
	
	public void shutdown() {
		if (service != null)
			service.removeSelectionListener(this);
		initialized = false;
	}

	private void updateSelectedProject(IProject selectedProject) {
		ProjectEclipseUtils.setSelectedProject(selectedProject);
	}

	/**
	 * A Struts config editor or its outline page wins regardless of the selection. Next, an empty
	 * selection clears the project. Then the first element of a structured selection supplies its
	 * project if it is a Java project or a resource; any other element leaves the previous project
	 * unchanged. Non-structured selections clear it.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {	
		if (part instanceof StrutsConfigEditor) {
			StrutsConfigEditor editor = (StrutsConfigEditor) part;
			updateSelectedProject(editor.getStrutsProject().getProject());
			return;
		}
		if (part instanceof ContentOutline) {
			// check to see if it is a struts outline page
			IPage page = ((ContentOutline) part).getCurrentPage();
			if (page instanceof StrutsConfigOutlinePage) {
				updateSelectedProject(((StrutsConfigOutlinePage) page).getProject());
				return;
			}
		}
		if (selection.isEmpty()) {
			updateSelectedProject(null);
			return;
		}
		if (selection instanceof IStructuredSelection) {
			Object obj =((IStructuredSelection) selection).getFirstElement();
			// turn java project into resource project
			if (obj instanceof IJavaProject) {
				updateSelectedProject(((IJavaProject)obj).getProject());
			}
			else if (obj instanceof IResource) {
				updateSelectedProject(((IResource)obj).getProject());
			}
		}
		else {
			updateSelectedProject(null);
		}
	}

	private StrutsSelectionManager() {
	}
}
