/*
 * Hosts a GEF graphical diagram of a Struts configuration file inside a flyout-palette editor,
 * kept in step with a shared Struts model manager and a unified undo manager. The constructor
 * installs a custom command stack in the edit domain and links it both ways with the undo manager.
 * It also registers the editor as the model manager's event listener and as a preference listener.
 * setInput builds the StrutsConfigDiagram from the input file; createGraphicalViewer configures
 * the root edit part, zoom, keys, menu, preference-driven colours and fonts, then shows the
 * diagram. Model events refresh the diagram and turn renames into undoable commands. Saving writes
 * the diagram as XML to a companion ".mex" file, and dirty state combines a manual flag with the
 * command stack's own state.
 */
package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.modeling.core.ModelerConstants;
import com.privavik.eclipse.modeling.core.ModelerImages;
import com.privavik.eclipse.modeling.core.ModelerPalettePreferences;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.action.RefreshFlowViewAction;
import com.privavik.eclipse.struts.editor.model.ModelManager;
import com.privavik.eclipse.struts.editor.modeler.actions.OrthogonalLayoutAction;
import com.privavik.eclipse.struts.editor.modeler.actions.ResetRoutingAction;
import com.privavik.eclipse.struts.editor.modeler.actions.StrutsPropertiesAction;
import com.privavik.eclipse.struts.editor.modeler.actions.ToggleGridVisibilityAction;
import com.privavik.eclipse.struts.editor.modeler.actions.ToggleRoutingTypeAction;
import com.privavik.eclipse.struts.editor.modeler.actions.ToggleSnapToGridAction;
import com.privavik.eclipse.struts.editor.modeler.model.ModelerPreferenceChangeListener;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.model.commands.ActivityPropertiesCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsFileDropTargetListener;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsScalableFreeformRootEditPart;
import com.privavik.eclipse.struts.editor.modeler.ui.IContentOverviewPage;
import com.privavik.eclipse.struts.editor.modeler.ui.StrutsScrollingGraphicalViewer;
import com.privavik.eclipse.struts.editor.xml.UnifiedUndoManager;
import com.privavik.struts.easystruts.core.IStrutsModelEventListener;
import com.privavik.struts.easystruts.core.IStrutsModelManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.ForwardConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.parts.ScrollableThumbnail;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.dnd.TemplateTransferDragSourceListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PanningSelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.AlignmentAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.MatchHeightAction;
import org.eclipse.gef.ui.actions.MatchWidthAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.gef.ui.stackview.CommandStackInspectorPage;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.PageBook;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Main modeler editor part.
 */
