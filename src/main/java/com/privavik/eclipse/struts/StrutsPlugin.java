/*
 * Acts as the Struts tooling plugin singleton: the constructor stores itself in a static field and
 * registers itself with ProjectEclipseUtils as the edit-context finder, so later static helpers
 * reach workbench and plugin state through getDefault(). A chain of lookups (active editor, then
 * active module ref, then module name or project) works out which Struts config editor, module,
 * project or selected action the user is working on. Other members list Struts-enabled web
 * projects filtered by version, fill the image registry under lowercase keys that getImage and
 * getImageDescriptor rely on, and set preference defaults. The workbench is expected to call
 * earlyStartup to start the selection manager, and shutdown stops that manager before the
 * superclass shuts down.
 */
package com.privavik.eclipse.struts;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProject;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.utils.IStrutsEditContextFinder;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.ui.palette.PaletteViewerPreferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/** * main class of Struts plugin */
public class StrutsPlugin 
	extends PrivavikPlugin
	implements IStrutsEditContextFinder, IStartup {

	public static final boolean DEBUG = false;
	
	/**
	 * Image registry keys. initializeImageRegistry stores each one under these exact values, and
	 * getImage lowercases the key it is given, so every value stays usable only while it is
	 * already lowercase. The uppercase file-type keys further down are the exception: they reach
	 * their images by being lowercased on lookup.
	 */
	public static final String EDITOR_TREE_IMAGE = "editor_treeico";
	public static final String DATASOURCE_WIZ_IMAGE = "datasource_wizban";
	public static final String FORMBEAN_WIZ_IMAGE = "frombean_wizban";
	public static final String EXCEPTION_WIZ_IMAGE = "exception_wizban";
	public static final String FORWARD_WIZ_IMAGE = "forward_wizban";
	public static final String ACTION_WIZ_IMAGE = "action_wizban";
	public static final String MSGRESOURCES_WIZ_IMAGE = "msgresources_wizban";
	public static final String PLUGIN_WIZ_IMAGE = "plugin_wizban";
	public static final String MODULE_WIZ_IMAGE = "module_wizban";
	public static final String STRUTS_ENABLE_WIZ_IMAGE = "struts_enable_wizban";
	
	public static final String FLOW_JSP_IMAGE = "flow_jsp";
	public static final String FLOW_HTML_IMAGE = "flow_html";
	public static final String FLOW_XML_IMAGE = "flow_xml";
	public static final String FLOW_ACTION_IMAGE = "flow_action";
	public static final String FLOW_ACTION_FORWARD_IMAGE = "flow_action_forward";
	public static final String FLOW_FORWARD_IMAGE = "flow_forward";
	public static final String FLOW_START_IMAGE = "flow_start";
	public static final String FLOW_WEB_IMAGE = "flow_web";
	public static final String FLOW_ERROR_IMAGE = "flow_error";
	public static final String FLOW_REFRESH_IMAGE = "flow_refresh";
	public static final String FLOW_EXPORT_IMAGE = "flow_export";
	
	public static final String PALETTE_ACTION_IMAGE16 = "palette_action16";
	public static final String PALETTE_ACTIONFORWARD_IMAGE16 = "palette_actionforward16";
	public static final String PALETTE_WEBPAGE_IMAGE16 = "palette_web16";
	public static final String PALETTE_GLOBAL_FORWARD_IMAGE16 = "palette_global_forward16";
	public static final String PALETTE_CONNECTION_IMAGE16 = "palette_connection16";
	public static final String PALETTE_FORWARD_IMAGE16 = "palette_forward16";
	public static final String PALETTE_JSP_IMAGE16 = "palette_jsp16";
	public static final String PALETTE_XML_IMAGE16 = "palette_xml16";
	public static final String PALETTE_HTML_IMAGE16 = "palette_html16";
	public static final String PALETTE_APPLET_IMAGE16 = "palette_applet16";

	public static final String PALETTE_ACTION_IMAGE24 = "palette_action24";
	public static final String PALETTE_WEBPAGE_IMAGE24 = "palette_web24";
	public static final String PALETTE_GLOBAL_FORWARD_IMAGE24 = "palette_global_forward24";
	public static final String PALETTE_CONNECTION_IMAGE24 = "palette_connection24";
	public static final String PALETTE_FORWARD_IMAGE24 = "palette_forward24";
	public static final String PALETTE_JSP_IMAGE24 = "palette_jsp24";
	public static final String PALETTE_XML_IMAGE24 = "palette_xml24";
	public static final String PALETTE_HTML_IMAGE24 = "palette_html24";
	public static final String PALETTE_APPLET_IMAGE24 = "palette_applet24";
	
	/**
	 * Mixed-case names whose lowercase forms ("html", "jsp", "xml", "file") match keys that
	 * initializeImageRegistry registers, so getImage(JSP_IMAGE16) looks up "jsp" and gets the JSP
	 * icon.
	 */
	public static final String HTML_IMAGE16 = "HTML";
	public static final String JSP_IMAGE16 = "JSP";
	public static final String XML_IMAGE16 = "XML";
	public static final String FILE_IMAGE16 = "FILE";
	
	public static final String MODULE_TREE_IMAGE = "module";
	
	public static final String PLUGIN_ID = "com.privavik.eclipse.struts"; //$NON-NLS-1$
	/**
	 * These IDs derive from PLUGIN_ID, so STRUTSCONFIG_EDITOR_ID is
	 * "com.privavik.eclipse.struts.strutsconfigeditor". Renaming PLUGIN_ID renames all three.
	 */
	public static final String STRUTS_CONFIG_PROBMARKER_ID = PLUGIN_ID + ".StrutsConfigError"; //$NON-NLS-1$
	public static final String STRUTSCONFIG_EDITOR_ID = PLUGIN_ID + ".strutsconfigeditor"; //$NON-NLS-1$
	public static final String OUTLINE_VIEW_ID = PLUGIN_ID + ".outline"; //$NON-NLS-1$
	/**
	 * Display name for a module that has no explicit name of its own.
	 */
	public static final String DEFAULT_MODULE_NAME = "<default>"; //$NON-NLS-1$

	//Preference ID for the root page of Struts Preferences
	public static final String ROOT_PREF_PAGE_ID = "org.easystruts.eclipse.preferences.capabilities.strutsPreferencePage";
	/**
	 * Preference key that records whether an upgrade step has already run for this workspace.
	 */
	public static final String STRUTS_PREF_RC2_UPGRADED = "me.rc2.upgraded";
	
	/**
	 * Singleton instance. The constructor assigns it, and every static helper that calls
	 * getDefault() depends on that, so those helpers return or dereference null if they run before
	 * the plugin is constructed.
	 */
	private static StrutsPlugin plugin;
	
	/**
	 * Null when the bundle cannot be found, so callers of getResourceBundle must handle null.
	 */
	private ResourceBundle resourceBundle;

	/**
	 * The plugin field is assigned before anything else so that code reached from this constructor
	 * can already call getDefault().
	 */
	public StrutsPlugin() {
		super();
		plugin = this;
		try {
			// A MissingResourceException is not fatal here: the bundle stays null and construction
			// continues.
			resourceBundle = ResourceBundle.getBundle("zzz.zzzPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}

		//initialize context finder
		ProjectEclipseUtils.setStrutsEditContextFinder(this);		
		
	}

	/**
	 * Returns whatever instance the constructor last stored, or null before any construction.
	 */
	public static StrutsPlugin getDefault() {
		return plugin;
	}

	public static String getId() {
		return PLUGIN_ID;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * The workbench calls this after startup through IStartup. A CoreException from customStartup
	 * is only printed, so plugin startup never fails because of it.
	 */
	public void earlyStartup() {
		try {
			customStartup();			
		} catch (CoreException x) {
			x.printStackTrace();
		}
	}

	/**
	 * Starts the selection manager first, then touches the preference store so it is created now
	 * rather than on first use. The result of getPreferenceStore is deliberately discarded.
	 */
	public void customStartup() throws CoreException {
		// startup our selection manager
		StrutsSelectionManager.getSingleton().startup();
		
		// initialize the preference store
		getPreferenceStore();		
	}

	/**
	 * The selection manager is stopped before super.shutdown(), while the plugin is still fully
	 * active, so its teardown can still use plugin services.
	 */
	public void shutdown() throws CoreException {
		StrutsSelectionManager.getSingleton().shutdown();
		
		super.shutdown();
	}

	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Returns the editor for the module's config file, opening one if none is open and force is
	 * set. It returns null when the module has no config path, no editor is open and force is not
	 * set, the editor cannot be opened, or the part is not a StrutsConfigEditor.
	 */
	public StrutsConfigEditor getStrutsConfigEditor(StrutsModuleRef mr, boolean force) {
		// A module ref without a config path cannot be mapped to a workspace file, so there is
		// nothing to look up or open.
		IPath pathToEditorInput = mr.configPath;
		if (pathToEditorInput == null) {
			return null;
		}
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(
				pathToEditorInput);
		// A missing file is only logged. The lookup continues, so an editor already open on that
		// path is still found, and with force set an open is attempted, which may fail and yield
		// null.
		if (!file.exists()) {
			getDefault().log("no configfile found: "+pathToEditorInput);
		}
		FileEditorInput editorInput = new FileEditorInput(file);
		// findEditor matches any open editor on this input, whatever its type. That is why the
		// result is type-checked at the end.
		IEditorPart part = EasyStrutsPlugin.getActiveWorkbenchWindow().getActivePage().findEditor(editorInput);
		// Opening is attempted only when no editor was found and force is true. Otherwise a null
		// part falls through to the null return below.
		if (part==null && force) {
			try {
				part = EasyStrutsPlugin.getActiveWorkbenchWindow().getActivePage().openEditor(editorInput,StrutsConfigEditor.EDITOR_ID);
			} catch (PartInitException e) {
				// A failed open is not reported. The caller simply gets null.
				part = null;
			}
		}
		// Also filters out editors of other types open on the same file, which yield null rather
		// than a foreign editor.
		if (part instanceof StrutsConfigEditor)
			return (StrutsConfigEditor) part;
		else
			return null;
	}
	
	/**
	 * if there is a struts-aware editor focused, returns this editor, or <code>null</code> in
	 * other cases 
	 * @return
	 */
	public StrutsConfigEditor getActiveStrutsConfigEditor() {
		// Any other editor type, or no active editor, gives null.
		IEditorPart part = getActiveEditor();
		return (part instanceof StrutsConfigEditor) ? (StrutsConfigEditor) part : null;
	}
	
	/**
	 * if a struts-aware editor is focused, return its ref or <code>null</code> otherwise
	 */
	public StrutsModuleRef getActiveStrutsModuleRef() {
		// Both a focused Struts editor and a selected project are required. If either is missing,
		// the result is null.
		StrutsConfigEditor editor = getActiveStrutsConfigEditor();
		IProject project = ProjectEclipseUtils.getSelectedProject();
		if (editor == null || project == null) return null;
		// Projects are compared by name. For example, an editor on project "shop" while "admin" is
		// selected gives null, even though a Struts editor is focused.
		if (!editor.getProject().getName().equals(project.getName())) return null; //selected editor not belongs to the selected project
		return editor.getModuleRef();
	}

	/**
	 * if a struts-aware editor is focused, returns the module name of its ref,
	 * otherwise <code>null</code> is returned
	 * @return
	 */
	public String getActiveStrutsModuleName() {
		// Null propagates from getActiveStrutsModuleRef, so this is null whenever that is.
		StrutsModuleRef moduleRef = getActiveStrutsModuleRef();
		return (moduleRef != null) ? moduleRef.moduleName : null;
	}

	public StrutsProject getActiveStrutsProject() {
		StrutsModuleRef moduleRef = getActiveStrutsModuleRef();
		// Builds a new StrutsProject around the module's web project on each call rather than
		// fetching one from StrutsProjectRegistry, so two calls return distinct objects.
		return (moduleRef != null) ? new StrutsProject(moduleRef.webProject) : null;
	}
	
	/**
	 * return the <code>StrutsModelElement</code> object if any and only if a single element 
	 * (representing Action) is selected,  
	 */
	public StrutsModelElement getActiveAction() {
		StrutsModelElement retVal = null;
		// Reads the current selection of the active window, from whichever part provides it, not
		// only from a Struts editor.
		ISelection selection = getActiveWorkbenchWindow().getSelectionService().getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection iss = (IStructuredSelection) selection;
			// Zero or several selected elements give null immediately, even if one of them is an
			// action.
			if (iss.size() != 1) {
				return null;
			}
			Object selectedElement = iss.getFirstElement();
			if (selectedElement instanceof StrutsModelElement) {
				StrutsModelElement sme = (StrutsModelElement) selectedElement;
				// Only action elements qualify. Selecting a forward or form bean element leaves
				// retVal null.
				if (sme.getType() == StrutsModelElement.ACTION_TAG) {
					retVal = sme;
				}
			}
		} 
		// Also null when the selection is not structured, for example a text selection.
		return retVal;
	}
	
	/**
	 * return <code>StrutsModelElement</code> if any and only if focused editor is Struts-aware
	 * @return
	 */
	public static StrutsModelElement getActiveStrutsModel() {
		// Unlike getActiveStrutsModuleRef, this does not check the selected project, so it returns
		// the root element of any focused Struts editor.
		IEditorPart part = getActiveEditor();
		if (part != null && part instanceof StrutsConfigEditor) {
			StrutsConfigEditor editor = (StrutsConfigEditor) part;
			return editor.getStrutsRootElement();
		}
		return null;
	}

	/**
	 * return the top-level Shell of the active workbench window or null if
  		there is no active workbench window.
	 */
	public static Shell getActiveWorkbenchShell() {
		// Null-safe with respect to the window: with no active workbench window the result is null
		// rather than an exception.
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getShell();
		}
		return null;
	}
	
	/**
	 * Walks window, then active page, then active editor. Several methods here funnel through this
	 * call to find the focused editor.
	 */
	public static IEditorPart getActiveEditor() {
		return getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	/**
	 * Goes through the singleton's workbench, so it needs the plugin to have been constructed.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}
	
	/**
	 * Return the list of Web projects that are enabled Struts projects in the workbench
	 * @return IWebProject[] from the workbench
	 * @see #getStrutsEnabledWebProjects(int)
	 */	  
	public static IWebProject[] getStrutsEnabledWebProjects() {
	   return getStrutsEnabledWebProjects(-1);
	}

	/**
	 * Return the list of enabled Struts projects in the workbench and 
	 * of the specified version (any version when negative)
	 * @param version the version of Struts to match on
	 * @return IWebProject[] from the workbench
	 */ 
	public static IWebProject[] getStrutsEnabledWebProjects( int version ) {		
		// Every web project known to J2EECore is a candidate. A project counts as Struts-enabled
		// only when StrutsProjectRegistry returns a StrutsProject for it.
		List allProjects = J2EECore.getDefault().getWebProjectsList();
		
		// The empty case short-circuits to a fresh zero-length array, so callers never get null.
		if ( allProjects.isEmpty() ) return new IWebProject[ 0 ];
		
		int size = allProjects.size();
		ArrayList list = new ArrayList(size);
		for ( int i = 0; i < size; i++ ) {
			IWebProject curWebProject = (IWebProject) allProjects.get(i);
			StrutsProject curStrutsProject = StrutsProjectRegistry.getSingleton().getStrutsProject( curWebProject );
			if ( curStrutsProject != null ) {
				// A negative version accepts every Struts project. Otherwise the versions must be
				// equal. For example, with projects A (version 1), B (version 2) and a non-Struts
				// C, version 1 gives [A], and -1 gives [A, B].
				if ( version < 0 || version == curStrutsProject.getStrutsVersion() ) {
					list.add( curWebProject );
				}
			}
		}
		
		// The result keeps the order of J2EECore's web project list. It is not sorted.
		return (IWebProject[]) list.toArray(new IWebProject[ list.size() ]);
	}

	/**
	 * return the list of Struts enabled projects names
	 * @return String[] from the workbench
	 * @see #getStrutsEnabledWebProjectNames(int)
	 */
	public static String[] getStrutsEnabledWebProjectNames() {
		return getStrutsEnabledWebProjectNames( -1 );
	}
	
	/**
	 * return the sorted list of Struts enabled projects names with the 
	 * specified version (any version when negative)
	 * @param version the version of Struts to match on
	 * @return String[] from the workbench
	 */
	public static String[] getStrutsEnabledWebProjectNames( int version ) {
		// Reuses the version filter above, so a negative version again means any version.
		IWebProject[] allProjects = 
			getStrutsEnabledWebProjects( version );
			
		// As above, no matching projects gives an empty array, never null.
		if ( allProjects.length == 0 ) return new String[ 0 ];
		
		ArrayList list = new ArrayList( allProjects.length );
		for ( int i = 0; i < allProjects.length; i++ ) {
			list.add(allProjects[i].getName());
		}
		String[] names = (String[]) list.toArray(new String[ list.size() ]);
		// Arrays.sort uses natural String order, which is case-sensitive: ["beta", "Alpha"]
		// becomes ["Alpha", "beta"] because uppercase letters sort before lowercase ones.
		Arrays.sort( names );
		return names;
	}

	/**
	 * Logs through the singleton's log with ERROR severity, also used as the status code.
	 * String.valueOf turns a null message into the text "null" instead of failing.
	 */
	public static void error(String message, Throwable exception) {
		getDefault().getLog().log(
				new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(message), exception));
	}

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(ImageRegistry)
	 */
	public Image getImage(String key) {
		// The key is lowercased before lookup, which matches how initializeImageRegistry stores
		// its entries. It returns null when nothing is registered under the lowercased key.
		return getImageRegistry().get(key.toLowerCase());
	}

	/**
	 * Same lowercase lookup as getImage, returning the descriptor instead of a created image.
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key.toLowerCase());
	}

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(ImageRegistry)
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		// Every entry is resolved relative to the bundle root entry, then wrapped as a descriptor.
		// Images are created from these only when getImage asks for them.
		URL url = null;
		ImageDescriptor des = null;
		
		// One try block covers every entry, so a MalformedURLException stops registration at that
		// point and the entries after it stay unregistered. The exception is swallowed.
		try {
			// numeric keys are the model element types
			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/datasources.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.DATA_SOURCES_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/datasource.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.DATA_SOURCE_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/formbeans.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.FORM_BEANS_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/formbean.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.FORM_BEAN_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/global_exceptions.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.GLOBAL_EXCEPTIONS_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/exception.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.EXCEPTION_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/global_forwards.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.GLOBAL_FORWARDS_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/forward.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.FORWARD_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/action_mappings.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.ACTION_MAPPINGS_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/action.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.ACTION_TAG), des);
			// The action icon is also stored under "do", so a file-extension style lookup for an
			// action path gets the same image as an action element.
			reg.put("do", des );

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/controller.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.CONTROLLER_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/message_resources.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.MESSAGE_RESOURCES_TAG), des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/plugin.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(String.valueOf(StrutsModelElement.PLUG_IN_TAG), des);
			
			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/file.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			// FILE_IMAGE16 is lowercased on the way in to match the lowercase lookup in getImage.
			reg.put(FILE_IMAGE16.toLowerCase(), des);
			
			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/java-small.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put("java", des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/jsp-small.png"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			// One JSP descriptor is shared by several extension keys, so looking up a file's
			// extension ("jsp", "jspf", "jsf") all give the same icon.
			reg.put("jsp", des);
			reg.put("jspf", des);
			reg.put("jsf", des);
			// This key keeps its uppercase form, while getImage always lowercases, so lookups with
			// JSP_IMAGE16 resolve to the "jsp" entry above.
			reg.put(JSP_IMAGE16, des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/html-small.png"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put("htm", des);
			reg.put("html", des);
			// As with JSP_IMAGE16, getImage(HTML_IMAGE16) lowercases to "html" and is served by
			// the entry above.
			reg.put(HTML_IMAGE16, des);
			
			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/xml-small.png"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put("xml", des);
			// getImage(XML_IMAGE16) lowercases to "xml", the entry just above.
			reg.put(XML_IMAGE16, des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/key1.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put("key", des);

			url =
				new URL(
					getDefault().getBundle().getEntry("/"),
					"icons/actionforward.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put("action-forward", des);

			// The wizard banner images live under icons/wizban and are keyed by the *_WIZ_IMAGE
			// constants.
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/datasource_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(DATASOURCE_WIZ_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/formbean_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FORMBEAN_WIZ_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/exception_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(EXCEPTION_WIZ_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/forward_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FORWARD_WIZ_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/action_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(ACTION_WIZ_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/message_resources_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(MSGRESOURCES_WIZ_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/plugin_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PLUGIN_WIZ_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/module_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(MODULE_WIZ_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/wizban/struts_enable_wizban.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(STRUTS_ENABLE_WIZ_IMAGE, des);
			
			// The flow start key reuses the forward icon from the flow folder.
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_forward.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_START_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_JSP.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_JSP_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_HTML.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_HTML_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_XML.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_XML_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_action.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_ACTION_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/editor.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(EDITOR_TREE_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/module.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(MODULE_TREE_IMAGE, des);
			
			// The modeler palette entries come in 16 and 24 pixel pairs, one constant per size.
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_action16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_ACTION_IMAGE16, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_action24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_ACTION_IMAGE24, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_actionforward16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_ACTIONFORWARD_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_global_forward16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_GLOBAL_FORWARD_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_global_forward24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_GLOBAL_FORWARD_IMAGE24, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_webpage16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_WEBPAGE_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_webpage24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_WEBPAGE_IMAGE24, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_jsp16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_JSP_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_jsp24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_JSP_IMAGE24, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_xml16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_XML_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_xml24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_XML_IMAGE24, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_html16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_HTML_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_html24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_HTML_IMAGE24, des);

			// The applet palette keys reuse the web page palette icons for both sizes.
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_webpage16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_APPLET_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_webpage24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_APPLET_IMAGE24, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_forward16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_FORWARD_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_forward24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_FORWARD_IMAGE24, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_connection16.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_CONNECTION_IMAGE16, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_connection24.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(PALETTE_CONNECTION_IMAGE24, des);

			// These flow keys are put again here with icons from the modeler folder, after the
			// same keys were put earlier from the flow folder.
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_html.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_HTML_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_jsp.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_JSP_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_xml.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_XML_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_action.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_ACTION_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_action_forward.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_ACTION_FORWARD_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_forward.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_FORWARD_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_webpage.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_WEB_IMAGE, des);
			
			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/error.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_ERROR_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/refresh_gray.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_REFRESH_IMAGE, des);

			url = new URL(getDefault().getBundle().getEntry("/"), "icons/modeler/export.gif"); //$NON-NLS-1$
			des = ImageDescriptor.createFromURL(url);
			reg.put(FLOW_EXPORT_IMAGE, des);
			
			
		} catch (MalformedURLException e) {
		}
	}

	/**
	 * Returns null when no editor is active, when the element is null (after showing an error
	 * dialog), or when locating or parsing fails. On success the returned holder carries the
	 * element's source offset and length and is marked valid.
	 */
	public ConfigHolder createConfig(StrutsModelElement element) {
		ConfigHolder holder = null;
		// The active editor is cast directly to StrutsConfigEditor, so callers are expected to
		// invoke this only while a Struts config editor is focused.
		StrutsConfigEditor sce = (StrutsConfigEditor) getActiveEditor();
		if (sce == null){
			return holder;
		}
		// The null-editor check runs first, so with no active editor the method returns silently
		// without showing this dialog.
		if (element == null){
			MessageDialog.openError(null, Messages.StrutsPlugin_common_error_title, Messages.StrutsPlugin_error_unable_acess_outline_selection);
			return null;
		}
		
		try{
			IDOMNode xmlNode = element.getXMLNode();
			// The offset comes from the DOM node, and the length from StrutsModelUtils. The same
			// pair is used both to highlight the element in the editor and to record its position
			// in the holder.
			int offset = xmlNode.getStartOffset();
			int length = StrutsModelUtils.getXMLNodeLength(xmlNode);
			// Selects and scrolls to the element's source before parsing, so the user sees the
			// element even if parsing then fails.
			sce.selectAndReveal(offset, length);
			// Parses only the element's own source text from the editor. The leading 1 is passed
			// through to the loader unchanged.
			holder = EasyStrutsConfigLoader.retriveBasicConfig(1, sce.getStrutsModelElementSrc(element));
			// The holder does not know where its source came from, so the offset and length are
			// copied in so that later changes can be mapped back to the editor text.
			holder.setSrcLength(length);
			holder.setSrcOffset(offset);
			holder.setLocationValid(true);
		}catch (Exception e){
			getDefault().log("Unable to locate and parse config", e);
			MessageDialog.openError(null, Messages.StrutsPlugin_common_error_title, 
				Messages.StrutsPlugin_error_invalid_xml_please_validate);
		}
		
		return holder;
		
	}
	
	/**
	 * Registers defaults only: a value the user has stored under the same key takes precedence.
	 * The keys are literal strings, so code that reads them must use the same spelling, spaces
	 * included.
	 */
	protected void initializeDefaultPreferences(IPreferenceStore store)
	{
		// The designer is enabled by default and starts in design mode.
		store.setDefault("Disable Designer", false);
		store.setDefault("startmode","design");
		// Grid spacing, visibility and snapping defaults for the diagram view.
		store.setDefault("Grid Spacing", 15);
		store.setDefault("Grid Visibility", true);
		store.setDefault("Snap Enabled", true);

		// The three diagram fonts default to the workbench default font data.
		PreferenceConverter.setDefault(store,"Title Font",PreferenceConverter.FONTDATA_DEFAULT_DEFAULT);
		PreferenceConverter.setDefault(store,"Detail Font",PreferenceConverter.FONTDATA_DEFAULT_DEFAULT);
		PreferenceConverter.setDefault(store,"Connection Font",PreferenceConverter.FONTDATA_DEFAULT_DEFAULT);
		
		// Colors are stored as RGB values taken from StrutsConstants, one title and one detail
		// color for each kind of node.
		PreferenceConverter.setDefault(store,"Global Title Color",StrutsConstants.GLOBAL_LABEL_COLOR.getRGB());
		PreferenceConverter.setDefault(store,"Global Detail Color",StrutsConstants.GLOBAL_DETAIL_COLOR.getRGB());

		PreferenceConverter.setDefault(store,"Action Title Color",StrutsConstants.ACTION_LABEL_COLOR.getRGB());
		PreferenceConverter.setDefault(store,"Action Detail Color",StrutsConstants.ACTION_DETAIL_COLOR.getRGB());

		PreferenceConverter.setDefault(store,"Action Forward Title Color",StrutsConstants.ACTION_FORWARD_LABEL_COLOR.getRGB());
		PreferenceConverter.setDefault(store,"Action Forward Detail Color",StrutsConstants.ACTION_FORWARD_DETAIL_COLOR.getRGB());

		PreferenceConverter.setDefault(store,"XML Title Color",StrutsConstants.XML_LABEL_COLOR.getRGB());
		PreferenceConverter.setDefault(store,"XML Detail Color",StrutsConstants.XML_DETAIL_COLOR.getRGB());

		PreferenceConverter.setDefault(store,"JSP Title Color",StrutsConstants.JSP_LABEL_COLOR.getRGB());
		PreferenceConverter.setDefault(store,"JSP Detail Color",StrutsConstants.JSP_DETAIL_COLOR.getRGB());

		PreferenceConverter.setDefault(store,"HTML Title Color",StrutsConstants.HTML_LABEL_COLOR.getRGB());
		PreferenceConverter.setDefault(store,"HTML Detail Color",StrutsConstants.HTML_DETAIL_COLOR.getRGB());

		PreferenceConverter.setDefault(store,"Other Title Color",StrutsConstants.PAGE_LABEL_COLOR.getRGB());
		PreferenceConverter.setDefault(store,"Other Detail Color",StrutsConstants.PAGE_DETAIL_COLOR.getRGB());

		PreferenceConverter.setDefault(store,"Connection Color",StrutsConstants.CONNECTION_COLOR.getRGB());
		PreferenceConverter.setDefault(store,"Grid Color",StrutsConstants.GRID_COLOR.getRGB());
		// The palette layout default comes from GEF's palette preferences constant.
		store.setDefault("Layout Setting", PaletteViewerPreferences.LAYOUT_COLUMNS);

		store.setDefault("Connection Width", 1);
		store.setDefault("Node Type", 5);
		
		// The auto-connection behavior is on by default, with its threshold taken from
		// StrutsConstants.
		store.setDefault("ACConnectionAutoApply",true);
		store.setDefault("ACConnectionThreshold",StrutsConstants.DEFAULT_ACCONNECT_THRESHOLD);
	}

	/**
	 * return true if the specified project is enabled as a EasyStruts compatible project
	 * @param project
	 * @return
	 */
	public static boolean isStrutsProject(IProject project) {
		// Decided by the project nature only, not by StrutsProjectRegistry, so this answer and
		// getStrutsEnabledWebProjects can disagree for the same project.
		return ProjectEclipseUtils.hasEasyStrutsNature(project);
	}
	
	/**
	 * Delegates to the IProject overload through the wrapped Eclipse project.
	 */
	public static boolean isStrutsProject(J2EEProject p){
		return isStrutsProject(p.getProject());
	}
}
