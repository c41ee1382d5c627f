/*
 * Wizard that adds a Struts module to a web project. perform checks vU first and then runs
 * performCreate. performCreate declares the module in web.xml: it reads the file from disk,
 * rewrites it with the module entry in its own encoding, and opens it. It then writes an empty
 * struts-config file and a flow-view layout file at the path given on NewModuleWizardPage. Finally
 * it re-registers the project's modules and opens the new config in the Struts config editor. Most
 * failures are logged and shown as warning dialogs instead of stopping the remaining steps.
 */
package com.privavik.eclipse.struts.wizards;

import com.solrovio.generator.jdt.JdtSimpleResourceOld;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.jdom.JDomStruts;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.jdom.Document;

public class NewModuleCreationWizard1_1 extends NewEasyStrutsWizard 
{    
	public NewModuleCreationWizard1_1() {
		this(true);
	}

	public NewModuleCreationWizard1_1(boolean needsProject) {
		super();
		setStrutsVersion( 1 );
		if (needsProject)
			initWebProject();

		setDefaultPageImageDescriptor(create(StrutsPlugin.MODULE_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.common_title_new);
	}
	
	/**
	 * Unlike the other constructors, this one sets no Struts version here;
	 * NewModuleCreationWizard1_2 sets version 2 right after it.
	 */
	public NewModuleCreationWizard1_1(IWebProject webProject) {
		super(webProject);
		setDefaultPageImageDescriptor(create(StrutsPlugin.MODULE_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.common_title_new);
	}
    
    public void setPages(){
        moduleWizardPage = new NewModuleWizardPage();
        addPage(moduleWizardPage);
        moduleWizardPage.init(getSelection());
    }
    
    public boolean perform()
    {
    	// The wizard stays open when vU.A__111164asdfae2342fa returns false; otherwise the result
    	// of performCreate is returned.
    	if( !vU.A__111164asdfae2342fa( true ) ) 
    		return( false );
    	return performCreate();
    }

    /**
     * The only return yields true, so a web.xml or config-file problem is reported by a dialog and
     * the log, not by keeping the wizard open.
     */
    protected boolean performCreate()
    {
    	
    	// retrieve the module
    	StrutsProject sp = getStrutsProject(false);
		ProjectEclipseUtils.setSelectedProject( strutsProject.getProject() );
		updateProjectPath( strutsProject .getProject() );

		IFile webXml = sp!=null ? sp.getWebProject().getDeploymentDescriptorFile() : null;
		// This is false both when no Struts project is found and when the deployment descriptor
		// does not exist; then only a warning is shown and the config file is still created below.
		boolean webXmlFound = webXml!=null && webXml.exists();
		String path = moduleWizardPage.name.getText();
		String file = moduleWizardPage.config.getText();
		
		if( webXmlFound==false ){
			String msg = MessageFormat.format(Messages.NewModuleCreationWizard1_1_dialog_error_message_file_not_found,new Object[]{path,sp.getName(),webXml.getProjectRelativePath()});
			MessageDialog.openWarning(null, Messages.StrutsPlugin_common_warning_title, msg);
			
		}else{
			// open web.xml
			boolean parsed = true;
			Document d=null;
			// web.xml is parsed from its file-system location under the web root, but it is
			// written back through the workspace at webXmlName.
			IPath webXmlLocation = getWebProject().getWebRootOSPath().append("/WEB-INF/web.xml"); //$NON-NLS-1$
			
			try {
				InputStream is = new FileInputStream(webXmlLocation.toString());
				d = JDomStruts.loadWebAppDocument( is,false, 3);
			}catch (Exception e) {
				StrutsPlugin.getDefault().log(e);
				// parsed stays false after a read or parse failure, so the module declaration step
				// is skipped and d is never used while null.
				parsed = false;
				String msg = MessageFormat.format(Messages.NewModuleCreationWizard1_1_dialog_error_message_invalid_format, new Object[]{path, sp.getName(), webXml.getProjectRelativePath()});
				MessageDialog.openWarning(null, Messages.StrutsPlugin_common_warning_title, msg);
			}
		
			// add module declaration
			if( parsed==true ){
				try {
					// The encoding is taken from the existing web.xml, so the rewritten bytes use
					// the same encoding.
					String enc = JDomStruts.getXMLEncoding(webXml);
					String data = JDomStruts.declareModule(d,path,file,sp.getServletName(),enc);				
					
					// Builds a workspace path from the project name, the web root path and
					// /WEB-INF/web.xml, e.g. shop/WebContent/WEB-INF/web.xml; the file is then
					// split into the folder and the name web.xml.
					String webXmlName = new StringBuffer(String.valueOf(sp.getProject().getName())).append("/").append(sp.getWebRootPath().append("/WEB-INF/web.xml")).toString();
					
					File tmpFile = new File( webXmlName );
					String name = tmpFile.getName();
					String loc = tmpFile.getParent();

					JdtSimpleResourceOld jsr=null;
			        jsr = new JdtSimpleResourceOld(loc, name, new ByteArrayInputStream(data.getBytes(enc)),getContainer(),  EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench());
			        EasyStrutsPlugin.println(this,new StringBuffer("Create ").append(loc).append(name).toString());
			        jsr.create();
			        
			        {
			        IPath fp = new Path( webXmlName );
			        // Dropping the project segment leaves a project-relative path such as
			        // WebContent/WEB-INF/web.xml, which getFile resolves.
			        fp = fp.removeFirstSegments( 1 ); //remove the project name
			        IFile f = sp.getProject().getFile( fp );
					Util.openDefaultEditor( f );
			        }
			        
				} catch (Exception e) {
					StrutsPlugin.getDefault().log(e);
					String msg = MessageFormat.format(Messages.NewModuleCreationWizard1_1_dialog_error_message_unable_to_update_web_xml,new Object[]{e.getLocalizedMessage()});
					MessageDialog.openWarning(null, Messages.StrutsPlugin_common_warning_title, msg);					
				}
			}
		}
		
    	// create the module's struts-config file
		String configFolder = file.substring(0, file.lastIndexOf("/") );
		String name = file.substring(file.lastIndexOf("/")+1, file.length() );
		// The target folder is the project's full path plus the web root path plus the config
		// folder.
		String config = sp.getProject().getFullPath().append( sp.getWebRootPath() ).append( configFolder ).toString();

		// add struts-config.xml to keep space for configs
		try {
			String enc = JDomStruts.getXMLEncodingPreference();
			// An empty struts-config document for the wizard's Struts version is printed in the
			// preferred encoding and written as the module's config file.
			Document d = JDomStruts.createStrutsConfigDocument(getStrutsVersion());
			String data = JDomStruts.printDocument( d, getStrutsVersion(), true, enc );
			
	        new JdtSimpleResourceOld(config, name, new ByteArrayInputStream(data.getBytes(enc)),getContainer(),  EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench()).create();
	        //add flowview file
	        {
		        	// The flow-view name is derived from the config name: struts-config-admin.xml
		        	// becomes struts-config-admin.mex. The empty path left after removing the last
		        	// segment is joined with that name, and the file is written with a leading dot
		        	// as .struts-config-admin.mex in the same folder.
		        	IPath fp = new Path( name );
		        	IPath pf = new Path( fp.lastSegment() );
		        	pf = pf.removeFileExtension();
		        	pf = pf.addFileExtension("mex"); //$NON-NLS-1$

			        fp = fp.removeLastSegments( 1 );//remove the config file
					fp = fp.append( pf );
					data = "<FlowViewLayout Version=\"1.1\">\n</FlowViewLayout>";  //$NON-NLS-1$
		    		new JdtSimpleResourceOld(config, "."+fp.toString(), new ByteArrayInputStream(data.getBytes("UTF-8")), getContainer(), EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench()).create(); //$NON-NLS-1$
	        }
		}catch (Exception e) {
			StrutsPlugin.getDefault().log(e);
			String msg = MessageFormat.format(Messages.NewModuleCreationWizard1_1_dialog_error_message_cannot_create_module, new Object[]{sp.getWebRootPath().append(configFolder),e.getLocalizedMessage()});
			MessageDialog.openWarning(null, Messages.StrutsPlugin_common_warning_title, msg);
		}
		
		// Modules are re-registered after the files are written, so the registry knows the new
		// module before its config is opened.
		StrutsProjectRegistry.getSingleton().registerModules( sp.getWebProject() );

		IFile ffile;
		try{
			// The new config is opened in the Struts config editor by its editor id; any failure
			// here is only logged.
			ffile = sp.getProject().getFile( webProject.getWebRootPath().append( file ));
			FileEditorInput feInput = new FileEditorInput( ffile );
			StrutsConfigEditor ce= (StrutsConfigEditor) Util.getActivePage().openEditor(feInput, "com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor"); //$NON-NLS-1$
		}catch(Exception ex){
			StrutsPlugin.getDefault().log(ex);
		}
    	
        return( true );
    }
    
    public boolean isModuleRequired()
    {
    	return( false );
    }
    
    public boolean isWizardSupported( int version )
    {
    	// Every version is accepted, unlike the message-resources wizards, which accept only their
    	// own version.
    	return( true );
    }
    
    public boolean hasConfigurableVersion() {
    	return true;
    }
    
}
