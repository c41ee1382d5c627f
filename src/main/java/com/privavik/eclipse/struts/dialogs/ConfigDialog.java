/*
 * Modal dialog that edits one Struts config entry through a ConfigDialogPage chosen by
 * newPageInstance for form properties, forwards, exceptions and set-properties. The static show
 * methods save the parent shell's title and image, open the dialog and collect the resulting
 * ConfigWriter objects. In multiple mode, each OK stores the entry and reopens a fresh dialog on a
 * new blank config of the same class until another return code ends the loop. The page and dialog
 * refer to each other, and getConfig yields a result only after the okPressed flag is set.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;

import java.util.ArrayList;
import java.util.List;

import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormPropertyConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ConfigDialog extends Dialog {

    /**
     * Registering with the page lets it reach this dialog, for example when show sets the dialog
     * shell's text through getDialog.
     */
    private ConfigDialog(Shell parentShell, ConfigDialogPage page, boolean multi) {
        super(parentShell);
        this.page = page;
        this.multi = multi;

        page.setDialog(this);
    }

    private ConfigDialogPage page;

    /**
     * Set by OK and by the multi-mode finish button; while false, getConfig throws
     * CancelPressedException.
     */
    private boolean okPressed = false;

    private boolean multi = false;

    private boolean useCloseButton = false;

    /**
     * Any return code other than Window.OK ends the loop in show, so a dialog closed with this
     * code adds nothing more.
     */
    public static final int FINISH = 5432;

    /**
     * Closes the dialog without updating the page.
     */
    protected void cancelPressed() {
        // The flag stays false here, so a later getConfig throws CancelPressedException.
        close();
    }

    protected Control createContents(Composite parent) {
        Control c = super.createContents(parent);
        // Buttons exist only after super.createContents, so the page can update their state only
        // at this point.
        page.updateButtons();
        return c;
    }

    protected Control createDialogArea(Composite parent) {
        page.createControl(parent);
        return page.getControl();
    }

    protected void okPressed() {
        okPressed = true;

        // The page's widget values are written to its config before super.okPressed closes the
        // dialog and disposes the widgets.
        page.update();

        super.okPressed();
    }

    public ConfigWriter getConfig() throws CancelPressedException {
        if (okPressed)
            return page.getConfig();

        throw new CancelPressedException();
    }

    public static List show(Shell parentShell, ConfigWriter config, boolean multiple,
            ListDialogField dlgField, boolean editMode) throws CancelPressedException {
        ConfigDialogPage dialogPage = newPageInstance(config, dlgField, editMode);
        return show(parentShell, dialogPage, multiple, dlgField);
    }

    public static List show(Shell parentShell, ConfigDialogPage dialogPage, boolean multiple,
            ListDialogField dlgField) throws CancelPressedException {

        // Saved so the finally block can restore the parent shell after every exit, including
        // exceptions.
        Image origImage = parentShell.getImage();
        String origText = parentShell.getText();
        if (dialogPage.getDialog() != null) {
            dialogPage.getDialog().getShell().setText(dialogPage.getTitle());
        }
        ConfigWriter config = dialogPage.getConfig();
        // Selects the Close label for the four entry types newPageInstance handles.
        boolean multiplePage = ((config instanceof FormPropertyConfig)
                || (config instanceof ForwardConfig) || (config instanceof ExceptionConfig) || (config instanceof SetPropertyConfig));

        List ret = new ArrayList();
        try {
            ConfigDialog dialog = new ConfigDialog(parentShell, dialogPage, multiple);
            dialog.setUseCloseButton(multiplePage);
            if (multiple) {
                // setDefaultImage is a static JFace default, so it is set before each open and
                // stays in effect for windows opened later.
                Window.setDefaultImage(dialogPage.getImage());
                int result = dialog.open();
                while (result == Window.OK) {
                    if (dlgField != null) {
                        // With a list field, each confirmed entry goes straight into the field and
                        // ret stays empty; without one, entries collect in ret.
                        dlgField.addElement(dialog.getConfig());
                        dlgField.refresh();
                    } else
                    ret.add(dialog.getConfig());
                    try {
                        // The blank config is created through its class's no-argument constructor,
                        // and editMode is false. A reflection failure restores the shell and is
                        // rethrown as a RuntimeException that carries only the message.
                        dialogPage = newPageInstance((ConfigWriter) config.getClass()
                                .newInstance(), dlgField, false);
                    } catch (Exception e) {
                        parentShell.setText(origText);
                        parentShell.setImage(origImage);
                        throw new RuntimeException(e.getMessage());
                    }
                    // Each round uses a new dialog on the new page; config still refers to the
                    // original entry and serves only for its class.
                    dialog = new ConfigDialog(parentShell, dialogPage, multiple);
                    dialog
                            .setUseCloseButton((config instanceof FormPropertyConfig)
                                    || (config instanceof ForwardConfig)
                                    || (config instanceof ExceptionConfig)
                                    || (config instanceof SetPropertyConfig));
                    Window.setDefaultImage(dialogPage.getImage());
                    result = dialog.open();
                }
            } else {
                Window.setDefaultImage(dialogPage.getImage());
                int result = dialog.open();
                // Single mode yields at most one entry, and none when the dialog does not return
                // OK.
                if (result == Window.OK) {
                    ret.add(dialog.getConfig());
                }

            }
        } catch (RuntimeException e) {
            throw e;
        } catch (CancelPressedException e) {
            throw e;
        } finally {
            // The title and image are restored only when the shell had them before.
            if (origText != null)
                parentShell.setText(origText);
            if (origImage != null)
                parentShell.setImage(origImage);
        }
        return ret;
    }

    public static ConfigDialogPage newPageInstance(ConfigWriter config, ListDialogField dlgField,
            boolean editMode) {
        ConfigDialogPage page = null;
        if (config instanceof FormPropertyConfig) {
            page = new FormPropertyDialogPage((FormPropertyConfig) config, dlgField, editMode);
        } else if (config instanceof ForwardConfig) {
            page = new ForwardDialogPage((ForwardConfig) config, dlgField, editMode);
        } else if (config instanceof ExceptionConfig) {
            page = new ExceptionDialogPage((ExceptionConfig) config, dlgField, editMode);
        } else if (config instanceof SetPropertyConfig) {
            page = new SetPropertyDialogPage((SetPropertyConfig) config, dlgField, editMode);
        } else {
            throw new IllegalArgumentException("No dialog page for " + config.getClass() + "."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return page;
    }

    protected void createButtonsForButtonBar(Composite parent) {

        // The default button, labelled Add, routes to okPressed.
        createButton(parent, IDialogConstants.OK_ID, Messages.StrutsPlugin_common_button_add,
                true);
        Button cancelButton = null;
        // In multi mode, the second button carries the Cancel label with FINISH_ID. Selecting it
        // captures the page's values, but because show's loop stops on FINISH, that last entry is
        // never added.
        if (multi) {
            cancelButton = createButton(parent, IDialogConstants.FINISH_ID,
                    IDialogConstants.CANCEL_LABEL, false);
            cancelButton.addSelectionListener(new SelectionListener() {

                public void widgetSelected(SelectionEvent e) {
                    setReturnCode(FINISH);
                    ConfigDialog.this.okPressed = true;
                    page.update();
                    ConfigDialog.this.close();
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                    setReturnCode(FINISH);
                    ConfigDialog.this.okPressed = true;
                    ConfigDialog.this.page.update();
                    ConfigDialog.this.close();
                }
            });
        }
        // Single mode uses a standard cancel button, which routes to cancelPressed.
        if (!multi)
            cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
                    IDialogConstants.CANCEL_LABEL, false);
        // For the four multi-entry types, show sets this flag so the second button reads Close.
        if (useCloseButton())
            cancelButton.setText(Messages.StrutsPlugin_common_button_close);

    }

    /**
     * In multi mode, no button has CANCEL_ID, so this returns null there.
     */
    public Button getCancelButton() {
        return super.getButton(IDialogConstants.CANCEL_ID);
    }

    public Button getOKButton() {
        return super.getButton(IDialogConstants.OK_ID);
    }

    public boolean useCloseButton() {
        return useCloseButton;
    }

    public void setUseCloseButton(boolean useCloseButton) {
        this.useCloseButton = useCloseButton;
    }
}
