/*
 * Adds a node to the Struts config diagram, either by inserting a dragged file as a page or by
 * running a creation wizard picked from the node type and the project's Struts version. setParent
 * must come before execute, undo and redo, because it also caches the editor that those calls and
 * both path helpers use. execute records what it produced in actionConfig, forwardConfig or
 * pagePath. undo and redo test dragFile first and then those fields in the same order, so they
 * reverse or replay only the change that was actually made. If the wizard is cancelled, none of
 * these fields is set, and undo and redo do nothing.
 */
package com.privavik.eclipse.struts.editor.modeler.model.commands;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.modeler.core.DesignerUtil;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/**
 * Activity Creation Command. Handles wizard for suppied activity.
 */
public class ActivityCreationCommand extends Command {

    /*Attributes*/
    private StrutsConfigDiagram parent;

    private StrutsConfigEditor editor;

    private StrutsActivity activity;

    private Rectangle constraint;

    /**
     * A single doWizard run sets at most one of actionConfig, forwardConfig and pagePath. Which
     * one is set decides the branch that undo and redo take.
     */
    private ActionConfig actionConfig;

    private ForwardConfig forwardConfig;

    private IPath pagePath;

    /**
     * Holds the value that parent.setFlushSourceUndoStack(true) returned after the wizard
     * finished. undo hands this value back to setFlushSourceUndoStack.
     */
    private boolean flushUndo;
    
    /**
     * When this is non-null, execute, undo and redo work on this page path and never open a
     * wizard.
     */
    private String dragFile;

    public void setParent(StrutsConfigDiagram parent) {
        this.parent = parent;
        // The editor is cached here because undo, redo, validatePage and getRelativePagePath read
        // it, so they fail if setParent was never called.
        this.editor = parent.getStrutsConfigEditor();
    }

    public void setChild(StrutsActivity activity) {
        this.activity = activity;
    }

    public void setDragFile(String dragFile) {
        this.dragFile = dragFile;
    }

    /**
     * Enforces a minimum size of 150 by 100 by changing the caller's Rectangle in place. For
     * example, 80x40 becomes 150x100, and 200x50 becomes 200x100.
     */
    public void setConstraint(Rectangle constraint) {
        if (constraint.width < 150)
            constraint.width = 150;
        if (constraint.height < 100)
            constraint.height = 100;
        this.constraint = constraint;
    }

    public void execute() {
        if (dragFile == null)
            doWizard();
        else {
            // The dragged path is inserted with no second path argument, unlike wizard-created
            // pages, which also pass the full path.
            parent.insertPage(dragFile, null, constraint);
        }
    }

    public void undo() {
        if (dragFile != null)
            parent.removePage(dragFile);
        else { 
	        if (actionConfig != null) {
	            editor.deleteActionConfig(actionConfig);
	            parent.setFlushSourceUndoStack(flushUndo);
	            parent.refresh();
	        } else if (forwardConfig != null) {
	            editor.deleteGlobalForwardConfig(forwardConfig);
	            parent.setFlushSourceUndoStack(flushUndo);
	            parent.refresh();
	        } else if (pagePath != null) {
	            // Gives the same web-root-relative key that validatePage produced at insert time,
	            // so the page that was added is the one removed.
	            IPath relativePath = getRelativePagePath(pagePath);
	            parent.removePage(relativePath.toString());
	        }
        }
    }

    public void redo() {
        // Replays the drag insert without the constraint that execute passed.
        if (dragFile != null)
            parent.insertPage(dragFile);
        else { 
	        if (actionConfig != null) {
	            editor.addActionConfig(actionConfig);
	            parent.setFlushSourceUndoStack(true);
	        } else if (forwardConfig != null) {
	            editor.addGlobalForwardConfig(forwardConfig);
	            parent.setFlushSourceUndoStack(true);
	        } else if (pagePath != null) {
	            IPath relativePath = getRelativePagePath(pagePath);
	            // Reinserts the page under the same relative key, with the full path and
	            // constraint it had the first time.
	            parent.insertPage(relativePath.toString(), pagePath, constraint);
	        }
        }
    }

