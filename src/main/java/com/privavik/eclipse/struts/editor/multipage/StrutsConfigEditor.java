/*
 * Hosts a Struts configuration XML file in a multi-page editor, pairing a text source page with an
 * optional graphical flow diagram page, both driven by one ModelManager. The ModelManager listens
 * to the source IDocument and forwards model events to the diagram, so typed text and programmatic
 * edits reach the diagram the same way. Programmatic add, update and delete operations turn a
 * config object into a JDOM Element, indent it as text and splice it into that document, then
 * refresh the diagram if it is showing. Selections in the diagram and outline are mirrored into
 * the other views and the source, guarded by a dispatch flag and a source-focus flag. Page indices
 * are static and set by the disable-designer preference before any page is added, and a workspace
 * listener follows deletion or renaming of the edited file.
 */
package com.privavik.eclipse.struts.editor.multipage;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.jdom.XMLOutputController;
import com.privavik.eclipse.jdom.XMLOutputterFactory;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.ModelManager;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.outline.StrutsConfigOutlinePage;
import com.privavik.eclipse.struts.editor.xml.SourceEditor;
import com.privavik.eclipse.struts.editor.xml.UnifiedUndoManager;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.text.MessageFormat;
import java.util.Iterator;

import org.easystruts.eclipse.project.Properties;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.MessageResourcesConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.xml.core.internal.document.AttrImpl;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.jdom.Element;
import org.w3c.dom.Node;

/**
 * This multi page editor controls the source editor, the outline and the Struts
 * Application Diagram.
 * 
 */
