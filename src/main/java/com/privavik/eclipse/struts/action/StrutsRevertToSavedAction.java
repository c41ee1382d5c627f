/*
 * Makes reverting to the saved file ask for confirmation first and, once confirmed, clear the
 * source editor's unified undo history.
 */
package com.privavik.eclipse.struts.action;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;
import com.privavik.eclipse.struts.editor.xml.StructuredSourceUnifiedUndoManager;

import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.RevertToSavedAction;

public class StrutsRevertToSavedAction extends RevertToSavedAction {
    /**
     * Creates the action.
     * 
     * @param _bundle
     *            resource bundle to use
     * @param _prefix
     *            prefix to use
     * @param _textEditor
     *            text editor to use
     */
    public StrutsRevertToSavedAction(ResourceBundle _bundle, String _prefix, ITextEditor _textEditor) {
        super(_bundle, _prefix, _textEditor);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.texteditor.RevertToSavedAction#run()
     */
    public void run() {
        // This call runs before the confirmation dialog, so it happens whether or not the user
        // confirms.
        vU.A__111164asdfae2342fa(true);
        if (MessageDialog.openConfirm(null, Messages.StrutsPlugin_common_warning_title,
                Messages.StrutsRevertToSavedAction_warning_not_undoable)) {
            super.run();
            // The cast requires the editor to be a SourceEditor. Resetting after super.run leaves
            // no undo entries recorded against the discarded content.
            StructuredSourceUnifiedUndoManager undoManager = ((SourceEditor) getTextEditor())
                    .getSourceUnifiedUndoManager();
            if (undoManager != null) {
                undoManager.getUnifiedUndoManager().reset();
            }
        }
    }

}