    // - Wizard -------------------------------------------------------------------
    /**
     * Create and run the wizard for this Activity.
     */
    private void doWizard() {
        // The runnable is handed to BusyIndicator.showWhile at the end, so the wizards run with a
        // busy cursor on the current display.
        Runnable r = new Runnable() {
            public void run() {
                NewEasyStrutsWizard wizard = null;
                int type = activity.getNodeType();
                int strutsVersion = parent.getStrutsConfigEditor().getStrutsProject().getStrutsVersion();

                // node type 4: action, 6: global forward
                if (strutsVersion == 2) {
                    // Type 4 or 6 gets a wizard for the project's Struts version: 2 selects the
                    // 1_2 wizards, 1 selects the 1_1 wizards, and any other value selects the 1_0
                    // wizards. All other types leave wizard null.
                    if (type == 4) {
                        wizard = new NewActionCreationWizard1_2();
                    } else if (type == 6) {
                        wizard = new NewForwardCreationWizard1_2(null, null,
                                true);
                    }
                } else if (strutsVersion == 1) {
                    if (type == 4) {
                        wizard = new NewActionCreationWizard1_1();
                    } else if (type == 6) {
                        wizard = new NewForwardCreationWizard1_1(null, null,
                                true);
                    }
                } else {
                    if (type == 4) {
                        wizard = new NewActionCreationWizard1_0();
                    } else if (type == 6) {
                        wizard = new NewForwardCreationWizard1_0(true);
                    }
                }
                // A null wizard means a page node. Types 1 to 3 launch page creation wizards; any
                // other type leaves pagePath null, so nothing is inserted. The return here skips
                // the dialog below.
                if (wizard == null) {
                    pagePath = null;
                    switch (type) {
                    case 1: // HTML page
                        pagePath = DesignerUtil
                                .launchNewHTMLCreationWizard(
                                        parent.getStrutsConfigEditor()
                                                .getProject(),
                                        parent.getModelManager());
                        break;
                    case 2: // JSP page
                        pagePath = DesignerUtil
                                .launchNewJSPCreationWizard(
                                        parent.getStrutsConfigEditor()
                                                .getProject(),
                                        parent.getModelManager());
                        break;
                    case 3: // XML page
                        pagePath = DesignerUtil
                                .launchNewXmlCreationWizard(
                                        parent.getStrutsConfigEditor()
                                                .getProject(),
                                        parent.getModelManager());
                        break;
                    }
                    if (pagePath != null) {
                        // validatePage returns null when the file is outside the project. pagePath
                        // is then cleared so undo and redo treat the command as having created
                        // nothing.
                        IPath validated = validatePage(pagePath);
                        if (validated != null) {
                            parent.insertPage(validated.toString(), 
                                    pagePath,
                                    constraint);
                        } else {
                            pagePath = null;
                        }
                    }
                    return;
                }
                // The wizard's result is cast by node type: type 6 yields a ForwardConfig and
                // every other wizard type yields an ActionConfig.
                final WizardDialog dlg = new WizardDialog(Display.getDefault()
                        .getActiveShell(), wizard);
                // Cancelling leaves both config fields null, so the later undo and redo do
                // nothing.
                if (dlg.open() == Dialog.OK) {
                    if (type == 6) {
                        forwardConfig = (ForwardConfig) wizard.getResult();
                        parent.updateActivity(
                                forwardConfig, constraint);
                    } else {
                        actionConfig = (ActionConfig) wizard.getResult();
                        parent.updateActivity(
                                actionConfig, constraint);
                    }
                    flushUndo = 
                            parent.setFlushSourceUndoStack(true);
                }
            }
        };
        BusyIndicator.showWhile(Display.getCurrent(), r);
    }

    
    /**
     * Strips the web root's segments and makes the remainder absolute. For example, with root
     * /proj/WebContent (2 segments), /proj/WebContent/pages/a.jsp becomes /pages/a.jsp. A path
     * outside the root is returned unchanged.
     */
    private IPath getRelativePagePath(IPath page) {
        final IProject proj = editor.getProject();
        final IPath root = J2EECore.getDefault().getWebProject(proj).getFullWebRootPath();
        IPath relativePath = page;
        if (root.isPrefixOf(relativePath)) {
            relativePath = relativePath.removeFirstSegments(root
                    .segmentCount());
            relativePath = relativePath.makeAbsolute();
        }
        return relativePath;
    }

    /**
     * Has three outcomes. A path under the web root becomes root-relative, as in
     * getRelativePagePath. A path inside the project but outside the web root triggers a warning
     * and is returned as a full path. A path outside the project triggers a warning and returns
     * null.
     */
    private IPath validatePage(IPath page) {
        final IProject proj = editor.getProject();
        final IPath root = J2EECore.getDefault().getWebProject(proj).getFullWebRootPath();
        if (!root.isPrefixOf(page)) {
            if (!proj.getFullPath().isPrefixOf(page)) {
                MessageDialog
                        .openWarning(
                                null,
                                Messages.ActivityCreationCommand_dialog_warning_title_path_warning,
                                Messages.ActivityCreationCommand_dialog_warning_resource_outside_project);
                return null;
            }
            MessageDialog
                    .openWarning(
                            null,
                            Messages.ActivityCreationCommand_dialog_warning_title_path_warning,
                            Messages.ActivityCreationCommand_dialog_warning_messsage_resource_outside_webroot);
            return page;
        }
        IPath relativePath = page;
        relativePath = relativePath.removeFirstSegments(root.segmentCount());
        relativePath = relativePath.makeAbsolute();
        return relativePath;
    }

}
