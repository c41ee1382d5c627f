/*
 * Creates a new action mapping or edits an existing one. The no-argument constructor sets up a
 * new-action wizard; the edit constructor chains to it, records the edited config and its source
 * offset and length, and replaces the title. setPages builds the action page from the edited
 * config in edit mode. perform builds the action from the page, builds a stub form bean when the
 * action names one, generates Java code only for a new typed action, and then either updates the
 * edited source range or adds the action in the module's config editor.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.FormBeanConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewActionCreationWizard extends NewEasyStrutsWizard {
	public NewActionCreationWizard(ActionConfig action, int srcOffset, int srcLength) {
		this();
		// Runs after this(), so the edit data and title override the defaults set for a new
		// action.
		setEditData(action, srcOffset, srcLength);
		setWindowTitle(Messages.title_edit_action);
	}

	public NewActionCreationWizard() {
		super();
		setDefaultPageImageDescriptor(create(StrutsPlugin.ACTION_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.title_new_action);
	}
	
	public boolean hasConfigurableVersion() {
        return true;
    }
	
	/**
	 * Add pages to the wizard.
	 */
	public void setPages() {
		if (isEditor()) {
			actionWizardPage = new NewActionMultipageWizardPage((ActionConfig)getConfig(ActionConfig.class));
		}
		else
			actionWizardPage = new NewActionMultipageWizardPage(false);
		
		addPage(actionWizardPage);
		actionWizardPage.init(getSelection());
	}

	/**
	 * @see NewWizard#perform
	 */
	public boolean perform() {
		ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());
		
		ActionConfig action = retriveActionConfig((ActionConfig)getConfig(ActionConfig.class));
		
		FormBeanConfig formBean = null;
		// A form bean is built only when the action has a non-empty name; otherwise null is passed
		// to the generator.
		if(!Util.isNullOrEmpty(action.getName())) {
	        StrutsModelElement element = StrutsModelUtils.findFormBean(StrutsPlugin.getActiveStrutsModel(), action.getName());
	        formBean = new FormBeanConfig();
	        formBean.setName(action.getName());
	        // The type comes from the active Struts model; e.g. a name not found there gets the
	        // localized "unknown" text as its type.
	        formBean.setType(element != null ? element.getTypeAttr().getValue(false, false) : Messages.NewActionCreationWizard_text_unknown);
        }
		
		try{

	    	// Code is generated only when the first option is chosen in both the typed-action and
	    	// new-or-existing groups, and hasVariableSubstitution returns false for the type text.
	    	if (actionWizardPage.actionTyped.isSelected(0) &&
	    	        actionWizardPage.newOrExistingType.isSelected(0) &&
	    	        !actionWizardPage.hasVariableSubstitution(actionWizardPage.type.getText())) {
		        strutsGenerator = new VelocityStrutsGenerator(new VelocityJdtWriter(getContainer()), new VelocityResourceWriter(getContainer()));
		        int[] selection = new int[2];
		        selection[0] = (actionWizardPage.methods.getSelectionButton(0).getSelection() ? VelocityStrutsGenerator.HTTP : 0);
		        selection[1] = (actionWizardPage.methods.getSelectionButton(1).getSelection() ? VelocityStrutsGenerator.SERVLET : 0);
		        strutsGenerator.createAction(action, formBean, selection, 
		        		getStrutsVersion());
		    }
			
		    StrutsConfigEditor editor = StrutsPlugin.getDefault().getStrutsConfigEditor(actionWizardPage.moduleRef, true);
			// The result is set before the editor is changed, so it is set even when no editor is
			// returned.
			setResult(action);
			if (editor != null) {
				StrutsConfigOutlinePage page = editor.getOutlinePage();
				try {
					if (page != null)
						page.setShouldForceRedraw(true);
					// In edit mode the editor replaces the original source range given by the
					// stored offset and length; otherwise the action is appended.
					if (isEditor())
						editor.updateConfig(new ConfigHolder(action, getSrcOffset(), getSrcLength()));
					else
						editor.addActionConfig(action);
				}
				finally {
					if (page != null)
						page.setShouldForceRedraw(false);				
				}
			}
		}
		catch(Exception ex) {
			// Errors are logged and perform returns false, so the wizard stays open.
			StrutsPlugin.getDefault().log(ex);
			return false;
		}

		return true;
	}

	public boolean isWizardSupported(int wizardId) {
		return true;
	}
}
