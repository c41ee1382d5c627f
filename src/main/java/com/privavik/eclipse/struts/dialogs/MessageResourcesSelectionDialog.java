package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;

import org.easystruts.NoStrutsSupportException;
import org.eclipse.swt.widgets.Shell;

public class MessageResourcesSelectionDialog extends AbstractListSelectionDialog {
	
	public MessageResourcesSelectionDialog(Shell shell, String moduleName) {
		super(shell, moduleName);
		setTitle(Messages.dialog_title_message_resources);
		setMessage(Messages.dialog_message_please_select_message_resources);
		setImage(StrutsPlugin.getDefault().getImage("15")); //$NON-NLS-1$
	}
	
	/**
	 * Reads from the active Struts model rather than from moduleName. It never returns null: when
	 * nothing is found it returns an empty array, so the list shows no entries.
	 */
	protected Object[] getList(String moduleName) throws NoStrutsSupportException {
		StrutsModelElement[] list = StrutsModelUtils.findModelElements(StrutsPlugin.getActiveStrutsModel(), StrutsModelElement.MESSAGE_RESOURCES_TAG);
		if (list == null) {
			list = new StrutsModelElement[0];
		}
		return list;
	}
	
}
