/*
 * Action that opens a creation wizard for one kind of Struts configuration element. The wizardType
 * fixed at construction picks the element kind, and the Struts version of the project behind the
 * active config editor picks which variant class of that wizard is built. runWithEvent resolves
 * both, creates the wizard and passes it to launchWizard, which shows it in a modal dialog under a
 * busy cursor. The static text constants give callers matching submenu labels and dialog titles
 * for each kind.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionAndFormCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewActionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewDatasourceCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewEasyStrutsWizard;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewExceptionCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewFormCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_0;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewForwardCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewMessageResourcesCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewMessageResourcesCreationWizard1_2;
import com.privavik.eclipse.struts.wizards.NewPlugInCreationWizard1_1;
import com.privavik.eclipse.struts.wizards.NewPlugInCreationWizard1_2;
import com.privavik.struts.easystruts.core.StrutsProject;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewSite;

/**
 * The launch point of the NewXXXCreationWizard. The wizardType property
 * determines which NewXXXCreationWizard to launch.
 */
public class BasicOpenWizardAction extends Action {
    /**
     * Wizard kinds accepted by the constructor; runWithEvent switches on these values, so a new
     * kind needs both a constant here and a case there.
     */
    public static final int DATASOURCE_WIZARD = 1;
    public static final int FORMBEAN_WIZARD = 2;
    public static final int EXCEPTION_WIZARD = 3;
    public static final int FORWARD_WIZARD = 4;
    public static final int ACTION_WIZARD = 5;
    public static final int MSGRESOURCE_WIZARD = 6;
    public static final int PLUGIN_WIZARD = 7;
    public static final int FORM_AND_ACTION_WIZARD = 8;

    /**
     * Localized submenu labels, one per wizard kind, read once when the class loads.
     */
    public static final String SUBMENU_DATASOURCE_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_datasource;
    public static final String SUBMENU_FORMBEAN_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_form;
    public static final String SUBMENU_EXCEPTION_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_exception;
    public static final String SUBMENU_FORWARD_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_forward;
    public static final String SUBMENU_ACTION_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_action;
    public static final String SUBMENU_MSGRESOURCE_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_message_resource;
    public static final String SUBMENU_PLUGIN_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_plugin;
    public static final String SUBMENU_FORM_AND_ACTION_WIZARD_TEXT = Messages.BasicOpenWizardAction_label_form_action_jsp;

    /**
     * Each dialog title passes the matching submenu label as argument 0 of the shared "new" title
     * pattern, so the titles differ only in the element name.
     */
    public static final String DATASOURCE_WIZARD_TEXT = MessageFormat.format(
            Messages.BasicOpenWizardAction_dialog_title_new,
            new Object[] { SUBMENU_DATASOURCE_WIZARD_TEXT });

    public static final String FORMBEAN_WIZARD_TEXT = MessageFormat.format(
            Messages.BasicOpenWizardAction_dialog_title_new,
            new Object[] { SUBMENU_FORMBEAN_WIZARD_TEXT });

    public static final String EXCEPTION_WIZARD_TEXT = MessageFormat.format(
            Messages.BasicOpenWizardAction_dialog_title_new,
            new Object[] { SUBMENU_EXCEPTION_WIZARD_TEXT });

    public static final String FORWARD_WIZARD_TEXT = MessageFormat.format(
            Messages.BasicOpenWizardAction_dialog_title_new,
            new Object[] { SUBMENU_FORWARD_WIZARD_TEXT });

    public static final String ACTION_WIZARD_TEXT = MessageFormat.format(
            Messages.BasicOpenWizardAction_dialog_title_new,
            new Object[] { SUBMENU_ACTION_WIZARD_TEXT });

    public static final String MSGRESOURCE_WIZARD_TEXT = MessageFormat.format(
            Messages.BasicOpenWizardAction_dialog_title_new,
            new Object[] { SUBMENU_MSGRESOURCE_WIZARD_TEXT });

    public static final String PLUGIN_WIZARD_TEXT = MessageFormat.format(
            Messages.BasicOpenWizardAction_dialog_title_new,
            new Object[] { SUBMENU_PLUGIN_WIZARD_TEXT });

    public static final String FORM_AND_ACTION_WIZARD_TEXT = MessageFormat.format(
            Messages.BasicOpenWizardAction_dialog_title_new,
            new Object[] { SUBMENU_FORM_AND_ACTION_WIZARD_TEXT });

    private IViewSite site;

    /**
     * Set by the constructor and read only by runWithEvent.
     */
    private int wizardType;

    private int strutsVersion;

    /**
     * Convenience constructor for an action without an image.
     */
    public BasicOpenWizardAction(String text, int wizardType) {
        this(text, wizardType, null);
    }

