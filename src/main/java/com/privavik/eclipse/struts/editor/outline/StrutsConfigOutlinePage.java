/*
 * Provides the Eclipse content outline for a Struts config editor. It shows a tree of
 * StrutsModelElement nodes through StrutsConfigOutlineTreeViewer, which uses
 * StrutsConfigOutlineContentProvider and StrutsOutlineLabelProvider. The viewer exists only after
 * createControl, so the selection, focus and listener methods check for null. Listeners added
 * before then wait in a ListenerList and are handed to the viewer when it is created. Model
 * changes arrive through updateStructure, which takes the root from the ModelManager, and
 * redrawTree, which builds a model from a DOM node. Both replace the viewer input only when the
 * root object differs, then call reconcile to patch the existing items.
 */
package com.privavik.eclipse.struts.editor.outline;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.ModelManager;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;

import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.IShowInTarget;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Serves as both the outline page and the ISelectionProvider of IContentOutlinePage; selection
 * calls are forwarded to the tree viewer once it exists.
 */
public class StrutsConfigOutlinePage extends DampenedXMLStructureUpdaterPage implements IContentOutlinePage {
    private ModelManager modelManager;

    private IProject project;

    private StrutsModelElement model;

    /**
     * Holds selection listeners added before createControl; createControl moves each one to the
     * viewer and removes it from here, so afterwards the list is empty.
     */
    private ListenerList selectionChangedListeners = new ListenerList();
 
    /**
     * Null until createControl and null again after dispose.
     */
    private StrutsConfigOutlineTreeViewer treeViewer;
    private String contextMenuId;
    private Menu menu;
    /**
     * Maps action IDs to IAction objects; a key is present only while a non-null action is set for
     * it.
     */
    private Hashtable actions = new Hashtable();
    private Composite parent;
    /**
     * Passed to parent.setRedraw in updateStructure on non-Mac platforms; false suspends painting
     * of the parent until redrawTree turns it back on.
     */
    private boolean shouldForceRedraw;
    
    /**
     * Read once in the constructor; when true, both update paths skip the setRedraw calls on the
     * parent.
     */
    private boolean isMacintosh;
    private StrutsConfigEditor editor;
    
    public static final String GROUP_ADDITIONS = "additions";  //$NON-NLS-1$
    public static final String GROUP_NEW = "group.new";  //$NON-NLS-1$

    /**
     * Shared by the public constructor; records the model manager and the platform check.
     */
    private StrutsConfigOutlinePage(ModelManager modelManager) {
        super();
        this.modelManager = modelManager;
        this.isMacintosh = Util.isMacPlatform();
    }
    
    public StrutsConfigOutlinePage(ModelManager modelManager, IProject project, StrutsModelElement model, 
    		StrutsConfigEditor editor)  {
        this(modelManager);
        this.project = project;
        this.model= model;
        this.editor = editor;
    }

     /**
      * Stores the root even before the viewer exists; createControl later uses the stored model as
      * the initial input.
      */
     public void setInput(StrutsModelElement model) {
        this.model = model;
        if (treeViewer != null) {
            treeViewer.setInput(this.model);
        }
    }

