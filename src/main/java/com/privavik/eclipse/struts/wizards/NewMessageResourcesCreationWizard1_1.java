/*
 * Wizard that creates or edits a message-resources declaration in a Struts config, with the Struts
 * version set to 1. Edit mode is chosen by the three-argument constructor, which stores the
 * existing config and its source offset and length. setPages builds a single
 * NewMessageResourcesWizardPage, prefilled from that config in edit mode. perform reads the page
 * back into a MessageResourcesConfig, records it as the result, and hands it to the Struts config
 * editor of the chosen module. That editor either replaces the edited source range or appends the
 * entry, and in the append case a resource file named by the parameter is created.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

/**
 * New/edit message resources dialog.
 * 
 */
public class NewMessageResourcesCreationWizard1_1 extends NewEasyStrutsWizard {
	
	public NewMessageResourcesCreationWizard1_1() {
		this(true);
	}

	/**
	 * needsProject false skips initWebProject; NewMessageResourcesCreationWizard1_2 passes false
	 * and then sets its own version.
	 */
	public NewMessageResourcesCreationWizard1_1(boolean needsProject){
		super();
		setStrutsVersion(1);
		if(needsProject)
			initWebProject();
		
        setDefaultPageImageDescriptor(create(StrutsPlugin.MSGRESOURCES_WIZ_IMAGE));
        setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
        setWindowTitle(Messages.dialog_title_new_message_resources);
	}

	/**
	 * Constructor
	 */
	public NewMessageResourcesCreationWizard1_1(MessageResourcesConfig msgConfig, int srcOffset, int srcLength){
		// this() runs the project lookup first, so edit mode has a web project just as create mode
		// does.
		this();
		setEditData( msgConfig, srcOffset, srcLength );
		setWindowTitle(Messages.dialog_title_edit_message_resources);
	}

	/**
	 * The base class fills the shared attributes, and only the class name is added here, taken
	 * from the page's type field and passed through emptyIsNull.
	 */
	protected MessageResourcesConfig retriveMessageResources(MessageResourcesConfig msgRes){
		MessageResourcesConfig result = super.retriveMessageResources( msgRes );
		result.setClassName( emptyIsNull( messageResourcesWizardPage.type.getText() ) );
		return(result);
	}
	
    public void setPages(){
    	if( isEditor() ){
    		 // Handing the existing config to the page makes the page's isEditor true, so its
    		 // fields are prefilled when the controls are built.
    		 messageResourcesWizardPage = new NewMessageResourcesWizardPage((MessageResourcesConfig)getConfig( MessageResourcesConfig.class ) );
    	}else{
    		 messageResourcesWizardPage = new NewMessageResourcesWizardPage();
    	}
    	addPage(messageResourcesWizardPage);
    	messageResourcesWizardPage.init(getSelection());
    }

    public boolean perform()
    {
    	vU.A__111164asdfae2342fa( true );
    	ProjectEclipseUtils.setSelectedProject(getWebProject().getProject());    	

    	// In edit mode getConfig supplies the config being edited, so retriveMessageResources
    	// starts from its current values before the page's edits are applied.
    	MessageResourcesConfig msgResourceItem = retriveMessageResources( (MessageResourcesConfig)getConfig( MessageResourcesConfig.class ) );

    	// The result is recorded before the editor update, so it is set even when the try block
    	// below fails.
    	setResult( msgResourceItem );
    	                        
        try{
	        // open/create Struts Editor
	    	StrutsPlugin plugin = StrutsPlugin.getDefault();
	    	StrutsConfigEditor ed = plugin.
	    			getStrutsConfigEditor(messageResourcesWizardPage.moduleRef, true);
	         
	        // When no editor is returned nothing is written, yet perform still returns true.
	        if(ed!=null){
	        	// Edit mode rewrites only the original source range, located by the stored offset
	        	// and length; create mode appends a new entry instead.
	        	if( isEditor() )
	        		ed.updateConfig( new ConfigHolder(msgResourceItem, getSrcOffset(), getSrcLength()) );
	        	else{
	        		ed.addMessageResourcesConfig(msgResourceItem);
			         // create struts messageResourcesConfig resources
	    			StrutsProject sp = getStrutsProject(false);
	    			// The parameter value doubles as the resource file name, e.g. a parameter of
	    			// ApplicationResources is passed as is to createResources.
	    			String fileName = msgResourceItem.getParameter();
	    			createResources(sp, fileName);
	        	}
	        }
        }catch(Exception ex){
        	// Failures are logged and perform returns false, so the wizard stays open.
        	StrutsPlugin.getDefault().log(ex);
        	return(false);
        }
        
        return(true);
    }

    public boolean isWizardSupported( int version )
    {
    	// Only version 1 is accepted; the 1_2 subclass accepts only 2.
    	if( version == 1 )
    		return( true );
    	return( false );
    }
    
    public boolean hasConfigurableVersion() {
    	return true;
    }
    
}
