/*
 * Lists the action elements of the active Struts model for selection. With type TYPED, only
 * actions that have a type attribute are listed; any other value lists them all.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;

import java.util.ArrayList;
import java.util.List;

import org.easystruts.NoStrutsSupportException;
import org.eclipse.swt.widgets.Shell;

public class ActionSelectionDialog extends AbstractListSelectionDialog {

    public static final int TYPED = 1;

    private int type = 0;

    public ActionSelectionDialog(Shell parent, String moduleName, int type) {
        super(parent, moduleName);
        this.type = type;
        setTitle(Messages.dialog_title_select_struts_action);
        setMessage(Messages.dialog_message_following_actions_declared);
        setImage(StrutsPlugin.getDefault().getImage("12"));
    }

    protected Object[] getList(String moduleName) throws NoStrutsSupportException {
        // A null search result becomes an empty array, so the dialog then shows an empty list
        // rather than failing.
        StrutsModelElement elements[] = StrutsModelUtils.findModelElements(StrutsPlugin.getActiveStrutsModel(), StrutsModelElement.ACTION_TAG);
        if (elements != null) {
        List newElements = new ArrayList();
        for (int i = 0; i < elements.length; i++) {
                // Example: with type 1, an action whose getTypeAttr() is null is skipped; with
                // type 0, it is kept.
                if (type == TYPED) {
                if (elements[i].getTypeAttr() == null) continue;
                }
            newElements.add(elements[i]);
        }
            return (StrutsModelElement[]) newElements
                    .toArray(new StrutsModelElement[newElements.size()]);
        } else
            return new StrutsModelElement[0];
    }
}
