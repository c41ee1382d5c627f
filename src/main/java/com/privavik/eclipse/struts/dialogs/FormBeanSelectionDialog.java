/*
 * Lists the form beans found in the active Struts model for the user to pick, and turns the chosen
 * element into a FormBeanConfig that carries only its name.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;

import org.easystruts.NoStrutsSupportException;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.swt.widgets.Shell;

public class FormBeanSelectionDialog extends AbstractListSelectionDialog {
    /**
     * One instance reused by every getConfig call; each call overwrites its name, so earlier
     * results change too.
     */
    private FormBeanConfig formBeanConfig = new FormBeanConfig();
    
    public FormBeanSelectionDialog(Shell parentShell, String moduleName) {
        super(parentShell, moduleName);
        setTitle(Messages.dialog_title_please_select_struts_form);
        setMessage(Messages.dialog_message_following_forms_declared);
        setImage(StrutsPlugin.getDefault().getImage("5"));
    }

    /**
     * The moduleName argument is ignored. A null result from the model lookup becomes an empty
     * array so the list never gets null.
     */
    protected Object[] getList(String moduleName) throws NoStrutsSupportException {
        StrutsModelElement[] forms = StrutsModelUtils.findModelElements(StrutsPlugin.getActiveStrutsModel(), StrutsModelElement.FORM_BEAN_TAG);
        return forms==null?new StrutsModelElement[0]:forms;
    }
    
    /**
     * Returns null when nothing was selected; otherwise the first result comes from the list built
     * by getList, which is why it can be cast to StrutsModelElement.
     */
    public Object getConfig() {
        Object obj = getFirstResult();
        if(obj==null) return null;
        StrutsModelElement elem = (StrutsModelElement)obj;
        formBeanConfig.setName(elem.getNameAttr().getValue());
        return formBeanConfig;
    }

    
}
