/*
 * Outline action that deletes the selected Struts config element through the editor. It is enabled
 * only when a single data source, form bean, exception, forward or action element is selected. run
 * selects that element's text in the editor and parses its source with EasyStrutsConfigLoader. It
 * then passes the resulting ConfigHolder to deleteStrutsModelElement, or shows an error naming the
 * node when the source yields no config.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.text.MessageFormat;

import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public final class DeleteStrutsNodeAction extends SelectionProviderAction {

	private final StrutsConfigEditor editor;

	public DeleteStrutsNodeAction(ISelectionProvider provider,
			StrutsConfigEditor editor) {
		super(provider, Messages.DeleteStrutsNodeAction_label_delete);
		this.editor = editor;
	}

	/**
	 * SelectionProviderAction routes non-structured selections to this overload, so any such
	 * selection disables the action.
	 */
	public void selectionChanged(ISelection selection) {
		setEnabled(false);
	}

	public void run() {
		StrutsModelElement modelElement = getSelectedElement(getStructuredSelection());
		if (modelElement != null) {
			IDOMNode node = modelElement.getXMLNode();
			// Selects the node's text span, from its start offset over the length StrutsModelUtils
			// computes, before the source is read and the element is deleted.
			editor.selectAndReveal(node.getStartOffset(),
					StrutsModelUtils.getXMLNodeLength(node));

			String elementSource = editor.getStrutsModelElementSrc(modelElement);

			try {
				ConfigHolder holder = EasyStrutsConfigLoader
						.retriveBasicConfig(1, elementSource);

				if (!holder.hasConfig()) {
					MessageDialog
							.openError(
									editor.getSite().getShell(),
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
				// Parse or delete failures go only to the plugin log; the user sees no dialog for
				// them.
				StrutsPlugin.getDefault().log(e);
			}
		}
	}

	private StrutsModelElement getSelectedElement(IStructuredSelection selection) {
		// Anything but exactly one selected StrutsModelElement, such as an empty or multiple
		// selection, yields null; the switch then admits only five element types.
		if (selection.size() == 1
				&& selection.getFirstElement() instanceof StrutsModelElement) {
			StrutsModelElement element = (StrutsModelElement) selection
					.getFirstElement();
			// Only these element types can be deleted.
			switch (element.getType()) {
			case StrutsModelElement.DATA_SOURCE_TAG:
			case StrutsModelElement.FORM_BEAN_TAG:
			case StrutsModelElement.EXCEPTION_TAG:
			case StrutsModelElement.FORWARD_TAG:
			case StrutsModelElement.ACTION_TAG:
				return element;
			default:
				break;
			}
		}
		return null;
	}

	public void selectionChanged(IStructuredSelection selection) {
		// Called for structured selections; it enables the action exactly when getSelectedElement
		// finds a deletable element.
		setEnabled(getSelectedElement(selection) != null);
	}

}
