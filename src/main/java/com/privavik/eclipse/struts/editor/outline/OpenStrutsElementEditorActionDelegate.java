/*
 * Turns the element selected in the Struts config outline into an editing wizard for it.
 * validateRunnable finds the active config editor and, through createConfig, asks the plugin for a
 * ConfigHolder that wraps the selected element's config and its source offset and length; the
 * holder is kept in a field. createWizard then reads that stored holder, picks a wizard class from
 * the config's class and the Struts version code, and passes it the config and source range.
 * createWizard therefore depends on a createConfig call having run for the current selection;
 * without one the holder is null and no wizard is made.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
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

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenStrutsElementEditorActionDelegate extends BasicOpenWizardActionDelegate {
	
	/**
	 * Set by each validateRunnable call to the active config editor, and may be null.
	 */
	private StrutsConfigEditor editor;
	private StrutsProject project;
	/**
	 * Holder from the latest createConfig() call, read by createWizard, so it reflects the
	 * selection as it was when createConfig ran.
	 */
	private ConfigHolder configHolder;
	
	public OpenStrutsElementEditorActionDelegate() {
	}
	
	/**
	 * Returns false when no editor is active, or when the plugin returns no holder or an empty
	 * one. Past the editor check the field is always overwritten, even with null, so a stale
	 * holder is never reused after a failed lookup.
	 */
	public boolean createConfig() {
		boolean hasConfig = false;
		StrutsConfigEditor activeEditor = (StrutsConfigEditor)StrutsPlugin.getActiveEditor();
		
		if (activeEditor == null)
			return hasConfig;
		
		activeEditor.getStrutsProject();
		activeEditor.getOutlinePage().getSelection();
		
		this.configHolder = createConfig(getSelectedStrutsModelElement());
		
		if (configHolder != null && configHolder.hasConfig())
			hasConfig = true;
		
		return hasConfig;
	}
	
	/**
	 * Separate from the field so the forward branch of createWizard can look up a parent element
	 * without replacing the selected element's holder.
	 */
	protected ConfigHolder createConfig(StrutsModelElement strutsModelElement) {
		
		return StrutsPlugin.getDefault().createConfig(strutsModelElement);
	}

	/**
	 * True only when an active config editor exists, it has a Struts project, and createConfig
	 * finds a config; createConfig runs only once the first two checks pass, so only then is the
	 * holder field refreshed.
	 */
	public boolean validateRunnable(IAction action) {
		boolean validated = false;
			
			editor = StrutsConfigEditor.getActiveStrutsConfigEditor();
			
			if (editor != null && (editor instanceof StrutsConfigEditor)) {
				if (editor.getStrutsProject() != null)
					if (createConfig() == true)
						validated = true;
			}
		
		return validated;
	}

	/**
	 * Returns null when there is no stored holder, when it holds no config, or when the config is
	 * none of the listed classes; every branch passes the holder's source offset and length to the
	 * wizard.
	 */
	protected NewEasyStrutsWizard createWizard() {
		NewEasyStrutsWizard wizard = null;
			
			if (configHolder != null && configHolder.hasConfig()) {
				Object value = configHolder.getConfig();
				if (value instanceof DataSourceConfig) {
					DataSourceConfig config = (DataSourceConfig)value;
					// Version codes 0, 1 and 2 each have a wizard here; any other code leaves
					// wizard null, and the same mapping holds for forms, forwards and actions.
					if (getStrutsVersion() == 0)
						wizard = new NewDatasourceCreationWizard1_0(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else if (getStrutsVersion() == 1)
						wizard = new NewDatasourceCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else if (getStrutsVersion() == 2)
						wizard = new NewDatasourceCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());				
				}
				else if (value instanceof FormBeanConfig) {
					FormBeanConfig config = (FormBeanConfig)value;
					if (getStrutsVersion() == 0)
						wizard = new NewFormCreationWizard1_0(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else if (getStrutsVersion() == 1)
						wizard = new NewFormCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else if (getStrutsVersion() == 2)
						wizard = new NewFormCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
				}
				else if (value instanceof ExceptionConfig) {
					ExceptionConfig config = (ExceptionConfig)value;
					// Exceptions have only two wizards: code 1 picks 1_1, and every other code, 0
					// included, picks 1_2.
					if (getStrutsVersion() == 1)
						wizard = new NewExceptionCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else 
						wizard = new NewExceptionCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());				
				}
				else if (value instanceof ForwardConfig) {
					ForwardConfig config = (ForwardConfig)value;
					// For a forward whose parent element is an action, the parent's config is
					// looked up. If it is an ActionConfig, it is set as the forward's parent
					// before the wizard is built.
					if (getSelectedStrutsModelElement().getParent().getType() == StrutsModelElement.ACTION_TAG) {
						// Going through createConfig(StrutsModelElement) leaves configHolder
						// holding the forward's own config and source range, which the wizards
						// below use.
						ConfigHolder parentConfigHolder = createConfig(getSelectedStrutsModelElement().getParent());
						if (parentConfigHolder != null && parentConfigHolder.hasConfig() && parentConfigHolder.getConfig() instanceof ActionConfig) 
							config.setParent((ActionConfig) parentConfigHolder.getConfig());
					}
					if (getStrutsVersion() == 0)
						wizard = new NewForwardCreationWizard1_0(config, configHolder.getSrcOffset(), configHolder.getSrcLength(), false);
					else if (getStrutsVersion() == 1)
						wizard = new NewForwardCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength(), false);
					else if (getStrutsVersion() == 2)
						wizard = new NewForwardCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength(), false);
				}
				else if (value instanceof ActionConfig) {
					ActionConfig config = (ActionConfig)value;
					if (getStrutsVersion() == 0)
						wizard = new NewActionCreationWizard1_0(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else if (getStrutsVersion() == 1)
						wizard = new NewActionCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else if (getStrutsVersion() == 2)
						wizard = new NewActionCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
				}				
				else if (value instanceof MessageResourcesConfig) {
					MessageResourcesConfig config = (MessageResourcesConfig)value;
					// As with exceptions, code 1 picks 1_1 and all other codes pick 1_2; plug-ins
					// follow the same rule.
					if (getStrutsVersion() == 1) 
						wizard = new NewMessageResourcesCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else
						wizard = new NewMessageResourcesCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());					
				}
				else if (value instanceof PlugInConfig) {
					PlugInConfig config = (PlugInConfig)value;
					if (getStrutsVersion() == 1)
						wizard = new NewPlugInCreationWizard1_1(config, configHolder.getSrcOffset(), configHolder.getSrcLength());
					else
						wizard = new NewPlugInCreationWizard1_2(config, configHolder.getSrcOffset(), configHolder.getSrcLength());					
				}
				
				// wizard can still be null here, for a config class with no branch or a version
				// code with no match.
				return wizard;
			}
		
		return null;
	}
	
	/**
	 * Returns the first element of the inherited selection when the selection is structured and
	 * that element is a StrutsModelElement, and null otherwise; from a multi-selection only the
	 * first item counts.
	 */
	public StrutsModelElement getSelectedStrutsModelElement() {
		StrutsModelElement selected = null;
		
		ISelection selection = getSelection();
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof StrutsModelElement)
				selected = (StrutsModelElement)element;
		}
		
		return selected;
	}
}