    /**
     * Registers a DeleteStrutsNodeAction for the global Delete key, bound to the current
     * treeViewer and editor. It then fills the page's pull-down menu with wizard launchers, each
     * with an icon looked up by the decimal string of a model tag constant.
     */
    public void setActionBars(IActionBars actionBars) {
        super.setActionBars(actionBars);
        // Add support for the DEL key
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), new DeleteStrutsNodeAction(treeViewer, editor));
        // Stays 1 when the editor has no module reference; otherwise the module's Struts version
        // decides the exception, message-resources and plug-in entries, which require version 1 or
        // higher.
        int version = 1;
		StrutsModuleRef moduleRef = editor.getModuleRef();
		if( moduleRef != null)  {
			version = moduleRef.getStrutsVersion();
		}
        IMenuManager mgr = actionBars.getMenuManager();
        mgr.add( new BasicOpenWizardAction( BasicOpenWizardAction.FORMBEAN_WIZARD_TEXT, BasicOpenWizardAction.FORMBEAN_WIZARD, 
        		StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(StrutsModelElement.FORM_BEAN_TAG))) );
        mgr.add( new BasicOpenWizardAction( BasicOpenWizardAction.ACTION_WIZARD_TEXT, BasicOpenWizardAction.ACTION_WIZARD, 
        		StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(StrutsModelElement.ACTION_TAG))) );
        mgr.add( new BasicOpenWizardAction( BasicOpenWizardAction.FORM_AND_ACTION_WIZARD_TEXT, BasicOpenWizardAction.FORM_AND_ACTION_WIZARD, 
        		StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(StrutsModelElement.ACTION_TAG))) );
        mgr.add( new BasicOpenWizardAction( BasicOpenWizardAction.FORWARD_WIZARD_TEXT, BasicOpenWizardAction.FORWARD_WIZARD, 
        		StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(StrutsModelElement.FORWARD_TAG))) );
        if(version >= 1)  {
        	mgr.add( new BasicOpenWizardAction( BasicOpenWizardAction.EXCEPTION_WIZARD_TEXT, BasicOpenWizardAction.EXCEPTION_WIZARD, 
        		StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(StrutsModelElement.EXCEPTION_TAG))) );
        }
        if( version >= 1)  {
	        mgr.add( new BasicOpenWizardAction( BasicOpenWizardAction.MSGRESOURCE_WIZARD_TEXT, BasicOpenWizardAction.MSGRESOURCE_WIZARD, 
	        		StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(StrutsModelElement.MESSAGE_RESOURCES_TAG))) );
        }
        mgr.add( new BasicOpenWizardAction( BasicOpenWizardAction.DATASOURCE_WIZARD_TEXT, BasicOpenWizardAction.DATASOURCE_WIZARD, 
        		StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(StrutsModelElement.DATA_SOURCE_TAG))) );
        if( version >= 1)  {
	        mgr.add( new BasicOpenWizardAction( BasicOpenWizardAction.PLUGIN_WIZARD_TEXT, BasicOpenWizardAction.PLUGIN_WIZARD, 
	        		StrutsPlugin.getDefault().getImageDescriptor(String.valueOf(StrutsModelElement.PLUG_IN_TAG))) );
        }
        // Places the additions group after the wizard entries so later contributions can be
        // appended to it by GROUP_ADDITIONS.
        mgr.add(new Separator(GROUP_ADDITIONS));
    }
    
    public void setShouldForceRedraw(boolean shouldForceRedraw) {
        this.shouldForceRedraw = shouldForceRedraw;
    }

    /**
     * The DOM node argument is not used; the root is always fetched from the ModelManager. If the
     * tree widget is already disposed, the method returns at once. Otherwise it replaces the input
     * only for a new root object, applies the redraw flag, and lets reconcile patch the items.
     */
    public void updateStructure(IDOMNode updaterNode) {
        if (treeViewer.getTree().isDisposed()) {
            return;
        }
        StrutsModelElement localSmeRoot = getModelManager().getSmeRoot();
        // This is an identity test, so an equal but separately built root still counts as
        // different and triggers a full setInput.
        if (treeViewer.getInput() != localSmeRoot) { 
            model = localSmeRoot;
            treeViewer.setInput(model);
        }

        if (!isMacintosh) {
            parent.setRedraw(shouldForceRedraw);
        }
        treeViewer.reconcile(model);
    }

    /**
     * Builds a model from the given DOM node with StrutsModelUtils and reconciles the viewer
     * against it. Unlike updateStructure, it does nothing when the viewer or its tree is missing
     * or disposed. Afterwards it turns painting back on (except on Mac) and repaints.
     */
    public void redrawTree(IDOMNode node) {
        if( treeViewer != null && treeViewer.getTree() != null && !treeViewer.getTree().isDisposed()) {
	        StrutsModelElement localRoot = StrutsModelUtils.createStrutsModel(node);
	        if (treeViewer.getInput() != localRoot) {
	            model = localRoot;
	            treeViewer.setInput(model);
	        }
	        treeViewer.reconcile(model);
	
	        Rectangle oldbounds = parent.getBounds();
	        if (!isMacintosh) {
	            parent.setRedraw(true);
	        }
	        // With the last argument true, the parent's children are repainted as well.
	        parent.redraw(oldbounds.x, oldbounds.y, oldbounds.width, oldbounds.height, true);
        }
    }
    /*
     * @see IContentOutlinePage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        // Keeps the composite for the later setRedraw and redraw calls in updateStructure and
        // redrawTree.
        this.parent = parent;
        // SWT.MULTI lets several nodes be selected at once.
        Tree tree = new Tree(this.parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        treeViewer = new StrutsConfigOutlineTreeViewer(tree);
        treeViewer.setContentProvider(new StrutsConfigOutlineContentProvider());
        treeViewer.setLabelProvider(new StrutsOutlineLabelProvider());
        treeViewer.setInput(model);
        // Double-click handling is given the web project that J2EECore resolves for this page's
        // IProject.
        treeViewer.addDoubleClickListener(new StrutsConfigNodeDoubleClickListener(
                J2EECore.getDefault().getWebProject(project)));

	        MenuManager manager = new MenuManager(contextMenuId, contextMenuId);
	        // The menu is emptied before each showing, so contextMenuAboutToShow rebuilds its
	        // content every time it opens.
	        manager.setRemoveAllWhenShown(true);
	        manager.addMenuListener(new IMenuListener() {
	            public void menuAboutToShow(IMenuManager mgr) {
	                contextMenuAboutToShow(mgr);
	            }
	        });
	        menu = manager.createContextMenu(tree);
	        tree.setMenu(menu);
	
	        IPageSite site = getSite();
	        // Registers the menu under a fixed ID so other plug-ins can contribute to it, with the
	        // viewer as the selection source for those contributions.
	        site.registerContextMenu("com.privavik.eclipse.struts.outline",manager,treeViewer); //$NON-NLS-1$
	        site.setSelectionProvider(treeViewer);
	        // hand over listeners registered before the viewer existed
	        Object[] listeners = selectionChangedListeners.getListeners();
	        // Each pending listener becomes a post-selection listener, the same kind that
	        // addSelectionChangedListener registers once the viewer exists.
	        for (int i = 0; i < listeners.length; ++i) {
	            selectionChangedListeners.remove(listeners[i]);
	            treeViewer.addPostSelectionChangedListener((ISelectionChangedListener) listeners[i]);
	        }
        getSite().setSelectionProvider(treeViewer);
    }

    /*
     * @see IPage#getControl()
     */
    public Control getControl() {
        // Returns null before createControl and after dispose.
        if (treeViewer != null) {
            return treeViewer.getControl();
        }
        return null;
    }

    /*
     * @see IPage#setFocus()
     */
    public void setFocus() {
        if (treeViewer != null){
            treeViewer.getControl().setFocus();
        }
    }

    /*
     * @see ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        // Gives an empty selection rather than null while no viewer exists.
        if (treeViewer == null){
            return StructuredSelection.EMPTY;
        }
        return treeViewer.getSelection();
    }

    /*
     * @see ISelectionProvider#setSelection(ISelection)
     */
    public void setSelection(ISelection selection) {
        if (treeViewer != null){
            treeViewer.setSelection(selection);
        }
    }

    /*
     * (non-Javadoc) Method declared on ISelectionProvider
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // Registers post-selection events, which JFace fires once a selection settles (for example
        // after keyboard navigation), not on every change; before createControl the listener waits
        // in selectionChangedListeners.
        if (treeViewer != null) {
            treeViewer.addPostSelectionChangedListener(listener);
        } else {
            selectionChangedListeners.add(listener);
        }
    }

    /*
     * (non-Javadoc) Method declared on ISelectionProvider
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (treeViewer != null) {
            treeViewer.removePostSelectionChangedListener(listener);
        } else {
            selectionChangedListeners.remove(listener);
        }
    }
    
    /**
     * True only when the control exists, is not disposed and is visible.
     */
    public boolean isActive(){
        Control ctrl = getControl();
        if (ctrl != null && !ctrl.isDisposed() && ctrl.isVisible()){
            return true;
        }
        return false;
    }
    
    /**
     * Called through the menu listener each time the context menu is about to open.
     */
    protected void contextMenuAboutToShow(IMenuManager menu) {
       createStandardGroups(menu); 
    }

	/*
	 * Create groups for standard actions.
	 */
	public void createStandardGroups(IMenuManager menu) {
		// Adds the additions separator only to an empty menu, so a second call on the same menu
		// does not add it twice.
		if (!menu.isEmpty()) {
			return;
		}
		menu.add(new Separator(GROUP_ADDITIONS));
	}    
    
    public void setAction(String actionID, IAction action) {
        // A null action removes the entry for that ID instead of storing null.
        if (action == null) {
            actions.remove(actionID);
        } else {
            actions.put(actionID, action);
        }
    }
    
    public IAction getAction(String actionID)  {
    	return (IAction)actions.get( actionID);
    }
    
    /* (non-Javadoc)
	 * @see org.eclipse.ui.part.Page#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(final Class required) {
		// Only IShowInSource and IShowInTarget are supplied here; every other requested type
		// yields null.
		if (required == IShowInSource.class)
			return getShowInSource();

		if (required == IShowInTarget.class)
			return getShowInTarget();

		return null;
	}

    /**
     * Refreshes an IUpdate action's state first, then adds the action only if it is enabled. It
     * goes into the submenu found at the group path if one exists, otherwise it is appended to the
     * named group. Unknown IDs are ignored; appendToGroup expects the group to exist in the menu.
     */
    protected void addAction(IMenuManager menu, String group, String actionID) {
        IAction action = getAction(actionID);
        if (action != null) {
            if (action instanceof IUpdate)
                ((IUpdate) action).update();
            if (action.isEnabled()) {
                IMenuManager subMenu = menu.findMenuUsingPath(group);
                if (subMenu != null){
                    subMenu.add(action);
                } else {
                    menu.appendToGroup(group, action);
                }
            }
        }
    }
    
    protected IShowInSource getShowInSource() {
		return new IShowInSource() {
			public ShowInContext getShowInContext() {
				// Uses the site's current selection provider, which is the tree viewer after
				// createControl, and gives no input object.
				return new ShowInContext(null, getSite().getSelectionProvider().getSelection());
			}
		};
	}

	protected IShowInTarget getShowInTarget() {
		return new IShowInTarget() {
			public boolean show(ShowInContext context) {
				ISelection sel = context.getSelection();
				if (sel instanceof ITextSelection) {
					((ITextSelection) sel).getOffset();
				}
                return false;
			}
		};
	}

    /**
     * Disposes the context menu if it is still alive and drops the viewer reference before the
     * superclass dispose. Afterwards the null checks make getControl return null and isActive
     * return false.
     */
    public void dispose() {
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
            menu = null;
        }
        this.treeViewer = null;
 
        super.dispose();
    }

    public IProject getProject() {
        return this.project;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    
    /**
     * Changes where updateStructure reads the root on its next call.
     */
    public void setModelManager(ModelManager modelManager) {
    	this.modelManager=modelManager;
    }
}