public class StrutsConfigEditor extends MultiPageEditorPart implements
		ISelectionChangedListener, FocusListener, IGotoMarker {
	public static final String EDITOR_ID = "com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor";
	
	/**
	 * Index of the source tab. It is static and mutable: checkModelerDisabled sets it to 0 when
	 * the diagram is disabled and to 1 otherwise, so every instance of this editor sees the value
	 * written last.
	 */
	public static int SRC_PAGE = 1;
	
	/**
	 * The diagram page is added first in createPages, so it gets index 0. When the diagram is
	 * disabled this equals SRC_PAGE, and pageChange tests SRC_PAGE first so the diagram branch is
	 * not taken.
	 */
	public static int MODELER_PAGE = 0;
	
	/**
	 * Cache filled lazily by getModuleRef. It stays null, and the lookup is retried on each call,
	 * while the project has no Struts registration.
	 */
	private StrutsModuleRef moduleRef;
	private SourceEditor srcEditor;
	private StrutsEditor flowModeler;
	
	private org.easystruts.eclipse.project.Properties properties;
	/**
	 * True while the source StyledText has keyboard focus. It is set by focusGained and focusLost
	 * and makes selectionChanged ignore events that the source itself caused.
	 */
	private boolean hasFocus;
	/**
	 * Re-entrancy guard for selectionChanged. Setting the outline or diagram selection from inside
	 * the handler fires selectionChanged again, and this flag makes that nested call return at
	 * once.
	 */
	private boolean isDispatching;
	private ModelManager modelManager;
	/**
	 * Text-operation target taken from the source editor. Its delegate actions are switched on
	 * page changes, so it must exist before setActivePage or pageChange runs.
	 */
	private SourceEditor.DelegatingTextOperationTarget menuTarget;
	private UnifiedUndoManager unifiedUndoManager;
	/**
	 * Running count handed out by getCommandCounter. It is incremented only there.
	 */
	private long commandCounter;
	private boolean isTextDirty, isModelerDirty;
	
	/**
	 * Copied from the preference in checkModelerDisabled. When true, no diagram page or
	 * flowModeler is created, and flowModeler stays null.
	 */
	private boolean modelerDisabled;
	
	/**
	 * Returns the Struts application configuration editor that is active or null
	 * @return StrutsConfigEditor or null
	 */
	public static StrutsConfigEditor getActiveStrutsConfigEditor() {
		IEditorPart ae = StrutsPlugin.getActiveEditor();
		return ae != null && ae instanceof StrutsConfigEditor 
			? (StrutsConfigEditor) ae : null;
	}
	
	/**
	 * Reads the version from whichever StrutsConfigEditor is currently active in the workbench,
	 * which is not necessarily the instance whose file is being edited.
	 */
	public static int getStrutsVersion() {
		return getActiveStrutsConfigEditor().getStrutsProject().getStrutsVersion();
	}
	
	/**
	 * The undo manager and the model manager receive this editor before any page exists. The pages
	 * created later are wired to these same two instances.
	 */
	public StrutsConfigEditor() {
		super();
		unifiedUndoManager = new UnifiedUndoManager(this);
		commandCounter = 0;
		modelerDisabled = false;
		this.properties = new org.easystruts.eclipse.project.Properties();
		this.modelManager = new ModelManager(this);
	}	

	/**
	 * Must run before any page is added, because page order and SRC_PAGE depend on it. The value
	 * is also written into the global StrutsConstants flag, so the last editor to open sets it for
	 * all code that reads that flag.
	 */
	private void checkModelerDisabled() {
		//check to see if modeler is disabled
		StrutsConstants.DISABLE_DESIGNER = StrutsPlugin.getDefault().getPreferenceStore().getBoolean("Disable Designer");
		modelerDisabled = StrutsConstants.DISABLE_DESIGNER;
		StrutsConfigEditor.SRC_PAGE = modelerDisabled ? 0 : 1;
	}
	
	/**
	 * Returns null for editor inputs that are not file-based. init rejects such inputs, so after
	 * init this is non-null.
	 */
	public IFile getFile() {
		return getEditorInput() instanceof IFileEditorInput 
			? ((IFileEditorInput) getEditorInput()).getFile() : null;
	}
	
	public IProject getProject() {
		IFile file = getFile();
		return file != null ? file.getProject() : null;
	}
	
	/**
	 * Looks up the registry by project on every call, with no caching. A null result means the
	 * project is not registered as a Struts project.
	 */
	public StrutsProject getStrutsProject() {
		return StrutsProjectRegistry.getSingleton().getStrutsProject(getProject());
	}
	
	public boolean hasStrutsProject() {
		return getStrutsProject() != null;
	}
	
	public boolean hasModule() {
		return getModuleRef() != null;
	}
	
	// returns the StrutsModuleRef registered for this file, registering the file
	// as a new module if none exists yet.
	public StrutsModuleRef getModuleRef() {
		// Registration is attempted only for files in a registered Struts project. Otherwise null
		// is returned and the add/update methods that depend on the project return early.
		if (moduleRef == null && hasStrutsProject()) {
			moduleRef = StrutsProjectRegistry.getSingleton().getModuleRef(getProject(), 
							getFile().getFullPath());
			if (moduleRef == null) {		
				// module is not registered as part of a project
				IPath path = getFile().getFullPath();
				// Derives the module name from the file name. Example:
				// /p/WEB-INF/struts-config-admin.xml becomes struts-config-admin, "struts-config-"
				// is found at index 0, and the 14-character prefix is dropped, leaving admin. A
				// plain struts-config.xml keeps the name struts-config. The search is
				// case-insensitive, but the substring keeps the original casing.
				String moduleName = path.removeFirstSegments(path.segmentCount() - 1)
							.removeFileExtension().toString();				
				int iMatch = moduleName.toLowerCase().indexOf("struts-config-");
				if (iMatch >= 0)
					moduleName = moduleName.substring("struts-config-".length() + iMatch);
				moduleRef = StrutsProjectRegistry.getSingleton().registerModule(getProject(),
						 moduleName, getFile().getFullPath(), true);
			}
		}
		return moduleRef;
	}
	
	/**
	 * Each nested editor gets a StrutsConfigEditorSite built around this editor and the nested
	 * part, instead of the default multi-page site.
	 */
	protected IEditorSite createSite(final IEditorPart editor) {
		return new StrutsConfigEditorSite(this, editor);	
	}
	
	protected SourceEditor getSourceEditor() {
		return srcEditor;
	}
	
	public UnifiedUndoManager getUnifiedUndoManager() {
		return unifiedUndoManager;
	}
	
	/**
	 * Order matters here. addPage initializes the nested editor, so its document provider can
	 * return the document that the ModelManager then listens to. The outline is built on the model
	 * root and registered with both the source editor and the ModelManager. If PartInitException
	 * occurs, only an error dialog is shown and the remaining wiring (outline, menuTarget, focus
	 * listener) is skipped.
	 */
	protected void createSourceEditorPage() {
		try {
			srcEditor = new SourceEditor(this, unifiedUndoManager);
			int index = addPage(srcEditor, getEditorInput());
			setPageText(index, Messages.StrutsConfigEditor_text_source_tab);
			setTitle(srcEditor.getTitle());
			getDocument().addDocumentListener(getModelManager());
			
			StrutsConfigOutlinePage outline = new StrutsConfigOutlinePage(getModelManager(), getProject(),
						getStrutsRootElement(), this);
			outline.addSelectionChangedListener(this);
			srcEditor.setOutlinePage(outline);
			getModelManager().setOutlinePage(outline);
			// setActivePage and pageChange dereference menuTarget, so the source page must be
			// created before the first page activation.
			menuTarget = srcEditor.getTextOperationTarget();
			srcEditor.getStyleTextControl().addFocusListener(this);
		} catch (PartInitException e) {
			ErrorDialog.openError(getSite().getShell(),
				"ErrorCreatingNestedEditor", null, e.getStatus());
		}
	}
	
	/**
	 * The modeler is registered with the undo manager and as the ModelManager's event listener
	 * before its page is added. If addPage fails, the exception is only printed, index stays 0,
	 * and page text and listener setup still run.
	 */
	protected void createFlowModeler() {
		flowModeler = new StrutsEditor(getModelManager(), unifiedUndoManager);
	    unifiedUndoManager.setModeler(flowModeler);
	    getModelManager().setStrutsModelEventListener(flowModeler); //fire model events to flowModeler
	    int index = 0;
	    try {
			index = addPage(flowModeler, getEditorInput());
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		setPageText(index, Messages.StrutsConfigEditor_text_design_tab);
		flowModeler.getGraphicalViewer().addSelectionChangedListener(this);
	}
	
	/**
	 * The modeler is added before the source page so that it takes index 0 and the source takes
	 * index 1, matching the static indices set by checkModelerDisabled.
	 */
	protected void createPages() {
		checkModelerDisabled();

		if (! modelerDisabled)
			createFlowModeler();
		
		createSourceEditorPage();
		// The model is built from the DOM root of the source editor. Only after this can the
		// diagram synchronize and the outline receive the root element.
		IDOMNode wroot = getRootNode();
				
		//initialize modeler diagram here
		getModelManager().update(wroot);
		if (! modelerDisabled)
			flowModeler.getConfigDiagram().differedSynchronize();
		
		// check preference store for preferred mode
		if ("design".equals(StrutsPlugin.getDefault().getPreferenceStore().getString("startmode"))
				&& ! modelerDisabled)
			setActivePage(MODELER_PAGE);
		else
			setActivePage(SRC_PAGE);
		// Uses the model root built above, so this call must follow getModelManager().update.
		getOutlinePage().setInput(getStrutsRootElement());	
	}

	/**
	 * Removes existing PROBLEM markers, including subtypes, before saving. A CoreException is
	 * ignored so the save still goes ahead. The source editor always saves; the modeler saves only
	 * when it exists.
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			IFile ifile = ((IFileEditorInput) getEditorInput()).getFile();
			ifile.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		} catch (CoreException ce) {
			// ignore
		}
		
		srcEditor.doSave(monitor);
		if (flowModeler != null) {
			flowModeler.doSave(monitor);
		}
	}
	
	/**
	 * When the diagram is enabled, page 0 is the modeler and it gets a save-as first. When it is
	 * disabled, page 0 is the source editor and is not asked twice. The title and input are then
	 * taken from the source editor so this editor follows the file it was saved to.
	 */
	public void doSaveAs() {
		IEditorPart editor = getEditor(0);
		if (editor != srcEditor)
			editor.doSaveAs();
		editor = srcEditor;
		editor.doSaveAs();
		setTitle(editor.getTitle());
		setInput(editor.getEditorInput());
	}
	
	/**
	 * Switches to the source page first so the marker is shown in the visible text editor.
	 */
	public void gotoMarker(IMarker marker) {
		setActivePage(SRC_PAGE);
		IDE.gotoMarker(srcEditor, marker);
	}

	/**
	 * Moves the resource listener from the old input's workspace to the new one and renames the
	 * tab after the file. The casts assume a file-based input, which init enforces.
	 */
	protected void superSetInput(IEditorInput editorInput) {
		if (getEditorInput() != null) {
			((IFileEditorInput) getEditorInput()).getFile().getWorkspace().
				removeResourceChangeListener(resourceListener);
		}
		super.setInput(editorInput);
		if (getEditorInput() != null) {
			IFile ifile = ((IFileEditorInput) getEditorInput()).getFile();
			ifile.getWorkspace().addResourceChangeListener(resourceListener);
			setPartName(ifile.getName());
		}
	}
	
	protected void setInput(IEditorInput editorInput) {
		superSetInput(editorInput);
	}
	
	/**
	 * A field initializer, so it runs before the constructor body even though it is declared after
	 * the methods that use it.
	 */
	private ResourceTracker resourceListener = new ResourceTracker();
	
	/**
	 * Watches workspace changes for the edited file and closes or re-targets the editor when that
	 * file is deleted or moved.
	 */
	class ResourceTracker implements IResourceChangeListener, IResourceDeltaVisitor {
		public void resourceChanged(IResourceChangeEvent event) {
			IResourceDelta delta = event.getDelta();
			try {
				if (delta != null)
					delta.accept(this);
			} catch (CoreException exception) {
				// ignore
			}
		}
				
		/**
		 * Returning true for other resources lets the visitor keep descending through folders
		 * until it reaches the edited file. At the file it returns false, and kinds other than
		 * REMOVED, such as content changes, are ignored.
		 */
		public boolean visit(IResourceDelta delta) {
			if (delta == null || !delta.getResource().equals(((IFileEditorInput) getEditorInput()).getFile())) {
				return true;
			}

			if (delta.getKind() == IResourceDelta.REMOVED) {
				Display display = getSite().getShell().getDisplay();
				// The MOVED_TO flag separates a move or rename, which also arrives as REMOVED,
				// from a real deletion.
				if ((IResourceDelta.MOVED_TO & delta.getFlags()) == 0) { 
					// if the file was deleted
					display.asyncExec(new Runnable() {
						public void run() {
							if (!isDirty()) {
								closeEditor(false);
							}
						}
					});
				} else { 
					// else if it was moved or renamed
					final IFile newFile =  ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());
					display.asyncExec(new Runnable() {
						public void run() {
							superSetInput(new FileEditorInput(newFile));
						}
					});
				}
			}
			return false;
		}
	}
	
	protected void closeEditor(boolean save) {
		getSite().getPage().closeEditor(modelManager.getStrutsConfigEditor(), save);
	}
	
	/**
	 * super.init must come before getProject, because getProject reads the editor input that
	 * super.init stores. For a project without the EasyStruts nature, the file's default editor is
	 * opened and then PartInitException is thrown so that this editor does not open.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		EditorUtil.checkConflictingEditor(input);
		
		if (!(input instanceof IFileEditorInput)) {
			throw new PartInitException("InvalidInput");
		}
		super.init(site, input);

		if (!ProjectEclipseUtils.hasEasyStrutsNature(getProject())) {
			// open the editor for the non-struts project file and close this
			// one
			String name = getFile().getProjectRelativePath().toString();
			IEditorDescriptor ed = Util.getWorkbench().getEditorRegistry().getDefaultEditor(
					name);
			String editor_id = ed.getId();
			if (editor_id == null
					|| editor_id.equals(StrutsPlugin.STRUTSCONFIG_EDITOR_ID)
					|| editor_id.equals(this.getClass().getName())) {
				// Falls back to the XML multi-page editor when the default is none or is this
				// editor, so the file is not reopened in this same editor.
				editor_id = "org.eclipse.wst.xml.ui.internal.tabletree.XMLMultiPageEditorPart";
			}
			Util.getActiveWorkbenchWindow().getActivePage().openEditor(
					input, editor_id, true, IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);

			String errMessage = MessageFormat.format(
				Messages.StrutsConfigEditor_error_not_struts_project_cannot_open_file, 
				getProject().getName(), getFile().getName());
			throw new PartInitException(errMessage);
		}
		// Records this file's project as the selected project only if none has been selected yet.
		if (ProjectEclipseUtils.getSelectedProject() == null) {
			ProjectEclipseUtils.setSelectedProject(getFile().getProject());
		}
		// Called for its side effect: it registers the file as a module when the registry does not
		// know it yet.
		getModuleRef();	
		isLicenseValid();
		
	}

	public boolean isSaveAsAllowed() {
		return srcEditor.isSaveAsAllowed();
	}
		
	public boolean isModelerEnabled() {
		return !modelerDisabled;
	}
	
	/**
	 * Switching to the diagram first validates the source. If error annotations exist, a dialog is
	 * shown, the source page is forced back and the method returns before super.pageChange, so the
	 * switch is abandoned. If the last command came from the source, the modeler's redo stack is
	 * flushed and its actions are refreshed.
	 */
	protected void pageChange(int newPageIndex) {
		if (newPageIndex != SRC_PAGE) {
			if (newPageIndex == MODELER_PAGE) {
				if (validateSource()) {
					if (unifiedUndoManager.lastCommandInSource()) {
						unifiedUndoManager.getStrutsModelerCommandStack().originalFlushRedo();
						unifiedUndoManager.updateModelerActions();
					}
				} else {
					displayValidationErrorMsg();
					setActivePage(SRC_PAGE);
					return;
				}
			}
		}
		//switch the delegates for contributed actions
		menuTarget.setDelegateActions(newPageIndex == SRC_PAGE);
		
		super.pageChange(newPageIndex);
		
		// Runs after super.pageChange because updateFlowModeler only acts when getActivePage
		// already reports the diagram page.
		if (newPageIndex == MODELER_PAGE)
			updateFlowModeler();
	}
	
	/**
	 * Overridden only to make the inherited protected accessor public.
	 */
	public int getActivePage() {
		return super.getActivePage();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose() {
		super.dispose();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
		StrutsConfigOutlinePage outlinePage = getOutlinePage();
		if (outlinePage != null)
			outlinePage.removeSelectionChangedListener(this);
		
		if (flowModeler != null)
			flowModeler.getGraphicalViewer().removeSelectionChangedListener(this);
		StyledText text = srcEditor.getStyleTextControl();
		if (text != null)
			text.removeFocusListener(this);
	}
	
	/**
	 * Closes the nested editors asynchronously.
	 */
	public void close(final boolean save) {
		// Both nested editors are closed on the UI thread later, not during the call.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().closeEditor(srcEditor, save);
				if (flowModeler != null)
					getSite().getPage().closeEditor(flowModeler, save);
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapterType) {		
		//query flowModeler first
		if (flowModeler != null) {
			Object result = flowModeler.getAdapter(adapterType);
			if (result != null) return result;
		}
		Object result = super.getAdapter(adapterType);
		if (result != null) return result;
		
		return srcEditor.getAdapter(adapterType);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		// Events are ignored while the source has focus, and while this method is already
		// dispatching, which stops outline and diagram selections from echoing back and forth.
		if (srcEditorHasFocus() || isDispatching)
			return;
		
		isDispatching = true;
		// Only the first selected element is used. Edit parts come from the diagram and model
		// elements come from the outline; other objects are ignored.
		StructuredSelection ss = (StructuredSelection) event.getSelection();
		Object obj = ss.getFirstElement();
		if (obj instanceof GraphicalEditPart) {
			synchronizeFromModeler(event);
		} else if (obj instanceof StrutsModelElement) {
			synchronizeFromOutline(event);
		}
		isDispatching = false;
	}

	/**
	 * An outline selection is pushed to the diagram and then to the source.
	 */
	private void synchronizeFromOutline(SelectionChangedEvent event) {
		StrutsModelElement sme = (StrutsModelElement) ((StructuredSelection) event.getSelection()).getFirstElement();
		selectInModeler(sme);
		selectInSource(sme);
	}
	
	/**
	 * The model element matched in the outline is reused to select the source text, so an
	 * unmatched diagram part clears the outline selection and leaves the source selection
	 * unchanged.
	 */
	private void synchronizeFromModeler(SelectionChangedEvent event) {
		StructuredSelection ss = (StructuredSelection) event.getSelection();	
		GraphicalEditPart editPart = (GraphicalEditPart) ss.getFirstElement();
		StrutsModelElement sme = selectInOutline(editPart);
		selectInSource(sme);
	}

	private StrutsModelElement selectInOutline(GraphicalEditPart editPart) {
		StrutsModelElement sme = null;
		Object obj = editPart.getModel();
		if (obj instanceof StrutsActivity) {
			StrutsActivity sa = (StrutsActivity) obj;
			// Activity types 4 and 5 are resolved to an action mapping by their action config's
			// path, and type 6 to a global forward by its forward config's name. Any other type
			// leaves sme null.
			switch (sa.getNodeType()) {
			case 4:
			case 5:
				if (sa.getActionConfig() != null) {
					String path = sa.getActionConfig().getPath();
					sme = StrutsModelUtils.findActionMapping(modelManager.getSmeRoot(), path);
				}
				break;
			case 6:
				String name = sa.getForwardConfig().getName();
				sme = StrutsModelUtils.findGlobalForward(modelManager.getSmeRoot(), name);
				break;
			}
		} else if (obj instanceof StrutsTransition) {
			// A transition is resolved to a local forward: its source activity's action path finds
			// the mapping, and the transition name finds the forward within it.
			StrutsTransition transition = (StrutsTransition) obj;
			ActionConfig ac = transition.getSource().getActionConfig();
			if (ac != null) {
				String path = ac.getPath();
				String name = transition.getName();
				StrutsModelElement mapping = StrutsModelUtils.findActionMapping(modelManager.getSmeRoot(), path);
				sme = StrutsModelUtils.findActionForward(mapping, path, name);
			}
		}
		
		// A null element clears the outline selection rather than leaving a stale one.
		if (sme != null) {
			getOutlinePage().setSelection(new StructuredSelection(sme));
		} else {
			getOutlinePage().setSelection(null);
		}
		
		return sme;
	}
	
	/**
	 * The source is selected only when the element has an XML node, so the offset and length stay
	 * at -1 for a null element or node.
	 */
	private void selectInSource(StrutsModelElement sme) {
		int from = -1;
		int length = -1;
		
		if (sme != null) {
			IDOMNode node = sme.getXMLNode();
			if (node != null) {
				from = node.getStartOffset();
				length = StrutsModelUtils.getXMLNodeLength(node);
			}	
		}
		
		if (from >= 0 && length >= 0)
			selectAndReveal(from, length);
	}
	
	/**
	 * Returns the value of the element's path attribute, or null without one. For the diagram side
	 * (asSource true, with a modeler present), the value is converted through the diagram's
	 * getWebAppPath.
	 */
	private String getActionKey(StrutsModelElement actionMapping, boolean asSource) {
		String actionKey = null;
		StrutsModelElement pathAttr = actionMapping.getPathAttr();
		if (pathAttr != null) {
			actionKey = pathAttr.getXMLNode().getNodeValue();
			if (asSource && flowModeler != null) {
				actionKey = flowModeler.getConfigDiagram().getWebAppPath(actionKey);
			}
		}
		return actionKey;
	}

	// select the appropriate element in the modeler, given an element within the
	// source.
	private void selectInModeler(StrutsModelElement sme) {
		// Nothing happens when the diagram is disabled. Otherwise a lookup key is built from the
		// selected element or attribute and handed to the diagram.
		if (flowModeler == null)
			return;
		
		IDOMNode node = sme.getXMLNode();
		String key = null;
		if (node instanceof ElementImpl) {
			String nodeName = node.getNodeName();
			// Element names are compared case-insensitively. Only action and forward elements
			// produce a key; any other element leaves key null.
			if (nodeName.compareToIgnoreCase("action") == 0) {
				key = getActionKey(sme, true);
			} else if (nodeName.compareToIgnoreCase("forward") == 0) {
				// local or global
				StrutsModelElement forwardNameAttr = sme.getNameAttr();
				if (forwardNameAttr != null) {
					String forwardName = forwardNameAttr.getXMLNode().getNodeValue();
					if (sme.getParent().getXMLNode().getNodeName().compareToIgnoreCase("action") == 0) {
						// parent of forward is an action
						String sourceKey = getActionKey(sme.getParent(), true);
						String targetKey = getActionKey(sme, false);
						// Key format is "source,forwardName,target,type", as a forward transition
						// builds it. String.valueOf writes a null key as the text "null".
						key = new StringBuffer(String.valueOf(sourceKey)).append(",")
														.append(forwardName).append(",")
														.append(targetKey).append(",")
														.append(StrutsTransition.FORWARD).toString();
					} else {
						// parent of forward is <global-forwards>
						key = new StringBuffer(String.valueOf(forwardName)).append(";")
														.append(6).toString();
					}
				} // else 'name' attr is null
			} // else not an action or forward element
		} else if (node instanceof AttrImpl) {
			// For a selected path attribute of an action, or a forward attribute, the attribute's
			// raw value is used as the key without conversion.
			String nodeName = node.getNodeName();
			if (nodeName.compareToIgnoreCase("path") == 0) {
				// 'path' attr of action
				key = node.getNodeValue();
			} else if (nodeName.compareToIgnoreCase("forward") == 0) {
				// 'forward' attr of forward (in action or global)
				key = node.getNodeValue();
			} // else ignore other kinds of attr
		}

		// key may still be null here when nothing matched, and it is passed on as it is.
		flowModeler.selectGraphicalEntity(key);
	}

	public void selectAndReveal(int from, int length) {
		getSourceEditor().selectAndReveal(from, length);
	}
	
	protected void setActivePage(int pageIndex) {
		//switch the delegates for contributed actions
		menuTarget.setDelegateActions(pageIndex == SRC_PAGE);
		super.setActivePage(pageIndex);
	}
	
	public StrutsConfigOutlinePage getOutlinePage() {
		// Casts whatever outline the source editor holds. createSourceEditorPage installs a
		// StrutsConfigOutlinePage, and this returns null if that page was never set.
		return (StrutsConfigOutlinePage) srcEditor.getOutlinePage();
	}
	
	public IDOMNode getRootNode() {
		return srcEditor.getRootNode();
	}

	public StrutsModelElement getStrutsRootElement() {
		return getModelManager().getSmeRoot();
	}
	
	/**
	 * The mapping is found by the original path, so a path edited in ac still finds its old text.
	 * On success, the ModelManager is told twice: once inside updateConfig and once here. On
	 * failure it is still told once, after logging.
	 */
	public boolean updateActionConfig(ActionConfig ac) {
		boolean updated = false;
		String originalPath = ac.getOrigPath();
		StrutsModelElement action = 
			StrutsModelUtils.findActionMapping(getStrutsRootElement(), originalPath);
		if (action != null) {
			ConfigHolder holder = StrutsPlugin.getDefault().createConfig(action);
			holder.setConfig(ac);
			updated = updateConfig(holder);
		} else {
			StrutsPlugin.getDefault().log("Unable to locate existing ActionConfig w/ path: " + originalPath);
		}
		getModelManager().updatedActionConfig(ac);
		return updated;
	}
	
	/**
	 * Same flow as updateActionConfig, keyed by the forward's original name. The ModelManager is
	 * notified whether or not the text was replaced.
	 */
	public boolean updateGlobalForwardConfig(ForwardConfig fc) {
		boolean updated = false;
		String originalName = fc.getOrigName();
		StrutsModelElement gf = 
			StrutsModelUtils.findGlobalForward(getStrutsRootElement(), originalName);
		if (gf != null) {
			ConfigHolder holder = StrutsPlugin.getDefault().createConfig(gf);
			holder.setConfig(fc);
			updated = updateConfig(holder);
		} else {
			StrutsPlugin.getDefault().log("Unable to locate existing ForwardConfig w/ name: " + originalName);
		}
		getModelManager().updatedGlobalForwardConfig(fc);
		return updated;
	}
	
	/**
	 * Returns false without changing the document when there is no Struts project or the config
	 * type is not one of the seven handled. Otherwise the holder's source range is replaced with
	 * the new XML.
	 */
	public boolean updateConfig(ConfigHolder holder) {
		boolean updated = false;
		if (!hasStrutsProject())
			return updated;
		
		Object config = holder.getConfig();
		Element e = null;
		int indentLevel = 2;
		if (config instanceof DataSourceConfig) {
			e = ((DataSourceConfig) config).toElement(
						getStrutsProject().getStrutsVersion());
		} else if (config instanceof ExceptionConfig) {
			e = ((ExceptionConfig) config).toElement(
					getStrutsProject().getStrutsVersion());
		} else if (config instanceof ForwardConfig) {
			e = ((ForwardConfig) config).toElement(
						getStrutsProject().getStrutsVersion());
		} else if (config instanceof FormBeanConfig) {
			e = ((FormBeanConfig) config).toElement(
						getStrutsProject().getStrutsVersion());
		} else if (config instanceof ActionConfig) {
			e = ((ActionConfig) config).toElement(
					getStrutsProject().getStrutsVersion());
		} else if (config instanceof MessageResourcesConfig) {
			e = ((MessageResourcesConfig) config).toElement(
					getStrutsProject().getStrutsVersion());
		} else if (config instanceof PlugInConfig) {
			e = ((PlugInConfig) config).toElement(
					getStrutsProject().getStrutsVersion());
		} else {
			StrutsPlugin.getDefault().log("#updateConfig unable to identify type: " + config.getClass());
			return updated;
		}
		// Trimming drops the leading indent that stringifyElement adds, because the replaced range
		// starts at the old start tag, after its existing indentation. Inner lines keep the
		// two-level indent.
		String fragment = stringifyElement(e, indentLevel).trim();
		try {
			getDocument().replace(holder.getSrcOffset(), holder.getSrcLength(), fragment);
			if (config instanceof ActionConfig) {
				getModelManager().updatedActionConfig((ActionConfig) config);
			} else if (config instanceof ForwardConfig) {
				getModelManager().updatedGlobalForwardConfig((ForwardConfig) config);
			}
			updated = true;
		} catch (BadLocationException e1) {
			StrutsPlugin.getDefault().log(e1);
		}
		
		return updated;
	}
	
	public boolean hasGlobalForward(String modelForwardName) {
		return StrutsModelUtils.findGlobalForward(getStrutsRootElement(), 
				modelForwardName) != null;
	}

	public boolean hasActionForward(String actionPath, String modelForwardName) {
		return StrutsModelUtils.findActionForward(getStrutsRootElement(), 
				actionPath, modelForwardName) != null;
	}

	/**
	 * First makes sure a data-sources container exists; 0 signals failure. The fragment is then
	 * placed by looking the container up again in the model, which is fed from the document
	 * through the ModelManager listener, instead of using the returned offset.
	 */
	public void addDataSourceConfig(DataSourceConfig datasourceConfig) {
		if (!hasStrutsProject())
			return;
		
		int datasourceIndex = addTopLevelContainerConfig(
					StrutsModelElement.DATA_SOURCES_TAG, "data-sources");
		if (datasourceIndex == 0) {
			StrutsPlugin.getDefault().log("<data-sources> tag not found.");
			return;
		}
		
		String fragment = stringifyElement(
				datasourceConfig.toElement(getStrutsProject().getStrutsVersion()), 2);
		//Write fragment to current document at given index.
		insertFragment(StrutsModelElement.DATA_SOURCES_TAG, StrutsModelElement.DATA_SOURCE_TAG, fragment);	
	}

	/**
	 * Same steps as addDataSourceConfig for form-beans: ensure the container, then append after
	 * the last form-bean child, or right after the container's start tag when it has none.
	 */
	public void addFormBeanConfig(FormBeanConfig formBeanConfig) {
		if (!hasStrutsProject())
			return;
		
		int formBeansIndex = addTopLevelContainerConfig(
				StrutsModelElement.FORM_BEANS_TAG, "form-beans");
		if (formBeansIndex == 0) {
			StrutsPlugin.getDefault().log("<form-beans> tag not found.");
			return;
		}
		
		String fragment = stringifyElement(
				formBeanConfig.toElement(getStrutsProject().getStrutsVersion()), 2);
		//Write fragment to current document at given index.
		insertFragment(StrutsModelElement.FORM_BEANS_TAG, StrutsModelElement.FORM_BEAN_TAG, fragment);	
	}	
	
	/**
	 * A null or empty action path means a global exception. Otherwise the trimmed path selects the
	 * action mapping that receives the exception.
	 */
	public void addExceptionConfig(final String actionPath, ExceptionConfig exceptionConfig) {
		final String currPath = Util.isNullOrEmpty(actionPath) ? null : actionPath.trim();
		
		if (currPath == null) {
			addGlobalExceptionConfig(exceptionConfig);
		} else {
			addActionExceptionConfig(StrutsModelUtils.findActionMapping(
					getStrutsRootElement(), currPath), exceptionConfig);
		}
		
	}

	/**
	 * Ensures a global-exceptions container exists, then appends the exception at indent level 2
	 * after the last existing exception child.
	 */
	public void addGlobalExceptionConfig(ExceptionConfig exceptionConfig) {
		if (!hasStrutsProject())
			return;
		
		int exceptionIndex = addTopLevelContainerConfig(
				StrutsModelElement.GLOBAL_EXCEPTIONS_TAG, "global-exceptions");
		if (exceptionIndex == 0) {
			StrutsPlugin.getDefault().log("<global-exceptions> tag not found.");
			return;
		}
		
		String fragment = stringifyElement(
				exceptionConfig.toElement(getStrutsProject().getStrutsVersion()), 2);
		//Write fragment to current document at given index.
		insertFragment(StrutsModelElement.GLOBAL_EXCEPTIONS_TAG, 
				StrutsModelElement.EXCEPTION_TAG, fragment);	
	}
	
	/**
	 * The diagram's model is told about the new global forward only after the text has been
	 * inserted.
	 */
	public void addGlobalForwardConfig(ForwardConfig forwardConfig) {
		if (!hasStrutsProject())
			return;
		
		int forwardIndex = addTopLevelContainerConfig(
				StrutsModelElement.GLOBAL_FORWARDS_TAG, "global-forwards");
		if (forwardIndex == 0) {
			StrutsPlugin.getDefault().log("<global-forwards> tag not found.");
			return;
		}
		
		String fragment = stringifyElement(
				forwardConfig.toElement(getStrutsProject().getStrutsVersion()), 2);
		//Write fragment to current document at given index.
		insertFragment(StrutsModelElement.GLOBAL_FORWARDS_TAG, 
					StrutsModelElement.FORWARD_TAG, fragment);	
		getModelManager().createdGlobalForwardConfig(forwardConfig);
	}
	
	/**
	 * Child fragments of an action use indent level 3. A self-closing action is first opened into
	 * a start and end tag pair and the fragment goes on the blank line this creates; otherwise it
	 * goes after the action's last exception child.
	 */
	public void addActionExceptionConfig(final StrutsModelElement actionModelElement, ExceptionConfig exceptionConfig) {
		if (!hasStrutsProject())
			return;
		
		int exceptionIndex = 0;
		String fragment = stringifyElement(
				exceptionConfig.toElement(getStrutsProject().getStrutsVersion()), 3); //indent
		if (((ElementImpl) actionModelElement.getXMLNode()).isEmptyTag()) {
			exceptionIndex = openEmptyTag(actionModelElement.getXMLNode());
			insertFragment(exceptionIndex, fragment);
		} else {
			insertFragment(actionModelElement, StrutsModelElement.EXCEPTION_TAG, fragment);
		}	
	}
	
	/**
	 * Resolves the mapping by its current path. When none is found, the failure is only logged and
	 * no text is written.
	 */
	public void addActionForwardConfig(String actionPath, ForwardConfig forwardConfig) {
		StrutsModelElement actionME = StrutsModelUtils.findActionMapping(getStrutsRootElement(), 
				actionPath);
		if (actionME != null)
			addActionForwardConfig(actionME, forwardConfig);
		else {
			StrutsPlugin.getDefault().log("AddActionForwardConfig error: Unable to add Action->Forward: " +
					"action=" + actionPath + " forward=" + forwardConfig.getName());
		}
	}
	
	public void addActionForwardConfig(final StrutsModelElement actionModelElement, ForwardConfig forwardConfig) {
		if (!hasStrutsProject())
			return;
		
		int forwardIndex = 0;
		String fragment = stringifyElement(
				forwardConfig.toElement(getStrutsProject().getStrutsVersion()), 3); //indent
		if (((ElementImpl) actionModelElement.getXMLNode()).isEmptyTag()) {
			forwardIndex = openEmptyTag(actionModelElement.getXMLNode());
			insertFragment(forwardIndex, fragment);
		} else {
			insertFragment(actionModelElement, 
					StrutsModelElement.FORWARD_TAG, fragment);
		}
	}
	
	/**
	 * Routing mirrors addExceptionConfig: a null or empty path gives a global forward, otherwise a
	 * local forward under the action found for the trimmed path.
	 */
	public void addForwardConfig(final String actionPath, ForwardConfig forwardConfig) {
		final String currPath = Util.isNullOrEmpty(actionPath) ? null : actionPath.trim();
		
		if (currPath == null) {
			addGlobalForwardConfig(forwardConfig);
		} else {
			addActionForwardConfig(StrutsModelUtils.findActionMapping(
					getStrutsRootElement(), currPath), forwardConfig);
		}
	}
	
	/**
	 * The action goes into the first action-mappings container, which is created when missing, and
	 * the ModelManager is then told about the new action config.
	 */
	public void addActionConfig(ActionConfig actionConfig) {
		if (!hasStrutsProject())
			return;
		
		int actionIndex = addTopLevelContainerConfig(
				StrutsModelElement.ACTION_MAPPINGS_TAG, "action-mappings");
		if (actionIndex == 0) {
			StrutsPlugin.getDefault().log("<action-mappings> tag not found.");
			return;
		}
		
		String fragment = stringifyElement(
				actionConfig.toElement(getStrutsProject().getStrutsVersion()), 2);
		//Write fragment to current document at given index.
		insertFragment(StrutsModelElement.ACTION_MAPPINGS_TAG, StrutsModelElement.ACTION_TAG, fragment);
		getModelManager().createdActionConfig(actionConfig);
	}
	
	/**
	 * Message resources and plug-ins sit directly under the root element at indent level 1, so no
	 * container is created first.
	 */
	public void addMessageResourcesConfig(MessageResourcesConfig messageResourcesConfig) {
		if (!hasStrutsProject())
			return;
		
		String fragment = stringifyElement(
				messageResourcesConfig.toElement(getStrutsProject().getStrutsVersion()), 1);
		insertFragment(getStrutsRootElement(), StrutsModelElement.MESSAGE_RESOURCES_TAG, fragment);	
	}
	
	public void addPlugIn(PlugInConfig plugInConfig) {
		if (!hasStrutsProject())
			return;
		
		String fragment = stringifyElement(
				plugInConfig.toElement(getStrutsProject().getStrutsVersion()), 1);
		insertFragment(getStrutsRootElement(), StrutsModelElement.PLUG_IN_TAG, fragment);	
	}

	protected XMLOutputController getXMLOutputter() {
		return XMLOutputterFactory.getSingleton().getOutputter();
	}

	protected String stringifyElement(Element e, int indentLevel) {
		return stringifyElement(e, indentLevel, false);
	}
	
	/**
	 * Each line of the serialized element is prefixed with indentLevel copies of the outputter's
	 * indent unit. Example: with a two-space unit and level 2, "<a>\n  <b/>\n</a>" becomes "
	 * <a>\n      <b/>\n    </a>". A level below 1 returns the outputter's text unchanged.
	 */
	protected String stringifyElement(Element e, int indentLevel, boolean isParent) {
		XMLOutputController xmlOut = getXMLOutputter();
		String fragment = xmlOut.outputString(e);
	
		if (indentLevel < 1)
			return fragment;
		
		//first indent to where the element goes
		String indent = "";
		for (int i = 0; i < indentLevel; i++) {
			indent += xmlOut.getIndent();
		}
		
		//insert indent whenever you read a new line char
		StringBuffer indentedFragment = new StringBuffer(fragment.length() + 10);
		indentedFragment.append(indent);
		int len = fragment.length();
		for (int i = 0; i < len; i++) {
			char c = fragment.charAt(i);
			indentedFragment.append(c);
			// The indent is added after every newline, so a fragment ending in a newline would
			// also end with indent spaces.
			if (c == '\n')
				indentedFragment.append(indent);
		}
		
		return indentedFragment.toString();
	}
	
	/**
	 * Targets the first container of the given type found under the root, even when the file has
	 * several.
	 */
	protected void insertFragment(int parentModelType, 
									int listModelType,
									String fragment) {
		// insert into the first element of the given parent type
		insertFragment(StrutsModelUtils.findFirstElement(
				getStrutsRootElement(), parentModelType),
											listModelType,
											fragment);
	}
	
	protected void insertFragment(StrutsModelElement parent, 
												  int listModelType,
												  String fragment) {
		int index = 0;
		
		// findLastInsertIndex is read as a 1-based child position. A value of 0 or less inserts
		// right after the parent's start tag; a value of k inserts after the end of child k-1.
		index = StrutsModelUtils.findLastInsertIndex(parent, listModelType);
		StrutsModelElement insertBefore = null;

		int prefixOffset;
		if (index <= 0) {
			ElementImpl ele = (ElementImpl) parent.getXMLNode();
			prefixOffset = ele.getStartEndOffset();
		} else {
			insertBefore = parent.getChildren()[index - 1];
			prefixOffset = insertBefore.getXMLNode().getEndOffset();
		}
		
		//Write fragment to current document at given index.
		try {
			// Moves the fragment onto its own line when other text comes before the insertion
			// point on the same line; the returned offset accounts for any newline added.
			int offset = insertNewLineIfNeeded(prefixOffset);
			this.getDocument().replace(offset, 0, fragment);
			updateFlowModeler();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts at a raw offset with no newline handling, and is used with offsets returned by
	 * openEmptyTag.
	 */
	protected void insertFragment(int index, String fragment) {
		try {
			IDocument document = this.getDocument();
			document.replace(index, 0, fragment);
			updateFlowModeler();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Moves index past a closing '>' if it is the first non-whitespace character
	 * found after index. Useful for elements that have no children, but could have 
	 * spaces between <elementName [spaces] />
	 */
	public int correctInsertIfNeeded(int index) {
		// Checks at most 20 characters. Example: index pointing at " >" returns index+2. If the
		// first non-whitespace character is not '>', or fewer than 20 characters remain so get
		// throws, the index is returned unchanged.
		int moveAhead = index;
		int look_ahead = 20;
		int i = 0;
		try {
			String s = getDocument().get(index, look_ahead);
			for (i = 0; i < look_ahead; i++) {
				char c = s.charAt(i);
				if (!Character.isWhitespace(c)) {
					if (c == '>') {
						moveAhead = index + i + 1;
					}
					break;
				}	
			}
		} catch (BadLocationException e) {
			//skip
		}
		return moveAhead;
	}
	
	private IDocument getDocument() {
		// Works only once the source page exists, since the document comes from the source
		// editor's provider and input.
		return srcEditor.getDocumentProvider().getDocument(srcEditor.getEditorInput());
	}
	
	/**
	 * Inserts a newline at the given index if the text before it on the same line
	 * is not only whitespace, and returns the offset to insert at.
	 */
	public int insertNewLineIfNeeded(int index) {
		// Example: at an offset right after "<action path=\"/a\"/>" on a line, the text before it
		// is not blank, so "\n" is inserted and offset+1 is returned. The inserted newline has no
		// indentation; the fragment's own leading indent supplies it.
		int offset = index;
		IDocument doc = getDocument();
		try {
			int lineNum = doc.getLineOfOffset(offset);
			int lineIndex = doc.getLineOffset(lineNum);
			String s = doc.get(lineIndex, offset - lineIndex);
			//trim whitespace
			s = s.trim();
			//if we have any remaining non-whitespace we need to insert a newline
			if (s.length() != 0) {
				doc.replace(index, 0, "\n");
				offset++;
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return offset;
	}
	
	/**
	 * Returns the text between the start of the node's line and the node. Whitespace is returned
	 * as is, keeping tabs; otherwise every non-whitespace character becomes a space so the column
	 * width is preserved. Example: "<a><b/>" with the node at <b/> gives three spaces. Returns
	 * null if the offsets are invalid.
	 */
	public String computeIndent(IDOMNode empty) {
		String indent = null;
		IDocument doc = getDocument();
		try {
			int lineNum = doc.getLineOfOffset(empty.getStartOffset());
			int lineIndex = doc.getLineOffset(lineNum);
			String s = doc.get(lineIndex, empty.getStartOffset() - lineIndex);
			//if whitespace just return
			if (s.trim().length() == 0) {
				indent = s;
			} else {
				char[] chars = s.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					char c = chars[i];
					if (!Character.isWhitespace(c)) {
						chars[i] = ' ';
					}
				}
				indent = new String(chars);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return indent;
	}
	
	public int openEmptyTag(IDOMNode empty)  {
		// The last two characters of a self-closing element are "/>". They are replaced with
		// ">\n\n", and offset+3 lands just after the second newline, where the closing tag is
		// written.
		int offset = empty.getEndOffset() - 2;
		try {
			getDocument().replace(offset, 2, ">\n\n");
			offset += 3;
			
			// The closing tag gets the element's own indentation so it lines up with the opening
			// tag.
			String indent = computeIndent(empty);
			StringBuffer buf = new StringBuffer(String.valueOf(indent));
			buf.append("</").append(empty.getNodeName()).append(">\n");
			getDocument().replace(offset, 0, buf.toString());
			// Stepping back one character puts the offset on the blank line between the tags,
			// where callers insert child fragments.
			offset--;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		
		return offset;
	}
	
	/**
	 * Returns the offset where children of the container can be inserted: the start of the closing
	 * tag for an existing non-empty container, the blank line of an opened empty one, or the point
	 * just after the start tag of a newly created container. It returns 0 when the document
	 * rejects an edit, and callers treat 0 as failure.
	 */
	public int addTopLevelContainerConfig(
			int configType, String xmlTag) {
		int startOffset = 0;
		StrutsModelElement configDecl = 
			StrutsModelUtils.findFirstElement(getStrutsRootElement(), configType);
		if (configDecl != null) {
			IDOMNode existingNode = configDecl.getXMLNode();
			// A matching model element whose node is not an element falls through, and a new
			// container is created.
			if (existingNode.getNodeType() == Node.ELEMENT_NODE) {
				if (! ((ElementImpl) existingNode).isEmptyTag()) {
					return ((ElementImpl)existingNode).getEndStartOffset();
				} else {
					//it's empty so we need to make it a full block open and close.
					return openEmptyTag(existingNode);
				} 
			}
		}
		
		StrutsModelElement parent = getStrutsRootElement();
		StrutsModelElement prevSibling = null;
		if (parent == null) {
			startOffset = 0;
		} else {
			int siblingIndex = StrutsModelUtils.findLastInsertIndex(getStrutsRootElement(), configType);
			// With no earlier sibling, the container goes just after the root's start tag.
			// Otherwise it goes right after the last sibling that precedes it.
			if (siblingIndex <= 0) {
				startOffset = ((ElementImpl) parent.getXMLNode()).getStartEndOffset();
			} else {
				prevSibling = parent.getChildren()[siblingIndex - 1];
				startOffset = prevSibling.getXMLNode().getEndOffset();
			}	
		}
		
		// The new container is serialized at indent level 1. It is written as newline, fragment,
		// newline so it sits on its own line.
		Element e = new Element(xmlTag);
		String fragment = stringifyElement(e, 1, true);
		try {
			//insert the container on its own line
			getDocument().replace(startOffset++, 0, "\n");
			getDocument().replace(startOffset, 0, fragment);
			getDocument().replace(startOffset + fragment.length(), 0, "\n");
			// Example: starting at 100, "\n" goes in at 100 and the fragment starts at 101. The
			// result is 101 plus the position of the fragment's first '>' plus 1, which is just
			// past the start tag.
			return startOffset + fragment.indexOf('>') + 1;
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		return 0;	
	}

	/**
	 * Returns the element's exact text from its start offset to its end offset, or an empty string
	 * if the offsets are invalid for the document.
	 */
	public String getStrutsModelElementSrc(StrutsModelElement sme) {
		String src = "";
		IDOMNode node = sme.getXMLNode();
		int offset = node.getStartOffset();
		int length = node.getEndOffset() - offset;
		try {
			src = getDocument().get(offset, length);
		} catch (BadLocationException e) {
			// skip
		}
		
		return src;
	}
	
	/**
	 * Parses the element's text into a ConfigHolder using the module's Struts version. Any
	 * exception gives null.
	 */
	public ConfigHolder getStrutsConfig(StrutsModelElement sme) {
		ConfigHolder holder = null;
		try {
			String src = getStrutsModelElementSrc(sme);
			holder = EasyStrutsConfigLoader.retriveBasicConfig(
					getModuleRef().getStrutsVersion(), src);
		} catch (Exception e) {
			//skip
		}
		return holder;
	}
	
	/**
	 * Removes the document text between the given offsets.
	 * 
	 * @param from
	 * @param to
	 * @throws BadLocationException
	 */
	public void deleteRange(int from, int to) throws BadLocationException {
		// Removes the range [from, to). For example, from 10 to 25 deletes 15 characters. A
		// BadLocationException is caught here and does not reach callers.
		try {
			getDocument().replace(from, to - from, "");
		} catch (BadLocationException e) {
			// skip
		}
	}

	/**
	 * Removes the node's text from its start offset to its end offset. The ModelManager is
	 * notified only when a holder is supplied.
	 */
	public void deleteStrutsModelElement(StrutsModelElement sme, ConfigHolder holder) {
		IDOMNode node = sme.getXMLNode();
		int from = node.getStartOffset();
		int to = node.getEndOffset();
		try {
			deleteRange(from, to);
			if (holder != null)
				getModelManager().deletedConfig(holder);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public void deleteActionConfig(ActionConfig ac) {
		if (ac == null)
			return;
		
		// Found by the config's current path, not its original one, and nothing happens when no
		// mapping matches.
		StrutsModelElement action = StrutsModelUtils.findActionMapping(getModelManager().getSmeRoot(), ac.getPath());
		if (action != null)
			deleteStrutsModelElement(action, new ConfigHolder(ac));
	}

	/**
	 * Removes the first global forward whose name matches fc's current name, and notifies the
	 * ModelManager with a holder built from fc.
	 */
	public void deleteGlobalForwardConfig(ForwardConfig fc) {
		StrutsModelElement sme = StrutsModelUtils.findGlobalForward(getModelManager().getSmeRoot(), fc.getName());
		if (sme != null) 
			deleteStrutsModelElement(sme, new ConfigHolder(fc));
	}
	
	/**
	 * The local forward is looked up under the given action path by forward name; when nothing
	 * matches, the document is left unchanged.
	 */
	public void deleteLocalForwardConfig(String actionPath, ForwardConfig fc) {
		StrutsModelElement sme = StrutsModelUtils.
			findActionForward(getModelManager().getSmeRoot(), actionPath, fc.getName());
		if (sme != null)
			deleteStrutsModelElement(sme, new ConfigHolder(fc));
	}
	
	/**
	 * Replaces the node's whole text with a fragment serialized at indent level 2. Unlike
	 * updateConfig, this fragment is not trimmed, so the node's existing indentation stays in
	 * front of the new indent.
	 */
	public void updateStrutsModelElement(StrutsModelElement sme, ConfigHolder holder) {
		IDOMNode node = sme.getXMLNode();
		int from = node.getStartOffset();
		int to = node.getEndOffset();
		try {
			Element e = null;
			String fragment = null;
			Object config = holder.getConfig();
			if (config instanceof DataSourceConfig) {	
				e = ((DataSourceConfig) config).toElement(getStrutsProject().getStrutsVersion());
				fragment = stringifyElement(e, 2);
			} else if (config instanceof FormBeanConfig) {
				e = ((FormBeanConfig) config).toElement(getStrutsProject().getStrutsVersion());
				fragment = stringifyElement(e, 2);
			} else if (config instanceof ActionConfig) {
				e = ((ActionConfig) config).toElement(getStrutsProject().getStrutsVersion());
				fragment = stringifyElement(e, 2);
			} else if (config instanceof ForwardConfig) {
				e = ((ForwardConfig) config).toElement(getStrutsProject().getStrutsVersion());
				fragment = stringifyElement(e, 2);
			} else if (config instanceof ExceptionConfig) {
				e = ((ExceptionConfig) config).toElement(getStrutsProject().getStrutsVersion());
				fragment = stringifyElement(e, 2);
			} else if (config instanceof MessageResourcesConfig) {
				e = ((MessageResourcesConfig) config).toElement(getStrutsProject().getStrutsVersion());
				fragment = stringifyElement(e, 2);
			} else if (config instanceof PlugInConfig) {
				e = ((PlugInConfig) config).toElement(getStrutsProject().getStrutsVersion());
				fragment = stringifyElement(e, 2);
			}
			
			getDocument().replace(from, to - from, fragment);
			if (holder != null)
				getModelManager().updatedConfig(holder);
		} catch (BadLocationException e) {
			//skip
		}
	}

	protected void updateFlowModeler() {
	    // Refreshes the diagram only while it is the active page. Edits made on the source page
	    // reach the diagram through pageChange, which calls this after the switch.
	    if (getActivePage() == MODELER_PAGE)
			if (flowModeler != null) {
				flowModeler.resetInput(getModelManager());
			}
	}

	public void focusGained(FocusEvent e) {
		setSrcEditorHasFocus(true);
		// Entering the source text clears the outline selection, which leaves the outline without
		// a selection that no longer matches the caret.
		getOutlinePage().setSelection(null);
	}

	public void focusLost(FocusEvent e) {
		setSrcEditorHasFocus(false);
	}

	public void setSrcEditorHasFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}
	
	public boolean srcEditorHasFocus() {
		return hasFocus;
	}
	
	public StrutsEditor getFlowModeler() {
		return flowModeler;
	}
	
	public ModelManager getModelManager() {
		return modelManager;
	}
	
	/**
	 * Runs source validation with false, then scans the annotation model and stops at the first
	 * error annotation. Warnings and other annotation types do not make the source invalid.
	 */
	public boolean validateSource() {
		boolean valid = true;
		SourceEditor se = getSourceEditor();
		se.validate(false);
		Iterator iterator = se.getAnnotationModel().getAnnotationIterator();
		while (iterator.hasNext() && valid) {
		    Annotation a = (Annotation) iterator.next();
		    if (a.getType().equals(SourceEditor.ERROR_ANNOTATION_TYPE)) {
		    	valid = false;
		    }
		}
		
		return valid;
	}
	
	protected void displayValidationErrorMsg() {
		// Opened with a null parent shell, so the dialog is not tied to this editor's window.
		MessageDialog.openError(null, 
				Messages.StrutsConfigEditor_dialog_error_title_source_validation, 
				Messages.StrutsConfigEditor_dialog_error_message_flow_view_inaccessible);
	}
	
	public long getCommandCounter() {
		// Post-increment: the first call returns 0, the next 1, and so on.
		return commandCounter++;
	}
	
	private void isLicenseValid() {
		vU.A__111164asdfae2342fa(true);
	}

}
