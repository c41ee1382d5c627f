/*
 * Wizard page that collects a message-resources declaration through four fields: parameter, key,
 * class name (type) and a checkbox for returning null on undefined keys. createControl lays them
 * out in a four-column grid under the inherited module selector, and in edit mode prefills them
 * from the stored config. Every field change reaches typePageDialogFieldChanged through the shared
 * adapter, which recomputes one status per field. doStatusUpdate then hands all the statuses to
 * updateStatus. The wizard reads the field contents back directly, for example the type text and
 * the module reference.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;

import java.text.MessageFormat;

import org.easystruts.struts.config.MessageResourcesConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonStatusDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * <code>NewMessageResourcesWizardPage</code>
 *
 */
public class NewMessageResourcesWizardPage extends NewEasyStrutsWizardPage
{
    /**
     * Serves both as the page name and as the prefix of every tooltip key set in createControl.
     */
    protected static String PAGE_NAME = "message-resources"; //$NON-NLS-1$

    /**
     * Non-null means edit mode; isEditor tests exactly this.
     */
    protected MessageResourcesConfig msgResourcesConfig;

    protected StringButtonStatusDialogField key; 		// Dialog field: 'key'
    protected StringDialogField parameter; 	            // Dialog field: 'parameter'
    protected StringButtonStatusDialogField type;  		// Dialog field: 'type'
	protected SelectionButtonDialogFieldGroup att; 		// Dialog field: 'null'
	
	/**
	 * Latest validation result per field; all start as new StatusInfo objects, so the first update
	 * combines fresh statuses for fields not yet touched.
	 */
	protected IStatus typeStatus;
	protected IStatus keyStatus;
    protected IStatus parameterStatus;

    /**
     * this() runs first so that all fields exist before the config is stored.
     */
    public NewMessageResourcesWizardPage( MessageResourcesConfig config ){
    	this();
        this.msgResourcesConfig = config;
    }
	
    /**
     * Constructor for NewMessageResourcesWizardPage.
     */
    public NewMessageResourcesWizardPage() 
    {
        super(PAGE_NAME);

        this.key = new StringButtonStatusDialogField(adapter);
        this.key.setDialogFieldListener(adapter);
        key.setLabelText(Messages.label_key);
        key.setStatusWidthHint(Messages.label_message_resource_default);
        key.setButtonLabel(Messages.common_button_browse);

        this.parameter = new StringDialogField();
        this.parameter.setDialogFieldListener(adapter);
        parameter.setLabelText(Messages.common_label_parameter);

        this.type = new StringButtonStatusDialogField(adapter);
        this.type.setDialogFieldListener(adapter);
        type.setLabelText(Messages.label_classname);
        type.setStatusWidthHint(Messages.label_message_resource_default);
        type.setButtonLabel(Messages.common_button_browse);

		// A checkbox group with one button in one column; index 0 is the only button read or set
		// elsewhere.
		this.att = new SelectionButtonDialogFieldGroup(SWT.CHECK,
				new String[] { Messages.check_return_null_undefined_keys }, 1);
		this.att.setDialogFieldListener(adapter);
		att.setLabelText(""); //$NON-NLS-1$

        projectModuleNameStatus = new StatusInfo();
        parameterStatus = new StatusInfo();        
        keyStatus = new StatusInfo();
        typeStatus = new StatusInfo();
    }
    
    /**
     * projectModuleNameStatus is inherited and included, so a module error blocks the page just
     * like a field error.
     */
    private void doStatusUpdate() {
		// status of all used components
        IStatus[] states= new IStatus[] {
                projectModuleNameStatus,
                keyStatus,
                parameterStatus,
                typeStatus
        };
	    // the most severe status will be displayed and the OK button enabled/disabled.
		updateStatus(states);
    }
    