    public BasicOpenWizardAction(String text, int wizardType, ImageDescriptor image) {
        super(text, image);
        this.wizardType = wizardType;
    }

    /**
     * Runs the wizard selected by the wizardType property, in the variant
     * matching the Struts version of the active editor's project.
     */
    public void runWithEvent(Event event) {

        isLicenseValid(true);

        NewEasyStrutsWizard wizard = null;
        // Default when no active Struts config editor or no project is found: 1, which selects the
        // classes ending in 1_1.
        int strutsVersion = 1;

        // find out the version of Struts these wizards should work with
        StrutsConfigEditor editor = StrutsConfigEditor.getActiveStrutsConfigEditor();
        // Both null checks keep the default version when there is no active config editor or it
        // has no Struts project.
        if (editor != null) {
            StrutsProject project = editor.getStrutsProject();
            if (project != null) {
                strutsVersion = project.getStrutsVersion();
            }
        }

        // Version codes map to class suffixes: 2 gives 1_2, 1 gives 1_1, and any other value gives
        // 1_0 where such a class exists. Example: a project reporting version 2 with
        // FORMBEAN_WIZARD builds NewFormCreationWizard1_2, while no active editor with the same
        // kind builds NewFormCreationWizard1_1.
        switch (wizardType) {
            case DATASOURCE_WIZARD:
                if (strutsVersion == 2) {
                    wizard = new NewDatasourceCreationWizard1_2();
                } else if (strutsVersion == 1) {
                    wizard = new NewDatasourceCreationWizard1_1();
                } else {
                    wizard = new NewDatasourceCreationWizard1_0();
                }
                break;
            case FORMBEAN_WIZARD:
                if (strutsVersion == 2) {
                    wizard = new NewFormCreationWizard1_2();
                } else if (strutsVersion == 1) {
                    wizard = new NewFormCreationWizard1_1();
                } else {
                    wizard = new NewFormCreationWizard1_0();
                }
                break;
            case EXCEPTION_WIZARD:
                if (strutsVersion == 2) {
                    wizard = new NewExceptionCreationWizard1_2();
                } else if (strutsVersion == 1) {
                    wizard = new NewExceptionCreationWizard1_1();
                }
                break;
            // Forward wizards are built with false as their constructor argument in each version.
            case FORWARD_WIZARD:
                if (strutsVersion == 2) {
                    wizard = new NewForwardCreationWizard1_2(false);
                } else if (strutsVersion == 1) {
                    wizard = new NewForwardCreationWizard1_1(false);
                } else {
                    wizard = new NewForwardCreationWizard1_0(false);
                }
                break;
            case ACTION_WIZARD:
                if (strutsVersion == 2) {
                    wizard = new NewActionCreationWizard1_2();
                } else if (strutsVersion == 1) {
                    wizard = new NewActionCreationWizard1_1();
                } else {
                    wizard = new NewActionCreationWizard1_0();
                }
                break;
            case MSGRESOURCE_WIZARD:
                if (strutsVersion == 2) {
                    wizard = new NewMessageResourcesCreationWizard1_2();
                } else if (strutsVersion == 1) {
                    wizard = new NewMessageResourcesCreationWizard1_1();
                }
                break;
            case PLUGIN_WIZARD:
                if (strutsVersion == 2) {
                    wizard = new NewPlugInCreationWizard1_2();
                } else if (strutsVersion == 1) {
                    wizard = new NewPlugInCreationWizard1_1();
                }
                break;
            case FORM_AND_ACTION_WIZARD:
                if (strutsVersion == 2) {
                    wizard = new NewActionAndFormCreationWizard1_2();
                } else if (strutsVersion == 1) {
                    wizard = new NewActionAndFormCreationWizard1_1();
                } else {
                    wizard = new NewActionAndFormCreationWizard1_0();
                }
                break;
        }
        // The switch only chooses and constructs the wizard; showing it is left to launchWizard.
        launchWizard(wizard);
    }

    /**
     * Opens any IWizard, not only the ones runWithEvent builds, in a dialog parented to the shell
     * from Util.getActiveShell().
     */
    public void launchWizard(final IWizard wizard) {

        Runnable showWizard = new Runnable() {
            public void run() {
                // Dialogs block on open by default, so open() runs its own event loop and returns
                // only after the wizard is closed, which keeps showWhile busy for the whole wizard
                // session.
                WizardDialog wizardDialog = new WizardDialog(Util.getActiveShell(), wizard);
                wizardDialog.open();
            }
        };
        // Display.getCurrent() is the display of the calling thread, which has to be the UI
        // thread, since the dialog's widgets are also created on it.
        BusyIndicator.showWhile(Display.getCurrent(), showWizard);
    }

    final boolean isLicenseValid(boolean bShowDialog) {
        return vU.A__111164asdfae2342fa(bShowDialog);
    }

}