public class StrutsEditor extends GraphicalEditorWithFlyoutPalette
	implements IStrutsModelEventListener {

	/**
	 * Preference key names for the palette's dock location, size and state.
	 */
	protected static final String PALETTE_DOCK_LOCATION = "Dock location"; //$NON-NLS-1$
	protected static final String PALETTE_SIZE = "Palette Size"; //$NON-NLS-1$
	protected static final String PALETTE_STATE = "Palette state";	 //$NON-NLS-1$
	protected static final int DEFAULT_PALETTE_SIZE = 130;
	/**
	 * Source of Struts model events, with this editor registered as its listener. Several methods
	 * cast it to ModelManager to reach the text editor, so it must be that concrete type.
	 */
	private IStrutsModelManager modelManager; 
	/**
	 * Null until setInput or performBackgroundTask runs. It is replaced by revert and refreshed in
	 * place by model events and saving.
	 */
	private StrutsConfigDiagram diagram;
	/**
	 * Built lazily by getCommonKeyHandler and shared by the graphical viewer and the overview
	 * page's outline viewer.
	 */
	private KeyHandler sharedKeyHandler;
	private IFile file;
	private PaletteRoot pRoot;
	/**
	 * Last dirty state seen by commandStackChanged, so PROP_DIRTY fires only once while the editor
	 * stays dirty.
	 */
	private boolean savePreviouslyNeeded;
	/**
	 * Installed as the edit domain's command stack, so getCommandStack() returns this instance. It
	 * is also registered with the unified undo manager, and rename commands from model events run
	 * on it directly.
	 */
	private StrutsModelerCommandStack modelerStack = new StrutsModelerCommandStack();
	/**
	 * Shared undo manager, linked in the constructor as the owner of modelerStack and used by
	 * updatedGlobalForwardConfig to flush redo history.
	 */
	private UnifiedUndoManager unifiedUndoManager;
	
	/**
	 * Kept after configureGraphicalViewer so its zoom manager and grid layer can be reached
	 * without casting the viewer's root.
	 */
	private StrutsScalableFreeformRootEditPart root;
	/**
	 * Stored and returned only through setLayoutMode and getLayoutMode; no code here interprets
	 * the value.
	 */
	private int layoutMode;
	/**
	 * True only while doSave runs; the finally block in doSave resets it even when the save fails.
	 */
	private boolean editorSaving = false;	
	/**
	 * Marks changes the command stack does not track. makeDirty sets it, and it is cleared only
	 * after createMex succeeds in doSave.
	 */
	private boolean dirtyFlag = false;
	/**
	 * Starts true and changes only through setFirstLoad.
	 */
	private boolean firstLoad = true;
	
	// background loading fields
	
	protected static final boolean USE_BACKGROUND_LOADING = false;
	
	private Thread asyncInitThread;
	/**
	 * Parent of the activity indicator and the diagram control; stackLayout decides which of the
	 * two is visible.
	 */
	private Composite containerComposite;
	private StackLayout stackLayout;
	/**
	 * Result of the initialisation task. It stays null until createPartControl1 has run that task,
	 * and isDiagramLoaded reads it.
	 */
	private IStatus initStatus;
	private AsyncTextActivityIndicator activityIndicator = new AsyncTextActivityIndicator();
	/**
	 * Built from the plugin preference store and shared by the palette viewer and the flyout
	 * palette through getPalettePreferences.
	 */
	private ModelerPalettePreferences palettePreferences;
	/**
	 * Held so dispose can remove the exact instance that the constructor registered.
	 */
	private ModelerPreferenceChangeListener preferenceListener;
	
    /**
     * Create the Modeler editor part passing the given modelManager and 
     * UnifiedUndoManager
     * @param modelManager
     * @param undoManager
     */
    public StrutsEditor(
    		IStrutsModelManager modelManager,
    		UnifiedUndoManager undoManager){
    	super();
    	// The edit domain takes modelerStack before the viewers and actions are built, so every
    	// GEF action bound to the command stack uses this stack.
    	DefaultEditDomain editDomain = new DefaultEditDomain(this);
    	editDomain.setCommandStack(modelerStack);
    	setEditDomain(editDomain);
    	this.modelManager = modelManager;
		// From here on, deletion and update events call back into this editor. Those handlers
		// dereference diagram, which only setInput or performBackgroundTask creates.
		this.modelManager.setStrutsModelEventListener(this);
    	this.unifiedUndoManager = undoManager;
    	// The link is two-way: the unified manager knows the modeler stack, and the stack knows
    	// the unified manager.
    	this.unifiedUndoManager.setModelerUndoManager(modelerStack);
    	this.modelerStack.setUnifiedUndoManager(undoManager);
    	
    	// The cast to ModelManager throws ClassCastException for any other IStrutsModelManager
    	// implementation.
    	this.modelerStack.setStrutsConfigEditor(
    			((ModelManager) modelManager).getStrutsConfigEditor());
    	
    	IPreferenceStore ps = 
    		StrutsPlugin.getDefault().getPreferenceStore();
    	
    	// The listener is assigned inline so the same reference is available to dispose.
    	ps.addPropertyChangeListener(
    			preferenceListener = new ModelerPreferenceChangeListener(this,ps));
    	palettePreferences = new ModelerPalettePreferences(StrutsPlugin.getDefault().getPreferenceStore());
    }
    
    public void dispose() {
    	// The listener is removed before super.dispose so the plugin-wide store no longer notifies
    	// this editor after it is gone.
    	StrutsPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);
    	super.dispose();
    }
    
    public UnifiedUndoManager getUnifiedUndoManager(){
    	return unifiedUndoManager;
    }
    
    /**
     * Closes through the workbench page, passing save on so the page decides whether to save
     * first.
     */
    protected void closeEditor(boolean save) {
		getSite().getPage().closeEditor(this, save);
	}
    
    /**
     * Puts a text indicator on top of a StackLayout, runs the initialisation, then lets
     * postBackgroundInit swap in the diagram. The Runnable is invoked with run(), so
     * initialisation happens on the calling thread before this method returns.
     */
    public void createPartControl1(Composite parent){
    	
    	// parent gets a StackLayout control and two children - activity indicator and diagram
    	containerComposite = new Composite(parent, SWT.NONE);
    	stackLayout = new StackLayout();
    	containerComposite.setLayout(stackLayout);
    	
    	// create the text activity control
    	activityIndicator.createControl(containerComposite);
    	// This text stays on screen if initialisation fails, because postBackgroundInit replaces
    	// it only on an OK status.
    	activityIndicator.setText("Loading Diagram . . ."); //$NON-NLS-1$
    	
    	// display the activity indicator
    	stackLayout.topControl = activityIndicator.getControl();
    	// layout(true) is needed for the StackLayout to display the newly chosen topControl.
    	containerComposite.layout(true);
    	
    	// issue the initialization code    	
    	new Runnable() {
    		public void run() {
    			try {
					// Any exception becomes an ERROR status. The finally block guarantees
					// postBackgroundInit runs and sees the status assigned in either branch.
					initStatus = performBackgroundTask();
				} catch (Exception e) {
					initStatus = new StatusInfo(IStatus.ERROR, e.getLocalizedMessage());
				} finally {
					postBackgroundInit();
				}
    		}
    	}.run();
    	
    }
    
    /**
     * Reads the file from the editor input and builds the diagram. A non-file input
     * (ClassCastException) or a failing diagram constructor is returned as an ERROR status
     * carrying the plugin id and the exception, instead of being thrown.
     */
    protected IStatus performBackgroundTask() {
    	IStatus status = Util.getOKStatus();			
		
    	try {
			// diagram creation
			IEditorInput input = getEditorInput();
			file = ((IFileEditorInput)input).getFile();
			diagram = new StrutsConfigDiagram(modelManager, file,this);
		} catch (Exception e){
			status = new Status(IStatus.ERROR, StrutsPlugin.getId(), 0, e.getMessage(), e);
		}
		
		return status;
    }
    
    /**
     * Returns true with no condition, so isDiagramLoaded never takes its IllegalStateException
     * branch through this implementation.
     */
    protected boolean isBackgroundTaskComplete() {    	
    	return true;
    }
    
    // UI Support for use by key handlers, saveState/loadState actions, etc.
    
    public boolean isDiagramLoadingComplete() {
    	return isBackgroundTaskComplete();
    }
    
    /**
     * Throws only while loading is incomplete; otherwise it reports whether initStatus is OK,
     * which needs createPartControl1 to have set it.
     */
    public boolean isDiagramLoaded() throws IllegalStateException {
    	if (!isDiagramLoadingComplete())
    		throw new IllegalStateException("Diagram loading in progress."); //$NON-NLS-1$
    	
    	return initStatus.isOK();
    }
    
    
    // UI work per completion of initialization task
    
    protected void postBackgroundInit() {
    	// The real GEF part control is built only for an OK status; on error the loading indicator
    	// remains the top control.
    	if (initStatus.isOK()) {    	
    		new Runnable() {
    			public void run() {
    				// StrutsEditor.super is required inside the anonymous Runnable to reach the
    				// inherited createPartControl, which in turn calls createGraphicalViewer
    				// below.
    				StrutsEditor.super.createPartControl(containerComposite);
    				stackLayout.topControl = StrutsEditor.super.getGraphicalControl();
    				containerComposite.layout(true);
    			}
    		}.run();    		    		
    	}
    }
    
    /**
     * @see org.eclipse.gef.ui.parts.GraphicalEditor#createGraphicalViewer(org.eclipse.swt.widgets.Composite)
     */
     protected void createGraphicalViewer(Composite parent) {
         // Order matters here. The control must exist before configureGraphicalViewer sets the
         // root, keys and menu; hookGraphicalViewer then links selection. Contents are set last so
         // the root and edit part factory are in place when the diagram's edit parts are built.
         GraphicalViewer viewer = new StrutsScrollingGraphicalViewer();
         viewer.createControl(parent);
         setGraphicalViewer(viewer);
         configureGraphicalViewer();
         hookGraphicalViewer();
         initializeGraphicalViewer();
     }
	
	 /*****************************************************************************************
	  * ConfigureGraphicalViewer
	  * - sets ScrollingRootEditPart
	  * - registers EditPartFactory
	  * - set ContextMenuProvider
	  * - registers actions (from Action Registry) 
	  *****************************************************************************************/
	 protected void configureGraphicalViewer() {
	     // The superclass setup runs first, and the root edit part it may install is replaced just
	     // below.
	     super.configureGraphicalViewer();
	     
	     //first, have to "save" reference to StrutsScalableFreeformRootEditPart
	     //in order to get zoom manager
	     root = new StrutsScalableFreeformRootEditPart();
	     ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer)getGraphicalViewer();
	     // The root must be set before its zoom manager is configured and before the zoom actions
	     // are created from it.
	     viewer.setRootEditPart(root);
	     
	     viewer.setEditPartFactory(new StrutsPartFactory());
	     // The viewer key handler passes keys it does not handle to the shared handler, which maps
	     // DEL and F2.
	     viewer.setKeyHandler(new GraphicalViewerKeyHandler(getGraphicalViewer())
	         .setParent(getCommonKeyHandler()));
	     
	     // The context menu gets the action registry, which must already hold the actions
	     // registered in createActions, plus the text editor reached through ModelManager.
	     viewer.setContextMenu(new StrutsContextMenuProvider(viewer, getActionRegistry(), 
	    		 ((ModelManager) modelManager).getStrutsConfigEditor()));
	     
	     // Named fit modes appear in the zoom choices alongside the numeric levels from
	     // ModelerConstants.zoomLevelsArray.
	     List zoomLevels = new ArrayList(3);
	     zoomLevels.add(ZoomManager.FIT_ALL);
	     zoomLevels.add(ZoomManager.FIT_WIDTH);
	     zoomLevels.add(ZoomManager.FIT_HEIGHT);
	     root.getZoomManager().setZoomLevelContributions(zoomLevels);
	     root.getZoomManager().setZoomLevels(ModelerConstants.zoomLevelsArray);
	     
	     // Preferences are loaded before initializeGraphicalViewer creates the diagram's edit
	     // parts, so the viewer properties and static colours and fonts are already set.
	     loadProperties();
	     
	     // Each zoom action is registered both in the action registry, for menus and toolbars, and
	     // with the key binding service, for keyboard shortcuts.
	     ZoomInAction zoomInAction = new ZoomInAction(root.getZoomManager());
	     ZoomOutAction zoomOutAction = new ZoomOutAction(root.getZoomManager());
	     getActionRegistry().registerAction(zoomInAction);
	     getActionRegistry().registerAction(zoomOutAction);
	     getSite().getKeyBindingService().registerAction(zoomInAction);
	     getSite().getKeyBindingService().registerAction(zoomOutAction);
	     
	     // These toggles act on the grid visibility and snap properties that loadProperties just
	     // set on the viewer.
	     ToggleGridVisibilityAction gridLayerVisibilityAction = 
	         new ToggleGridVisibilityAction(getGraphicalViewer());
	     getActionRegistry().registerAction(gridLayerVisibilityAction);
	         
	     ToggleSnapToGridAction snapToGridAction = new ToggleSnapToGridAction(getGraphicalViewer());     
	     getActionRegistry().registerAction(snapToGridAction);
	 }
	 
	 /****************************************************************
	  * Load all properties from preference store
	  ****************************************************************/
	 protected void loadProperties() {
		 // Copies grid settings into viewer properties and colours, widths and fonts into static
		 // StrutsConstants fields. Because those fields are static, every open editor sees the
		 // values from the latest call. Each call creates new Color and Font objects.
		 GraphicalViewer viewer = getGraphicalViewer();
		 
		 IPreferenceStore gmStore = 
			 StrutsPlugin.getDefault().getPreferenceStore();
		 boolean isGridVisible = gmStore.getBoolean("Grid Visibility"); //$NON-NLS-1$
		 
		 // Viewer properties hold objects, so the booleans are wrapped.
		 viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE,
				 new Boolean(isGridVisible));
		 
		 viewer.setProperty(ToggleSnapToGridAction.SNAPTOGRID, 
				 new Boolean(gmStore.getBoolean("Snap Enabled"))); //$NON-NLS-1$
		 
		 // The same spacing is used on both axes; a stored value of 20 becomes Dimension(20, 20).
		 int gridSize = gmStore.getInt("Grid Spacing"); //$NON-NLS-1$
		 getGraphicalViewer().setProperty(
				 SnapToGrid.PROPERTY_GRID_SPACING,
				 new Dimension(gridSize,gridSize));
		 
		 // A null device makes SWT allocate the colour on the current display; the RGB comes from
		 // the named preference key.
		 StrutsConstants.ACTION_LABEL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
						gmStore, 
						"Action Title Color")); //$NON-NLS-1$
		 
		 StrutsConstants.ACTION_DETAIL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"Action Detail Color")); //$NON-NLS-1$
		 
		 StrutsConstants.ACTION_FORWARD_LABEL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"Action Forward Title Color")); //$NON-NLS-1$
		 
		 StrutsConstants.ACTION_FORWARD_DETAIL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"Action Forward Detail Color")); //$NON-NLS-1$
		 
		 StrutsConstants.GLOBAL_LABEL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"Global Title Color")); //$NON-NLS-1$
		 
		 StrutsConstants.GLOBAL_DETAIL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"Global Detail Color")); //$NON-NLS-1$
		 
		 StrutsConstants.XML_LABEL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"XML Title Color")); //$NON-NLS-1$
		 
		 StrutsConstants.XML_DETAIL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"XML Detail Color")); //$NON-NLS-1$
		 
		 StrutsConstants.JSP_LABEL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"JSP Title Color")); //$NON-NLS-1$
		 
		 StrutsConstants.JSP_DETAIL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"JSP Detail Color")); //$NON-NLS-1$
		 
		 StrutsConstants.HTML_LABEL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"HTML Title Color")); //$NON-NLS-1$
		 
		 StrutsConstants.HTML_DETAIL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"HTML Detail Color")); //$NON-NLS-1$
		 
		 StrutsConstants.PAGE_LABEL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"Other Title Color")); //$NON-NLS-1$
		 
		 StrutsConstants.PAGE_DETAIL_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"Other Detail Color")); //$NON-NLS-1$
		 
		 StrutsConstants.CONNECTION_COLOR = 
			 new Color(null,
					 PreferenceConverter.getColor(
					gmStore, 
					"Connection Color")); //$NON-NLS-1$
		 
		 // A plain int read from the store, with no device resource created.
		 StrutsConstants.CONNECTION_WIDTH = 
			 gmStore.getInt("Connection Width"); //$NON-NLS-1$;
		 
		 // Fonts follow the same pattern as the colours: FontData read from the store and a Font
		 // created on the current display.
		 StrutsConstants.titleFont = 
			 new Font(null,
					 PreferenceConverter.getFontData(
					gmStore, 
					"Title Font")); //$NON-NLS-1$
		 
		 StrutsConstants.detailFont = 
			 new Font(null,
					 PreferenceConverter.getFontData(
					gmStore, 
					"Detail Font")); //$NON-NLS-1$
		 
		 StrutsConstants.connectionFont = 
			 new Font(null,
					 PreferenceConverter.getFontData(
					gmStore, 
					"Connection Font")); //$NON-NLS-1$
	 }
	 
	 /**
	  * Creates the provider of the palette viewer, using the modeler palette preferences.
	  */
	 protected PaletteViewerProvider createPaletteViewerProvider() {
	     // Returns a provider that builds palette viewers with palettePreferences and enables
	     // template drag from the palette.
	     return new PaletteViewerProvider(getEditDomain()) {
	
	             protected void configurePaletteViewer(PaletteViewer viewer) {
	                 super.configurePaletteViewer(viewer);
	                 // create a drag source listener for this palette viewer
	                 // together with an appropriate transfer drop target listener, this will enable
	                 // model element creation by dragging a CombinedTemplateCreationEntries 
	                 // from the palette into the editor
	                 viewer.addDragSourceListener(new TemplateTransferDragSourceListener(viewer));
	             }
	             
	             private IMenuListener menuListener;
	             
	             // The factory method is overridden so the viewer gets palettePreferences before
	             // its control is created. It then configures and hooks the viewer in the same
	             // order as the base provider.
	             public PaletteViewer createPaletteViewer(Composite parent) {
	                 // create palette viewer
	                 PaletteViewer viewer = new PaletteViewer();
	                 viewer.setPaletteViewerPreferences(palettePreferences);
	                 // create control
	                 viewer.createControl(parent);
	                 // configure control
	                 configurePaletteViewer(viewer);
	                 // add edit part viewer listener
	                 hookPaletteViewer(viewer);
	                 return viewer;
	             }
	     };        
	 }
     
    /* (non-Javadoc)
     * @see org.eclipse.gef.commands.CommandStackListener#commandStackChanged(java.util.EventObject)
     */
    public void commandStackChanged(EventObject ev)
    {
        // Fires PROP_DIRTY only on the transition into dirty, but on every change while clean. For
        // example, two commands executed after a save fire once; undoing both back to the save
        // point fires again and resets savePreviouslyNeeded. Since isDirty also counts dirtyFlag,
        // after makeDirty later stack changes do not fire.
        if (isDirty())
        {
            if (!savePreviouslyNeeded)
            {
                savePreviouslyNeeded = true;
                firePropertyChange(PROP_DIRTY);
	        }
	    }
	    else
	    {
	        savePreviouslyNeeded = false;
	        firePropertyChange(PROP_DIRTY);
	    }
	    
	    // The superclass call still runs so stack-dependent actions such as undo and redo get
	    // updated.
	    super.commandStackChanged(ev);
    }
 
    /**
     * Answers a keyhandler with common bindings for both this editor and
     * it's outline viewer.
     *
     * @return A keyhandler with common bindings shared by the viewers in
     *          this editor.
     */
    private KeyHandler getCommonKeyHandler()
    {
        // Built once and reused. It looks up the DELETE and DIRECT_EDIT actions, so createActions
        // must have run before the first call.
        if (sharedKeyHandler == null)
        {
            sharedKeyHandler = new KeyHandler();
            // DEL is matched by both its character and its key code.
            sharedKeyHandler.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0),
                                 getActionRegistry().getAction(ActionFactory.DELETE.getId()));
            // F2 starts direct editing of the selected part.
            sharedKeyHandler.put(KeyStroke.getPressed(SWT.F2, 0),
                getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT));
        }
        return sharedKeyHandler;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class type)
    {
    	
        // Each request for an inspector or overview page creates a new page. The ZoomManager
        // branch casts the viewer's root, so it needs a ScalableFreeformRootEditPart root.
        if (type == CommandStackInspectorPage.class)
        {
            return new CommandStackInspectorPage(getCommandStack());
        }
        else if (type == IContentOverviewPage.class)
        {
            // The GEF tree viewer becomes the outline viewer inside the page, sharing this
            // editor's edit domain and key handler.
            return new OverviewPage(new TreeViewer());
        }
        else if (type == ZoomManager.class)
        {
            return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
        }
    	return super.getAdapter(type);
    }
    
    public StrutsConfigDiagram getConfigDiagram(){
    	return diagram;
    }
    
    /**
     * Re-synchronises the existing diagram object with the editor's own model manager, keeping the
     * same diagram instance.
     */
    public void resetInput(){
    	diagram.synchronizeDiagram(modelManager);
    }
    
    /**
     * Same as resetInput(), but synchronises against the given manager, which may differ from the
     * one this editor was built with.
     */
    public void resetInput(IStrutsModelManager smm){
    	diagram.synchronizeDiagram(smm);
    }
    
    /**
     * Builds a new diagram from the same manager and file and sets it as viewer contents, so all
     * edit parts are recreated. This needs the graphical viewer to exist already.
     */
    public void revert(){
		diagram = new StrutsConfigDiagram(
		                        modelManager,
                    			file,this);
		getGraphicalViewer().setContents(diagram);
    }
            
    /**
     * Runs before any viewer exists, so the diagram is ready when initializeGraphicalViewer sets
     * it as contents. Non-file inputs fail with ClassCastException.
     */
    protected void setInput(IEditorInput input){
        super.setInput(input);
        file = ((IFileEditorInput)input).getFile();
        diagram = new StrutsConfigDiagram(modelManager, file,this);
        
    }
    
    protected void initializeGraphicalViewer(){
        getGraphicalViewer().setContents(diagram);
    	// The drop listener is attached to the graphical viewer together with the contents.
    	getGraphicalViewer().addDropTargetListener(
			      	new StrutsFileDropTargetListener(getGraphicalViewer()));
    }
    
    public void updateGridColor(){
    	// Uses the root saved by configureGraphicalViewer, so it must not be called before the
    	// viewer is configured.
    	root.gridLayer.updateGridColor();
    }
    
    /**
     * dirtyFlag is cleared and the save location marked only after createMex has written the file;
     * a failed write or an unchecked exception from refresh or createMex skips both, so the editor
     * stays dirty. The finally resets editorSaving in every case.
     */
    public void doSave(IProgressMonitor monitor) {
    	try {
    		editorSaving = true;
    		// The diagram is refreshed before serialising so the written XML reflects the current
    		// model.
    		diagram.refresh();
    		if (!createMex(diagram))
    			return;
    		
    		dirtyFlag = false;
    		
    		// Marking the save location makes the command stack report not dirty; with dirtyFlag
    		// cleared, isDirty then returns false.
    		getCommandStack().markSaveLocation();
    		
    	} catch (Exception e){
    		StrutsPlugin.getDefault().log(e);
    	} finally {
    		editorSaving = false;
    	}
    	
    }
    
    /**
     * Serialises the diagram to pretty-printed UTF-8 XML and writes it to a .mex file derived from
     * the edited file. Returns true on success and false after logging a resource or output error.
     */
    public boolean createMex(StrutsConfigDiagram diagram){
    	Element el = diagram.toXML();
    	Format prettyFormat = Format.getPrettyFormat();
		// The declared encoding matches the bytes XMLOutputter writes to the stream.
		prettyFormat.setEncoding("UTF-8"); //$NON-NLS-1$
		
		XMLOutputter prettyOutputter = new XMLOutputter(prettyFormat);
        
        // For /proj/WEB-INF/struts-config.xml the extension swap gives
        // /proj/WEB-INF/struts-config.mex. DesignerUtil.computeMexPath then decides the final
        // path.
        IPath mexFilePath = file.getFullPath().removeFileExtension().addFileExtension("mex"); //$NON-NLS-1$
        mexFilePath = DesignerUtil.computeMexPath(mexFilePath);
        IFile mexFile = file.getWorkspace().getRoot().getFile(mexFilePath);
	    
        // The whole document is rendered in memory first, so an output error happens before the
        // workspace file is touched.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    try
	    {
	        prettyOutputter.output(new Document(el), baos);
	        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	        // An accessible file is overwritten with force and local history kept; otherwise a new
	        // file is created. Resource and output errors are logged and reported by returning
	        // false, so doSave leaves the editor dirty.
	        if (mexFile.isAccessible())
	        {
	            mexFile.setContents(bais, true, true, null);
	        }
	        else
	        {
	            mexFile.create(bais, true, null);
	        }
	    }
	    catch (CoreException e)
	    {
	        StrutsPlugin.getDefault().log(e);
	        return false;
	    }
	    catch (IOException e)
	    {
	        StrutsPlugin.getDefault().log(e);
	        return false;
	    }
	    return true;
    }
        
    /**
     * Left empty; isSaveAsAllowed returns false, so Save As is not offered.
     */
    public void doSaveAs() {
    }
    
    /**
     * Markers are ignored; opening a marker does not move the diagram selection.
     */
    public void gotoMarker(IMarker marker) {
    }

    /**
     * Delegates to the diagram, which decides whether the source editor's undo stack should be
     * flushed.
     */
    public boolean getFlushSourceUndoStack(){
    return diagram.getFlushSourceUndoStack();	
	}
	
	public void flushUndoStack(){
		// Disposing the GEF command stack discards its undo and redo history.
		getCommandStack().dispose();
	}

	public boolean isDirty(){
	    // Dirty and save-on-close use the same test, so the workbench prompts on close exactly
	    // when the editor shows as dirty.
	    return isSaveOnCloseNeeded();
	}
	
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public boolean isSaveOnCloseNeeded() {
		// Non-short-circuit OR evaluates both operands. The editor is dirty if either the manual
		// flag or the command stack is; after makeDirty with a clean stack this stays true until a
		// successful doSave.
		return dirtyFlag | getCommandStack().isDirty();
	}
	
	public void makeDirty(){
		// For changes outside the command stack; PROP_DIRTY is fired directly because
		// commandStackChanged will not see them.
		dirtyFlag = true;
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
    
    /**
     * Override to provide access to this method
     */
    public GraphicalViewer getGraphicalViewer()
    {
        // Widens visibility to public so the actions built in createActions and other callers can
        // reach the viewer.
        return super.getGraphicalViewer();
    }
    
    /**
     * Override to provide access to this method
     */
    public ActionRegistry getActionRegistry()
    {
        // Public so other classes can look up and register actions.
        return super.getActionRegistry();
    }
    
    protected void createActions() {
        // The superclass registers the standard GEF actions first. Ids added to
        // getSelectionActions are re-evaluated in selectionChanged; refresh and orthogonal layout
        // are registered without that list.
        super.createActions();
        ActionRegistry registry = getActionRegistry();
        IAction action = new RefreshFlowViewAction(this);
        registry.registerAction(action);
        
        // Gets the concrete ModelManager so it can work on the Struts model behind the selected
        // element.
        action = new StrutsPropertiesAction(this, (ModelManager) modelManager);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new ToggleRoutingTypeAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new ResetRoutingAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new OrthogonalLayoutAction(this);
        registry.registerAction(action);
        
        action = new MatchWidthAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new MatchHeightAction(this);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        // Six alignment actions, one per PositionConstants value, each enabled according to the
        // current selection.
        action = new AlignmentAction(this, PositionConstants.LEFT);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new AlignmentAction(this, PositionConstants.RIGHT);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());
        
        action = new AlignmentAction(this, PositionConstants.TOP);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.BOTTOM);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.CENTER);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());

        action = new AlignmentAction(this, PositionConstants.MIDDLE);
        registry.registerAction(action);
        getSelectionActions().add(action.getId());   
        
    }
    
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        // This method may be invoked before the createActions method,
        // while the selectionActions list is not yet initialized.
        try
        {
            // Recomputes the enabled state of every selection-dependent action registered in
            // createActions.
            updateActions(getSelectionActions());
        }
        catch (NullPointerException ex)
        {
            // selectionActions list not yet initialized. See above.
        }
    }
    
    /* --- Helper classes for IContentOverviewPage --------------------------------------------- */
    
    public class OverviewPage extends ContentOutlinePage implements IContentOverviewPage, IAdaptable
    {
        /**
         * Holds both the tree outline control and the overview canvas; createControl shows only
         * the canvas.
         */
        private PageBook pageBook;
        private Control outline;
        private Canvas overview;
        /**
         * Created on first configuration and deactivated in dispose.
         */
        private Thumbnail thumbnail;
        
        public OverviewPage(EditPartViewer viewer)
        {
            super(viewer);
        }
        
        /**
         * Shares this editor's edit domain and key handler with the outline viewer. It builds the
         * thumbnail once; createControl calls this after the overview canvas exists, which
         * initializeOverview needs.
         */
        protected void configureOutlineViewer()
        {
            getViewer().setEditDomain(StrutsEditor.this.getEditDomain());
            getViewer().setKeyHandler(getCommonKeyHandler());
            
            if (thumbnail == null)
                initializeOverview();
            thumbnail.setVisible(true);
        }

        public void createControl(Composite parent)
        {
            // The outline control and canvas must both be created inside the page book before
            // configureOutlineViewer runs.
            pageBook = new PageBook(parent, SWT.NONE);
            outline = getViewer().createControl(pageBook);
            overview = new Canvas(pageBook, SWT.NONE);
            pageBook.showPage(overview);
            configureOutlineViewer();
        }

        public void dispose()
        {
            // Deactivating the thumbnail detaches it from the diagram figures it mirrors before
            // the page goes away.
            if (thumbnail != null)
                thumbnail.deactivate();
            super.dispose();
        }

        public Control getControl()
        {
            // The page book is returned so the workbench lays out the whole page, not just the
            // outline tree.
            return pageBook;
        }

        protected void initializeOverview()
        {
            // A LightweightSystem lets draw2d figures paint on the plain SWT canvas. The thumbnail
            // is built only when the editor root is a ScalableFreeformRootEditPart.
            LightweightSystem lws = new LightweightSystem(overview);
            RootEditPart rep = StrutsEditor.this.getGraphicalViewer().getRootEditPart();
            if (rep instanceof ScalableFreeformRootEditPart)
            {
                ScalableFreeformRootEditPart root = (ScalableFreeformRootEditPart)rep;
                // The scrollable thumbnail follows the root viewport and renders the printable
                // layers scaled down, inside a 3-pixel margin.
                thumbnail = new ScrollableThumbnail((Viewport)root.getFigure());
                thumbnail.setBorder(new MarginBorder(3));
                thumbnail.setSource(root.getLayer(LayerConstants.PRINTABLE_LAYERS));
                lws.setContents(thumbnail);
            }
        }

        public Object getAdapter(Class type)
        {
            // Only ZoomManager is adapted; every other type yields null without asking a parent
            // adapter.
            if (type == ZoomManager.class)
            {
                return ((ScalableFreeformRootEditPart) StrutsEditor.this.getGraphicalViewer().getRootEditPart()).getZoomManager();
            }
            return null;
        }
    }
	
	/* (non-Javadoc)
	 * @see com.privavik.struts.easystruts.core.IStrutsModelEventListener#createdActionConfig(org.easystruts.struts.config.ActionConfig)
	 */
	public void createdActionConfig(ActionConfig ac) {
		
	}
	/* (non-Javadoc)
	 * @see com.privavik.struts.easystruts.core.IStrutsModelEventListener#createdGlobalForwardConfig(org.easystruts.struts.config.ForwardConfig)
	 */
	public void createdGlobalForwardConfig(ForwardConfig fc) {
		
	}
	/* (non-Javadoc)
	 * @see com.privavik.struts.easystruts.core.IStrutsModelEventListener#createdPage(org.eclipse.core.runtime.IPath)
	 */
	public void createdPage(IPath path) {
		
	}
	public void deletedActionConfig(ActionConfig ac) {
		// A deleted action triggers a full diagram refresh against the model; no command is
		// pushed, so the deletion is not undoable from here.
		getConfigDiagram().refresh();
		
	}

	public void deletedGlobalForwardConfig(ForwardConfig fc) {
		// A deleted global forward is handled like a deleted action: the whole diagram is
		// refreshed.
		getConfigDiagram().refresh();
		
	}
	
	public void deletedConfig(ConfigHolder ch) {
		// Any deleted configuration holder also causes a full refresh.
		getConfigDiagram().refresh();
	}
	
	public void updatedActionConfig(ActionConfig actionConfig) {
		// title property has changed
		if (!actionConfig.getPath().equals(actionConfig.getOrigPath())){
			ActivityPropertiesCommand acCommand = new ActivityPropertiesCommand(actionConfig, getConfigDiagram());
			modelerStack.execute(acCommand);
		}
		getConfigDiagram().refresh();
		
	}

	public void updatedGlobalForwardConfig(ForwardConfig fc) {
		// A forward without a parent is global; a rename compares its name with its original name.
		// A forward owned by an action creates no command and only clears the redo history.
		if (fc.getParent() == null){
			if (!fc.getName().equals(fc.getOrigName())){
				ActivityPropertiesCommand acpCommand = new ActivityPropertiesCommand(fc, getConfigDiagram());
				modelerStack.execute(acpCommand);
			}
		} else {
			// forward owned by an action: flush the redo history of the unifiedUndoManager
			unifiedUndoManager.flushRedo();
		}
		getConfigDiagram().refresh();
		
	}


    protected PaletteRoot getPaletteRoot() {
        // Built once per editor and cached, so the flyout palette reuses the same root.
        if (pRoot == null)
            pRoot = createPalette();
        return pRoot;
    }
    
    private static PaletteRoot createPalette() {
        PaletteRoot root = new PaletteRoot();
        // Groups appear in the order Basic, Struts, Resource.
        root.addAll(createCategories(root));
        return root;
    }
    
    private static List createCategories(PaletteRoot root) {
        List categories = new ArrayList();
        categories.add(createControlGroup(root));
        categories.add(createStrutsGroup());
        categories.add(createResourceGroup());

        return categories;
    }

	private static PaletteContainer createStrutsGroup() {
		PaletteGroup sGroup = new PaletteGroup("Struts"); //$NON-NLS-1$
		
		List entries = new ArrayList();
		// Each creation entry builds a StrutsActivity through StrutsCreationFactory, distinguished
		// by the int passed with it. The third argument is the template object carried when the
		// entry is dragged onto the canvas.
		entries.add(new CombinedTemplateCreationEntry(
	              Messages.StrutsEditor_button_action,
	              Messages.StrutsEditor_button_description_add_action,
	              "Action Node", //$NON-NLS-1$
	              new StrutsCreationFactory(StrutsActivity.class, 4), 
	              StrutsPlugin.getDefault().getImageDescriptor(StrutsPlugin.PALETTE_ACTION_IMAGE16),
	              StrutsPlugin.getDefault().getImageDescriptor(StrutsPlugin.PALETTE_ACTION_IMAGE24)));
		// The same 24-pixel icon serves as both the small and the large image.
		entries.add(new CombinedTemplateCreationEntry(
                Messages.StrutsEditor_button_forward,
                Messages.StrutsEditor_button_description_add_forward,
                "Global Node", //$NON-NLS-1$
                new StrutsCreationFactory(StrutsActivity.class, 6),
                ModelerImages.getImageDescriptor(ModelerImages.PALETTE_FORWARD_ICON24),
                ModelerImages.getImageDescriptor(ModelerImages.PALETTE_FORWARD_ICON24)));

		// A connection tool entry with no creation factory passed.
		entries.add(new ConnectionCreationToolEntry(
              Messages.StrutsEditor_button_connection,
              Messages.StrutsEditor_button_description_add_connection,
              null,
              StrutsPlugin.getDefault().getImageDescriptor(StrutsPlugin.PALETTE_CONNECTION_IMAGE16),
              StrutsPlugin.getDefault().getImageDescriptor(StrutsPlugin.PALETTE_CONNECTION_IMAGE24)));   
		
		// and add all of them to the group
		sGroup.addAll(entries);
		return sGroup;
	}
	
    private static PaletteContainer createResourceGroup() {
        PaletteGroup rGroup = new PaletteGroup(Messages.StrutsEditor_button_resource);

        List entries = new ArrayList();
        entries.add(new CombinedTemplateCreationEntry(
                Messages.StrutsEditor_button_jsp,
                Messages.StrutsEditor_button_description_add_jsp,
                "JSP Node", //$NON-NLS-1$
                new StrutsCreationFactory(StrutsActivity.class, 2),
                ModelerImages.getImageDescriptor(ModelerImages.PALETTE_JSP_ICON24),
                ModelerImages.getImageDescriptor(ModelerImages.PALETTE_JSP_ICON24)));
        
        entries.add(new CombinedTemplateCreationEntry(
                Messages.StrutsEditor_button_html,
                Messages.StrutsEditor_button_description_add_html,
                "HTML Node", //$NON-NLS-1$
                new StrutsCreationFactory(StrutsActivity.class, 1),
                ModelerImages.getImageDescriptor(ModelerImages.PALETTE_HTML_ICON24),
                ModelerImages.getImageDescriptor(ModelerImages.PALETTE_HTML_ICON24)));

        entries.add(new CombinedTemplateCreationEntry(
                Messages.StrutsEditor_button_xml,
                Messages.StrutsEditor_button_description_add_xml,
                "XML Node", //$NON-NLS-1$
                new StrutsCreationFactory(StrutsActivity.class, 3),
                ModelerImages.getImageDescriptor(ModelerImages.PALETTE_XML_ICON24),
                ModelerImages.getImageDescriptor(ModelerImages.PALETTE_XML_ICON24)));
        // and add all of them to the group
        rGroup.addAll(entries);
		return rGroup;
    }
    
    private static PaletteContainer createControlGroup(PaletteRoot root) {
        PaletteGroup controlGroup = new PaletteGroup("Basic"); //$NON-NLS-1$
        
        List entries = new ArrayList();

        // The panning selection tool becomes the palette's default entry, active whenever no other
        // tool is chosen.
        ToolEntry tool = new PanningSelectionToolEntry();
        entries.add(tool);
        root.setDefaultEntry(tool);
        
        tool = new MarqueeToolEntry();
        entries.add(tool);
		
        controlGroup.addAll(entries);
        return controlGroup;
    }
    
    protected FlyoutPreferences getPalettePreferences() {
    	// Returns the same preferences given to the palette viewer, backed by the plugin
    	// preference store.
    	return palettePreferences;
    }
   
    /** Selects the graphical entity with the given id, or clears the selection when the id is null. **/
    public void selectGraphicalEntity(String id){
    	EditPart toSel = null;
    	// A null id clears the selection. An id with a comma, such as "a,b", is looked up in the
    	// transition map; any other id is looked up in the activity map. If no edit part is found,
    	// nothing changes and the previous selection stays.
    	if (id == null)
    		getGraphicalViewer().deselectAll();
    	else{
			Object model;
			// ids containing a comma denote transitions
	    	if (id.indexOf(",") == -1) //$NON-NLS-1$
	    		model = getConfigDiagram().getStrutsActivityMap().get(id);
	    	else
	    		model = getConfigDiagram().getStrutsTransitionMap().get(id);
			// The viewer registry maps model objects to their edit parts, so the model from the
			// diagram's maps resolves to the visible part.
			toSel = (EditPart) getGraphicalViewer().getEditPartRegistry().get(model);
			if (toSel != null){
				getGraphicalViewer().select(toSel);
				// reveal scrolls the viewer so the newly selected part is visible.
				getGraphicalViewer().reveal(toSel);
			}
    	}
    }
    
    public void setLayoutMode(int mode){
    	// The mode is stored without validation; any int is accepted.
    	layoutMode = mode;
    }
    
    public int getLayoutMode(){
    	return layoutMode;
    }
    
    public boolean isFirstLoad(){
    	return firstLoad;
    }
    
    public void setFirstLoad(boolean firstLoad){
    	// Only records the flag; it has no effect in this class.
    	this.firstLoad = firstLoad;
    }
    
    public long getUndoStamp(){
    	// Fixed values: the undo stamp is Long.MAX_VALUE and the redo stamp Long.MIN_VALUE, with
    	// no per-edit tracking here.
    	return Long.MAX_VALUE;
    }
    public long getRedoStamp(){
    	return Long.MIN_VALUE;
    }
    
}
