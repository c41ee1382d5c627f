/*
 * Drives a wizard that either creates a new action forward or edits an existing one inside a
 * Struts config editor. A forward config with a source offset and length sets up editing, while an
 * action config with an optional fixed path sets up creation under that action. setPages builds
 * one NewForwardWizardPage for that case, and perform reads the page's scope choice and action
 * path back to add, move or rewrite the forward's XML through StrutsConfigEditor.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ActionForward;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

/**
 * Wizard to create or edit an ActionForward
 */

public class NewForwardCreationWizard extends NewEasyStrutsWizard {
    /**
     * Action that a newly created forward belongs to; only the create constructor sets it, and
     * setPages passes it on to the page.
     */
    private ActionConfig actionConfig;

    /**
     * Forward path handed to the page in create mode; when it is non-empty, the page fills the
     * path field with it and locks that field.
     */
    private String fixedPath;

    private boolean isModelerContext = false;

    public NewForwardCreationWizard() {
        
        setDefaultPageImageDescriptor(create(StrutsPlugin.FORWARD_WIZ_IMAGE));
        setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
        setWindowTitle(Messages.dialog_title_new_forward);
    }

    /**
     * Edit constructor: offset and length go to setEditData, and perform later uses getSrcOffset
     * and getSrcLength as the text range of the forward being edited.
     */
    public NewForwardCreationWizard(ForwardConfig forwardConfig, int offset, int length) {
        this();
        setEditData(forwardConfig, offset, length);
    }
    
    public NewForwardCreationWizard(ForwardConfig forwardConfig, int offset, int length, boolean isModelerContext) {
        this(forwardConfig, offset, length);
        setEditData(forwardConfig, offset, length);
        this.isModelerContext = isModelerContext;
    }

    /**
     * Create constructor for a forward under a given action. It keeps the new-forward title.
     */
    public NewForwardCreationWizard(ActionConfig ac, String fixedPath, boolean isModelerContext) {
        this();
        this.actionConfig = ac;
        this.fixedPath = fixedPath;
        this.isModelerContext = isModelerContext;
        this.setWindowTitle(Messages.dialog_title_new_forward);
    }

    public boolean hasConfigurableVersion() {
        return true;
    }


    /**
     * Edit mode builds the page from the ActionForward returned by getConfig, and create mode
     * builds it from the action config and fixed path. The page is initialized with the selection
     * only after it has been added.
     */
    public void setPages() {
        if (isEditor()) {
            forwardWizardPage = new NewForwardWizardPage(
                    (ActionForward) getConfig(ActionForward.class), isModelerContext());            
        } else {            
            forwardWizardPage = new NewForwardWizardPage(actionConfig,
                    fixedPath, isModelerContext());
        }

        addPage(forwardWizardPage);
        forwardWizardPage.init(getSelection());
    }



    /**
     * Returns true once the config editor has been changed. Returns false when no editor is found,
     * the target action is missing or any exception is thrown; all but the missing editor are
     * logged.
     */
    public boolean perform() {
        vU.A__111164asdfae2342fa(true);
        ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());

        // The forward is built and stored as the wizard result before the editor is looked up, so
        // the result is set even when perform then returns false.
        ForwardConfig fc = retriveForward((ActionForward) getConfig(ActionForward.class));
        setResult(fc);

        try {
            StrutsConfigEditor editor = StrutsPlugin.getDefault()
                    .getStrutsConfigEditor(forwardWizardPage.moduleRef, true);
            if (editor == null)
                return false;

            if (isEditor()) {
                boolean changeScope = false;
                boolean changedToGlobal = false;
                boolean changedToLocal = false;
                boolean changedLocalScope = false;                
                String newPath = forwardWizardPage.scope.getText().trim();

                // Only a forward that had a parent action can change scope. Choosing global sets
                // changedToGlobal; otherwise comparing the old and new action paths sets
                // changedToLocal when they differ (e.g. /login to /logout), or changedLocalScope
                // when they match.
                if (fc.getParent() != null) {
                    changedToGlobal = forwardWizardPage.isGlobalForwardSelected();
                    changeScope = changedToGlobal;

                    if (!changeScope) {
                        String oldPath = fc.getParent().getPath();
                        changedToLocal = (newPath != null && !newPath.equals(oldPath));
                        changedLocalScope = changedToLocal ? false : (newPath != null && newPath.equals(oldPath));
                        changeScope = changedToLocal || changedLocalScope;                        
                    }
                }
                
                boolean updateLocal = false;
                // For a forward that was global, changeScope stays false. If the local radio is
                // now selected, the forward is moved into an action (updateLocal); if it stays
                // global, it is rewritten in place through changedLocalScope.
                if (!changeScope && !forwardWizardPage.isGlobalForwardSelected()) {
                    updateLocal = true;
                } else if (!changeScope) {
                    changedLocalScope = true;
                }
                
                if(changedLocalScope) {
                    editor.updateConfig(new ConfigHolder(fc, getSrcOffset(), getSrcLength()));
                } else if(changedToGlobal) {
                    // Moving to global removes the old text from the action before a global
                    // forward is added.
                    editor.deleteRange(getSrcOffset(), (getSrcOffset() + getSrcLength()));
                    editor.addGlobalForwardConfig(fc);
                } else if(updateLocal) {
                    editor.addActionForwardConfig(newPath, fc);
                    editor.deleteRange(getSrcOffset(), (getSrcOffset() + getSrcLength()));
                } else {
                    if(changedToLocal) {
                        StrutsModelElement action = StrutsModelUtils.findActionMapping(editor
                                .getStrutsRootElement(), newPath);

                        if (action != null) {
                            // Whichever edit lies later in the text runs first. When the target
                            // action starts after the old forward, the forward is added there
                            // before the old range is deleted; otherwise the old range is deleted
                            // first.
                            boolean actionDefInFuture = action.getXMLNode().getStartOffset() > getSrcOffset();

                            if (actionDefInFuture) {
                                editor.addActionForwardConfig(newPath, fc);
                                editor.deleteRange(getSrcOffset(), (getSrcOffset() + getSrcLength()));                                
                            } else {
                                editor.deleteRange(getSrcOffset(), (getSrcOffset() + getSrcLength()));                     
                                editor.addActionForwardConfig(newPath, fc);
                            }
                        } else {
                            // No action with the new path exists, so nothing is changed and the
                            // wizard reports failure.
                            StrutsPlugin.getDefault().log("ForwardWizard#perform failed: Unable to find action - " + newPath);
                            return false;
                        }
                    }
                }
            } else {
                editor.addForwardConfig(forwardWizardPage.scope.getText()
                        .trim(), fc);
            }

            return true;
        } catch (Exception ex) {
            StrutsPlugin.getDefault().log(ex);
            return false;
        }
    }

    public boolean isWizardSupported(int strutsVersion) {
        return true;
    }
    
    public boolean isModelerContext() {
        return isModelerContext;
    }
    
    public String getFixedPath() {
        return fixedPath;
    }
    
    public boolean hasFixedPath() {
        return !Util.isNullOrEmpty(getFixedPath());
    }
    
    public ActionConfig getActionConfig() {
        return actionConfig;
    }
}