    protected void initFromMessageResourcesConfig(MessageResourcesConfig msgRes)
    {
        // Only non-empty values are copied, so a missing key, parameter or class name leaves that
        // field blank; setTextWithoutUpdate keeps the listener from revalidating during prefill.
        if( !Util.isNullOrEmpty( msgRes.getKey() ) )
            key.setTextWithoutUpdate(msgRes.getKey());
        if( !Util.isNullOrEmpty( msgRes.getParameter() ) )
            parameter.setTextWithoutUpdate(msgRes.getParameter());
        if( !Util.isNullOrEmpty( msgRes.getClassName() ) )
            type.setTextWithoutUpdate(msgRes.getClassName());
        // The checkbox is always set from the config, with no empty check, unlike the text fields.
        att.setSelection(0, msgRes.getNull());
    }

    /**
     * Creates the controls for the parameter field. Expects a <code>GridLayout</code>
     * with at least 4 columns.
     *
     * @param composite the parent composite
     * @param columns number of columns to span
     */
    protected void createParameterControls( Composite composite, int columns )
    {            
        // With 4 columns the field spans 3 and the empty space fills the 4th, because the
        // parameter field has no button.
        parameter.doFillIntoGrid(composite, columns-1);
        LayoutUtil.setWidthHint(parameter.getTextControl(null), getMaxFieldWidth(30));
        LayoutUtil.setHorizontalGrabbing(parameter.getTextControl(null));

        DialogField.createEmptySpace(composite);
    }

    /**
     * Creates the controls for the 'null' field. The field always spans 2 columns.
     *
     * @param composite the parent composite
     * @param columns number of columns of the layout
     */
	protected void createAttControls(Composite composite, int columns) {
		// The columns argument is ignored; the checkbox takes 2 cells.
		att.doFillIntoGrid(composite, 2);
	}
	
    /**
     * Creates the controls for the key field. Expects a <code>GridLayout</code>
     * with at least 4 columns.
     *
     * @param composite the parent composite
     * @param columns number of columns to span
     */
    protected void createKeyControls( Composite composite, int columns )
    {            
        key.doFillIntoGrid(composite, columns);
        // The width hint is now given as the character length of the default label, replacing the
        // string hint set in the constructor.
        key.setStatusWidthHint(Messages.label_message_resource_default.length());
        LayoutUtil.setWidthHint(key.getTextControl(null), getMaxFieldWidth(30));
        LayoutUtil.setHorizontalGrabbing(key.getTextControl(null));
        // The key's browse button stays in the grid but is hidden, so the key row lines up with
        // the type row.
        key.getChangeControl(null).setVisible(false);
        // The default label shows in the status area until the user types a key.
        key.setStatus(Messages.label_message_resource_default);
    }

