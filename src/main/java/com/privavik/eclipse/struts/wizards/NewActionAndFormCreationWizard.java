/*
 * Creates a form bean and an action in one wizard. setPages adds the form page and then the action
 * page and makes both use one JSP-selection control. perform continues to performCreate only when
 * the vU call returns true; performCreate runs performCreateForm and then performCreateAction,
 * stopping with false as soon as either returns null. When both succeed, the action becomes the
 * wizard result and both configs are added to the module's config editor if one is returned.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import java.text.MessageFormat;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.MessageDialog;

public class NewActionAndFormCreationWizard extends NewEasyStrutsWizard {
	public NewActionAndFormCreationWizard() {
		super();
		setDefaultPageImageDescriptor(create(StrutsPlugin.ACTION_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.common_title_new);
	}
	
	public boolean hasConfigurableVersion() {
        return true;
    }
	
	/**
	 * Add pages to the wizard.
	 */
	public void setPages() {
		formWizardPage = new NewFormMultipageWizardPage(true);
		actionWizardPage = new NewActionMultipageWizardPage(true);
		addPage(formWizardPage);
		addPage(actionWizardPage);
		// The action page reuses the form page's JSP selection, so this must run after both pages
		// are built and before init reads their state.
		actionWizardPage.newJspSelection = formWizardPage.newJspSelection;

		formWizardPage.init(getSelection());
		actionWizardPage.init(getSelection());
	}
	
	/**
	 * @see NewWizard#perform
	 */
	public boolean perform() {
		if (!vU.A__111164asdfae2342fa(true))
			return false;
		return performCreate();
	}

	protected boolean performCreate() {
		FormBeanConfig formBean = performCreateForm();
		// A null form means generation failed and was already logged, so the action is never
		// created.
		if (formBean == null)
			return false;
		ActionConfig actionConfig = performCreateAction(formBean);
		if (actionConfig == null)
			return false;
		
		StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(formWizardPage.moduleRef, true);
		setResult(actionConfig);
		if (editor != null) {	        	
			StrutsConfigOutlinePage page = editor.getOutlinePage();
			try {
				// Forced redraw is switched on for the two additions and switched off in finally,
				// so an exception from either add still resets the outline.
				if (page != null)
					page.setShouldForceRedraw(true);
				editor.addFormBeanConfig(formBean);
				editor.addActionConfig(actionConfig);
			}
			finally {
				if (page != null)
					page.setShouldForceRedraw(false);				
			}
		}

		return true;
	}
	
	protected FormBeanConfig performCreateForm() {
		FormBeanConfig formBean = retriveFormBean((FormBeanConfig)getConfig(FormBeanConfig.class));
		
		// A fresh generator is made on every call and replaces the field, and performCreateAction
		// may replace it again.
		strutsGenerator = new VelocityStrutsGenerator(new VelocityJdtWriter(getContainer()), new VelocityResourceWriter(getContainer()));
		try {
			// Each checked stub button contributes a fixed code and an unchecked one gives 0.
			// Buttons 0 and 1 give HTTP, buttons 2 and 3 give SERVLET, passed in button order.
			int[] selection = new int[4];
			selection[0] = (formWizardPage.stubs.getSelectionButton(0).getSelection() ? VelocityStrutsGenerator.HTTP : 0);
			selection[1] = (formWizardPage.stubs.getSelectionButton(1).getSelection() ? VelocityStrutsGenerator.HTTP : 0);
			selection[2] = (formWizardPage.stubs.getSelectionButton(2).getSelection() ? VelocityStrutsGenerator.SERVLET : 0);
			selection[3] = (formWizardPage.stubs.getSelectionButton(3).getSelection() ? VelocityStrutsGenerator.SERVLET : 0);
			String actionFormJspOutput = null;
			if (formWizardPage.newJspSelection.isSelected())
				actionFormJspOutput = emptyIsNull(formWizardPage.newJspPath.getText(), projectPath + getWebProject().getWebRootPath().makeAbsolute().toString(), null);
			// An existing file at that workspace path triggers an overwrite question; answering no
			// sets the output to null, so createActionForm is called without a JSP output.
			if (actionFormJspOutput != null && formWizardPage.moduleRef.webProject.getProject().getWorkspace().getRoot().getFile(new Path(actionFormJspOutput)).exists()) {
				if (!MessageDialog.openQuestion(getShell(), Messages.NewActionAndFormCreationWizard_common_title_myeclipse_struts,
 						MessageFormat.format(Messages.message_overwrite_file, 
  							new String[] {actionFormJspOutput}))) {
					actionFormJspOutput = null;
				}
			}
			// A new form class is generated only when the first type option is chosen and the form
			// bean is not dynamic.
			boolean newType = (formWizardPage.newOrExistingType.isSelected(0) && !formWizardPage.isDynamicFormBeanSelected());
            strutsGenerator.createActionForm(formBean, selection, actionFormJspOutput, 
                    actionWizardPage.path.getText(), newType, false);
            if (!formWizardPage.isDynamicFormBeanSelected()) {
                // For non-dynamic beans the property entries are cleared from the config after
                // generation, so the bean added to the editor carries none.
                formBean.removeFormPropertyConfigs();
            }
		}
		catch(Exception ex) {
			// A generation error is logged and null is returned, so perform returns false.
			StrutsPlugin.getDefault().log(ex);
			formBean = null;
		}
		
		return formBean;
	}

	public ActionConfig performCreateAction(FormBeanConfig formBean) {
		
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
		
		ActionConfig actionConfig = retriveActionConfig(null);
		// The action is bound to the form by setting its name to the form bean's name.
		actionConfig.setName(formBean.getName());
		
		try {
			// Code is generated only for a new action; otherwise the config is returned with just
			// its name set.
			if (actionWizardPage.isNewAction()) {
			    strutsGenerator = new VelocityStrutsGenerator(new VelocityJdtWriter(getContainer()), new VelocityResourceWriter(getContainer()));
		        int[] selection = new int[2];
		        // Same scheme as the form step: button 0 gives HTTP, button 1 gives SERVLET, and
		        // an unchecked button gives 0.
		        selection[0] = (actionWizardPage.methods.getSelectionButton(0).getSelection() ? VelocityStrutsGenerator.HTTP : 0);
		        selection[1] = (actionWizardPage.methods.getSelectionButton(1).getSelection() ? VelocityStrutsGenerator.SERVLET : 0);
			    strutsGenerator.createAction(actionConfig, formBean, selection, 
		        		getStrutsVersion());
		    }
		}
		catch(Exception ex) {
			StrutsPlugin.getDefault().log(ex);
	        // As in the form step, a failure here returns null, which makes perform return false.
	        actionConfig = null;
		}
		return actionConfig;
	}
	
	public boolean isWizardSupported(int wizardId) {
		return true;
	}
}
