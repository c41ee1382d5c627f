/*
 * Wizard that creates or edits a Struts form-bean declaration through a single
 * NewFormMultipageWizardPage. The no-arg constructor sets up create mode, while the three-argument
 * one also records the config and source range being edited, and setPages picks the page variant
 * from that mode. perform guards performCreate, which reads the page's choices and generates the
 * form class, stubs and optional JSP through a VelocityStrutsGenerator. It then adds or updates
 * the declaration in the struts-config editor and renames references in action elements when an
 * edited bean's name has changed.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.MessageDialog;

public class NewFormCreationWizard extends NewEasyStrutsWizard {
    public static boolean INPUT_ACTION_ENABLED = true;

    public NewFormCreationWizard() {
        setDefaultPageImageDescriptor(create(StrutsPlugin.FORMBEAN_WIZ_IMAGE));
        setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
        setWindowTitle(Messages.dialog_title_new_form);
    }

    /**
     * The offset and length go to setEditData and later into the ConfigHolder, so the editor knows
     * which source range the edited declaration occupies.
     */
    public NewFormCreationWizard(FormBeanConfig cfg, int srcOffset, int srcLength) {
        this();
        setEditData(cfg, srcOffset, srcLength);
        setWindowTitle(Messages.dialog_title_edit_form);
    }

    public boolean hasConfigurableVersion() {
        return true;
    }

    public void setPages() {
        if (isEditor()) {
            // In edit mode the page is seeded with the edited FormBeanConfig; otherwise a new,
            // empty page is built.
            formWizardPage = new NewFormMultipageWizardPage((FormBeanConfig) getConfig(FormBeanConfig.class));
        } else {
            formWizardPage = new NewFormMultipageWizardPage(false);
        }
        addPage(formWizardPage);
        formWizardPage.init(getSelection());
    }

    public boolean perform() {

        // When the call on vU returns false, nothing is generated and perform returns false.
        if (!vU.A__111164asdfae2342fa(true)) {
            return false;
        }
        return performCreate();
    }

    /**
     * Any exception is logged and turns into false; work done before it, such as files already
     * written, stays done.
     */
    protected boolean performCreate() {
        ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
        FormBeanConfig formBeanConfig = retriveFormBean((FormBeanConfig) getConfig(FormBeanConfig.class));
        strutsGenerator = new VelocityStrutsGenerator(new VelocityJdtWriter(getContainer()), new VelocityResourceWriter(getContainer()));
        try {
            // One entry for each of the four stub checkboxes: 0 when unchecked, otherwise the
            // generator's code for the stub's request kind.
            int[] mask = new int[4];
            mask[0] = formWizardPage.stubs.getSelectionButton(0).getSelection() ? VelocityStrutsGenerator.HTTP : 0;
            mask[1] = formWizardPage.stubs.getSelectionButton(1).getSelection() ? VelocityStrutsGenerator.HTTP : 0;
            mask[2] = formWizardPage.stubs.getSelectionButton(2).getSelection() ? VelocityStrutsGenerator.SERVLET : 0;
            mask[3] = formWizardPage.stubs.getSelectionButton(3).getSelection() ? VelocityStrutsGenerator.SERVLET : 0;
            String jspPath = null;
            // jspPath stays null unless the new-JSP option is selected.
            if (formWizardPage.newJspSelection.isSelected()) {
                jspPath = formWizardPage.newJspPath.getText();
                jspPath = emptyIsNull(jspPath, new StringBuffer(String.valueOf(projectPath)).append(getWebProject().getWebRootPath().makeAbsolute().toString()).toString(), null);
            }
            // A JSP path that points at an existing file is kept only if the user confirms the
            // overwrite; answering no sets it to null, so no JSP is written, while the form itself
            // is still generated.
            if (jspPath != null
                        && formWizardPage.moduleRef.webProject.getProject().getWorkspace().getRoot().getFile(new Path(jspPath)).exists()
                        && !MessageDialog.openQuestion(getShell(), Messages.NewActionAndFormCreationWizard_common_title_myeclipse_struts, MessageFormat.format(Messages.message_overwrite_file, new Object[] { jspPath }))) {
                jspPath = null;
            }
            // A form class is generated only when the first new-or-existing option is chosen and
            // the bean is not dynamic.
            boolean createForm = formWizardPage.newOrExistingType.isSelected(0) && !formWizardPage.isDynamicFormBeanSelected();
            strutsGenerator.createActionForm(formBeanConfig, mask, jspPath, null, createForm, false);
            setResult(formBeanConfig);
            StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(formWizardPage.moduleRef, true);
            // This runs after createActionForm, so the generator still sees the properties; for a
            // bean that is not dynamic they are then dropped from the declaration before it
            // reaches the editor.
            if (!formWizardPage.isDynamicFormBeanSelected()) {
                formBeanConfig.removeFormPropertyConfigs();
            }
            // Without an open editor the config is not updated, yet the method still reports
            // success.
            if (editor != null) {
                if (isEditor()) {
                    editor.updateConfig(new ConfigHolder(formBeanConfig, getSrcOffset(), getSrcLength()));
                    if (!formBeanConfig.getName().equals(formBeanConfig.getOriginalName())) {
                        updateActionFormNameRefs(editor, formBeanConfig.getOriginalName(), formBeanConfig.getName());
                    }
                } else {
                    editor.addFormBeanConfig(formBeanConfig);
                }
            }
        } catch (Exception ex) {
            StrutsPlugin.getDefault().log(ex);
            return false;
        }
        return true;
    }

    /**
     * Collects every action element under the config root and sets each name attribute equal to
     * originalName to newName. Actions with a missing or empty name are skipped. For example,
     * renaming "loginForm" to "userForm" changes name="loginForm" to "userForm" and leaves all
     * other actions untouched.
     */
    protected void updateActionFormNameRefs(StrutsConfigEditor editor, String originalName, String newName) {
        ArrayList actions = new ArrayList();
        StrutsModelUtils.findModelElements(editor.getStrutsRootElement(), StrutsModelElement.ACTION_TAG, actions);
        Collections.reverse(actions);
        StrutsModelElement nameAttr;
        String name;
        for (Iterator it = actions.iterator(); it.hasNext();) {
            StrutsModelElement action = (StrutsModelElement) it.next();
            nameAttr = action.getNameAttr();
            name = nameAttr != null ? nameAttr.getValue() : null;
            if (Util.isNullOrEmpty(name))
                continue;
            if (name.equals(originalName)) {
                nameAttr.getXMLNode().setNodeValue(newName);
            }
        }
    }

    /**
     * Form wizards are accepted for every Struts version code.
     */
    public boolean isWizardSupported(int version) {
        return true;
    }
}
