/*
 * Before an editor opens on an input, this walks every page of every workbench window. If another
 * editor on that input has unsaved changes, it fails with a PartInitException so the caller stops.
 */
package com.privavik.eclipse.core.util;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/** Editor helpers. */
public class EditorUtil {

	/** Refuses to open an input that another editor holds with unsaved changes. */
	public static void checkConflictingEditor(IEditorInput input) throws PartInitException {
		IWorkbenchWindow[] windows = Util.getWorkbench().getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IEditorReference[] refs = pages[j].getEditorReferences();
				for (int k = 0; k < refs.length; k++) {
					// Only dirty editors are compared, so a clean editor on the same input does
					// not block the open. A match is decided by the input's equals method.
					if (refs[k].isDirty() && input.equals(refs[k].getEditorInput()))
						throw new PartInitException(NLS.bind(
								"{0} is open with unsaved changes in another editor. Save or close it first.", //$NON-NLS-1$
								input.getName()));
				}
			}
		}
	}
}