    /**
     * Creates the controls for the type field. Expects a <code>GridLayout</code>
     * with at least 4 columns.
     *
     * @param composite the parent composite
     * @param columns number of columns to span
     */
    protected void createTypeControls( Composite composite, int columns )
    {            
        type.doFillIntoGrid(composite, columns);
        type.setStatusWidthHint(Messages.label_message_resource_default.length());
        LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth(30));
        LayoutUtil.setHorizontalGrabbing(type.getTextControl(null));
        type.setStatus(Messages.label_message_resource_default);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @SuppressWarnings("deprecation")
	public void createControl( Composite parent )
    {
        {
            // The version number becomes the {0} argument of the title, e.g. version 2 yields "2".
            String v = Integer.toString(getStrutsVersion());
            setTitle(MessageFormat.format(Messages.NewMessageResourcesWizardPage_dialog_title_struts_message_resource_declration,
            		new Object[] { v }));       
            // The description takes the edit or create word as {0} and the version as {1}.
            setDescription(MessageFormat.format(Messages.NewMessageResourcesWizardPage_dialog_description_create_edit_message_resource, 
            	new Object[] { ( isEditor()? 
            			Messages.NewActionMultipageWizardPage_common_text_edit :
            				Messages.NewActionMultipageWizardPage_common_text_create), v }));
        }
        // Dialog units are set up before any control is created, since the field widths below are
        // computed from them.
        initializeDialogUnits( parent );

        Composite composite = new Composite(parent, SWT.NONE);
        int nColumns = 4; // number of columns in the table
        
        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        composite.setLayout(layout);
                    
        // pick and choose the page controls to create
        createProjectModuleNameControls( composite, nColumns );
        createSeparator( composite, nColumns );

        createParameterControls( composite, nColumns );            

        createKeyControls( composite, nColumns);
        createTypeControls( composite, nColumns );
        createAttControls(composite, nColumns);

        setControl(composite);

        // Prefill runs only after the text widgets exist, because setTextWithoutUpdate writes into
        // them.
        if(isEditor())
        	initFromMessageResourcesConfig(getMessageResourcesConfig());

        parameter.setFocus();
        // The page starts incomplete, even in edit mode, until a later status update changes that.
        setPageComplete(false);

        // Tooltip keys combine PAGE_NAME with each field id, e.g. message-resources and key.
        toolTip(PAGE_NAME, key, "key");         //$NON-NLS-1$
        toolTip(PAGE_NAME, parameter, "parameter"); //$NON-NLS-1$
        toolTip(PAGE_NAME, type, "type");         //$NON-NLS-1$
        toolTip(PAGE_NAME, att.getSelectionButton(0), "null");  //$NON-NLS-1$
        
    	// The page reuses the help context id of JDT's new-class wizard page.
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$
    }
    
    public boolean isEditor(){
    	if( getMessageResourcesConfig() != null )
    		return( true );
    	else
    		return( false );
    }
    
    public MessageResourcesConfig getMessageResourcesConfig(){
    	return( msgResourcesConfig );
    }

    /**
     * The selection is ignored.
     */
    public void init( IStructuredSelection selection )
    {
    }
        
    // ---- Type page content handling ----------------------------
		
    @Override
    protected void typePageDialogFieldChanged( DialogField field )
    {
    	// update the module and check resource path
    	projectModuleNameStatus = projectModuleNameChanged();
    	// update required status (class name)
    	typeStatus = typeNameChanged( type, false );
        // An empty class name is allowed: its error is dropped with a fresh StatusInfo and the
        // default label is shown; any text clears the label and keeps the typeNameChanged result.
        if( "".equals( type.getText() ) ){ //$NON-NLS-1$
            type.setStatus( Messages.label_message_resource_default ); 
            typeStatus = new StatusInfo();
        }else
        	type.setStatus( "" ); //$NON-NLS-1$

        // Same rule as for the type: an empty key is optional and shows the default label.
        keyStatus = nameChanged( key );
        if( "".equals( key.getText() ) ){ //$NON-NLS-1$
            key.setStatus( Messages.label_message_resource_default ); 
            keyStatus = new StatusInfo();
        }else
        	key.setStatus( "" ); //$NON-NLS-1$

        // The parameter gets no empty exemption, so whatever nameChanged reports for it stands.
        parameterStatus = nameChanged( parameter );

        doStatusUpdate();
    }
    
    protected void listAdapterSelectionChanged( DialogField field)
    {
    }
    
    @Override
    protected void typePageChangeControlPressed( DialogField field )
    {
    	// The module field's button opens the module chooser for the page's Struts version.
    	if( field == projectModuleName ){
    		chooseStrutsModuleRef( getStrutsVersion() );
    	}
    	if( field == type ) {
            // A cancelled chooser returns null and leaves the field untouched; setText, unlike
            // setTextWithoutUpdate, notifies the listener, so the page revalidates with the chosen
            // name.
            IType res= chooseType();
            if (res != null) 
            	type.setText( res.getFullyQualifiedName());
        }
    }
    
    @Override
    protected void typePageCustomButtonPressed( DialogField field, int index )
    {
    }
}
