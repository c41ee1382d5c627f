/*
 * Variant of the message-resources wizard with the Struts version set to 2, reusing the page and
 * perform logic unchanged.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import org.easystruts.struts.config.MessageResourcesConfig;

/**
 * New/edit message resources dialog for Struts 1.2.
 * 
 */
public class NewMessageResourcesCreationWizard1_2 extends
		NewMessageResourcesCreationWizard1_1 {
	
	public NewMessageResourcesCreationWizard1_2() {
		// super(false) skips the parent's project lookup, and the version set there to 1 is
		// replaced by 2 here.
		super(false);
		setStrutsVersion(2);
	}
	
	/**
	 * Constructor
	 */
	public NewMessageResourcesCreationWizard1_2(MessageResourcesConfig msgConfig, int srcOffset, int srcLength){
		// Calls this class's no-argument constructor, so the edit path also skips the project
		// lookup.
		this();
		setEditData( msgConfig, srcOffset, srcLength );
		setWindowTitle(Messages.dialog_title_edit_message_resources);
	}
	
	public boolean isWizardSupported( int version )
    {
    	if( version == 2 )
    		return( true );
    	return( false );
    }
}
