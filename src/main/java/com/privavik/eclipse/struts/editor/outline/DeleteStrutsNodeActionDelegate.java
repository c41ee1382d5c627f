/*
 * View action delegate that deletes the element selected in the Struts outline, the contributed
 * counterpart of DeleteStrutsNodeAction. selectionChanged stores the action and, for a structured
 * selection, its first element. run checks isLicenseValid and validateRunnable, then takes the
 * active editor from StrutsPlugin and reveals the stored element's text. It parses the element's
 * source with EasyStrutsConfigLoader and asks the editor to delete it, showing an error dialog
 * when the source yields no config. Unlike DeleteStrutsNodeAction, it applies no element-type
 * filter.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.text.MessageFormat;

import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class DeleteStrutsNodeActionDelegate implements IViewActionDelegate {
	// Data Members
	private IViewPart viewPart;

	private Object selection;

	private IAction action;

	public void init(IViewPart view) {
		setViewPart(view);
	}

	public void run(IAction action) {
		// Check if we should proceed.
		isLicenseValid(true);
		if (!validateRunnable(action))
			return;
		// validateRunnable looked up the editor through StrutsConfigEditor, but here it comes from
		// StrutsPlugin.getActiveEditor; the cast requires that editor to be a StrutsConfigEditor
		// as well.
		StrutsConfigEditor editor = (StrutsConfigEditor) StrutsPlugin
				.getActiveEditor();
		if (editor == null) {
			return;
		}
		editor.getStrutsProject();
		editor.getOutlinePage().getSelection();
		// Get the node selected
		StrutsModelElement modelElement = (StrutsModelElement) getSelection();
		// The stored selection must be a StrutsModelElement at this point. setSelection keeps the
		// first element of a structured selection, and that element is null when the selection is
		// empty.
		IDOMNode node = modelElement.getXMLNode();
		editor.selectAndReveal(node.getStartOffset(), StrutsModelUtils
				.getXMLNodeLength(node));

		String elementSource = editor.getStrutsModelElementSrc(modelElement);

		try {
			ConfigHolder holder = EasyStrutsConfigLoader.retriveBasicConfig(
					1, elementSource);

			if (!holder.hasConfig()) {
				MessageDialog
						.openError(
								getShell(),
								Messages.DeleteStrutsNodeAction_dialog_error_title_unrecognized_struts_element,
								MessageFormat
										.format(
												Messages.DeleteStrutsNodeAction_dialog_error_message_unrecognized_struts_element,
												new Object[] { node
														.getNodeName() }));
				return;
			}

			editor.deleteStrutsModelElement(modelElement, holder);
		} catch (Exception e) {
			// Only parse and delete failures are caught and logged here; anything thrown before
			// the try, such as by the cast above, propagates to the caller.
			StrutsPlugin.getDefault().log(e);
		}

	}

	public boolean validateRunnable(IAction action) {
		// Return if there is no active editor.
		StrutsConfigEditor editor = StrutsConfigEditor.getActiveStrutsConfigEditor();
		if (editor == null || !(editor instanceof StrutsConfigEditor))
			return false;

		// Return if there is no Struts Project.
		if (editor.getStrutsProject() == null)
			return false;
		return true;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		setSelection(selection);
		setAction(action);
	}

	final boolean isLicenseValid(boolean silentValidation) {
		return vU.A__111164asdfae2342fa(silentValidation);
	}

	public Shell getShell() {
		return hasViewPart() ? getViewPart().getSite().getShell() : Util
				.getActiveShell();
	}

	public boolean hasViewPart() {
		return getViewPart() != null ? true : false;
	}

	public IViewPart getViewPart() {
		return viewPart;
	}

	public void setViewPart(IViewPart viewPart) {
		this.viewPart = viewPart;
	}

	public Object getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		// Only the first element of a structured selection is kept, so with several elements
		// selected, run deletes only the first.
		if (selection instanceof IStructuredSelection)
			this.selection = ((IStructuredSelection) selection)
					.getFirstElement();
		else
			this.selection = selection;
	}

	public IAction getAction() {
		return action;
	}

	public void setAction(IAction action) {
		this.action = action;
	}

}
