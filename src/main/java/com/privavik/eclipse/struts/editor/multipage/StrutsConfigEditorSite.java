/*
 * Page site for the Struts config multi-page editor: every nested page shares the outer editor's
 * action bar contributor and reports a site id chosen by whether the page is a text editor.
 */
package com.privavik.eclipse.struts.editor.multipage;

import com.privavik.eclipse.struts.StrutsPlugin;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;

class StrutsConfigEditorSite extends MultiPageEditorSite {

    private MultiPageEditorPart part;

    StrutsConfigEditorSite(MultiPageEditorPart part, IEditorPart editor) {
        super(part, editor);
        this.part = part;
    }

    public IEditorActionBarContributor getActionBarContributor() {
        return part.getEditorSite().getActionBarContributor();
    }

    /**
     * Text pages report the XML content type id with ".source" appended; any other page, such as
     * the designer, reports the Struts config editor id.
     */
    public String getId() {
        if (getEditor() instanceof ITextEditor)
            return ContentTypeIdForXML.ContentTypeID_XML + ".source";
        else
            return StrutsPlugin.STRUTSCONFIG_EDITOR_ID;
    }
}
