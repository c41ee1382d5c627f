/*
 * Provides the XML source page of a Struts configuration editor and ties its undo handling,
 * validation markers, background colour and context menu to the owning StrutsConfigEditor. In
 * createPartControl it installs a StructuredSourceUnifiedUndoManager on the structured model
 * before the viewer is built. When the owner reports modelling enabled, it also connects that
 * manager to the viewer and hands it to the UnifiedUndoManager given to the constructor.
 * Validation builds a Struts model from the DOM root, runs StrutsModelElementValidator on it and
 * turns each XMLProblem into a temporary annotation at the problem's line and column. Text
 * operations are exposed through a DelegatingTextOperationTarget that can be switched off, and the
 * context menu gains a "new" submenu of wizard actions that depends on the module's Struts
 * version.
 */
package com.privavik.eclipse.struts.editor.xml;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.builder.XMLProblem;
import com.privavik.eclipse.j2eedt.core.builder.XMLValidationChecker;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.action.StrutsRevertToSavedAction;
import com.privavik.eclipse.struts.builder.StrutsValidationChecker;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelElementValidator;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.outline.BasicOpenWizardAction;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;

import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.StructuredModelManager;
import org.eclipse.wst.sse.core.text.IStructuredPartitions;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.SSEUIPlugin;
import org.eclipse.wst.sse.ui.internal.reconcile.ReconcileAnnotationKey;
import org.eclipse.wst.sse.ui.internal.reconcile.TemporaryAnnotation;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

@SuppressWarnings("unchecked")
public class SourceEditor extends StructuredTextEditor {

	/**
	 * Annotation type ids chosen by addXMLProblem: errors get the first, every other problem gets
	 * the second.
	 */
	public static String ERROR_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";
    public static String WARNING_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.warning";

	private StrutsConfigEditor strutsConfigEditor;
	   
	/**
	 * Created on the first getTextOperationTarget call and reused after that, so every caller
	 * shares one on/off switch.
	 */
	private DelegatingTextOperationTarget delegatingTarget;
	/**
	 * Stays null until createPartControl runs.
	 */
	private StructuredSourceUnifiedUndoManager undoManager;
	/**
	 * Set only by the two-argument constructor.
	 */
	private UnifiedUndoManager unifiedUndoManager;
    /**
     * Built in createActions and appended to every context menu in editorContextMenuAboutToShow.
     */
    private MenuManager newMenu;
    private IPropertyChangeListener backgroundListener;
    
	public SourceEditor() {
		super();
	}
	
	public SourceEditor(StrutsConfigEditor strutsConfigEditor, UnifiedUndoManager unifiedUndoManager) {
		super();
		this.strutsConfigEditor = strutsConfigEditor;
		this.unifiedUndoManager = unifiedUndoManager;
		// Keeps the widget background in step with the SSE editorBackgroundColor preference. The
		// no-argument constructor does not register this listener; dispose removes it.
		SSEUIPlugin.getInstance().getPreferenceStore().addPropertyChangeListener(backgroundListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				handleCommonEditorPreferenceChange(event);
			}			
		});
	}

	/**
	 * The listener is null when the no-argument constructor was used, so removal is guarded.
	 */
	public void dispose() {
		if (backgroundListener != null)
			SSEUIPlugin.getInstance().getPreferenceStore().removePropertyChangeListener(backgroundListener);
		super.dispose();
	}

	/**
	 * Ignores every other preference key. It also does nothing while the viewer or its widget does
	 * not exist yet, for example before createPartControl, because the initial colour is applied
	 * there.
	 */
	protected void handleCommonEditorPreferenceChange(PropertyChangeEvent event) { 
		if ("editorBackgroundColor".equals(event.getProperty())) {
			RGB rgb= StringConverter.asRGB((String)event.getNewValue(), null);
			if (getSourceViewer() != null && getSourceViewer().getTextWidget() != null) {
				StyledText visualWidget = getSourceViewer().getTextWidget();
				visualWidget.setBackground(Util.getColor(rgb));
			}
		}
	}

	/**
	 * Returns the shared delegating target instead of the superclass's own target, so operations
	 * can be suspended for every caller. The outline page is whatever setOutlinePage stored and is
	 * null until then.
	 */
	@Override
	public Object getAdapter(Class required) {
		if (ITextOperationTarget.class.equals(required)) {
			return getTextOperationTarget();
		}
		if (IContentOutlinePage.class.equals(required)) {
			return getOutlinePage();
		}
		if (IStructuredModel.class.equals(required)) {
			return getModel();
		}
		return super.getAdapter(required);
	}
	
	/**
	 * Requires the structured model to be a DOMModelImpl; any other model type fails the cast.
	 */
	public IDOMNode getRootNode() {
		DOMModelImpl model = (DOMModelImpl)getModel();
		return model.getDocument();
	}
	
	/**
	 * Yields null both when no viewer exists and when reaching the widget throws.
	 */
	public StyledText getStyleTextControl() {
		try {
			ISourceViewer viewer = getSourceViewer();
			if (null == viewer) return null;
			return viewer.getTextWidget();
		} catch (Exception ex) {
			return null;
		}
		
	}

	public StructuredSourceUnifiedUndoManager getSourceUnifiedUndoManager() {
		return undoManager;
	}
	
	public void validate() {
		validate(false);
	}
	
    /**
     * Both branches call annotateProblems(true), so warnings are annotated whatever the flag is.
     * The flag only decides whether the work runs forked inside a non-cancelable progress dialog
     * or on the calling thread under a busy cursor.
     */
    public void validate(boolean menubased) {
        if (menubased) {
            WorkspaceModifyOperation op = new WorkspaceModifyOperation()
            {
                protected void execute(IProgressMonitor monitor) throws CoreException,
                    InvocationTargetException, InterruptedException
                {
                	annotateProblems(true);
                }
            };
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
            try {
                // Forked and not cancelable; an interruption is ignored and any other failure is
                // logged instead of being shown.
                dialog.run(true, false, op);
            }
            catch (InterruptedException ex)
            {
            }
            catch (Exception ex) {
                StrutsPlugin.getDefault().log(ex);
            }
        }
        else {
            BusyIndicator.showWhile(null, new Runnable() {
                public void run() {
                	annotateProblems(true);
                }
            });
        }
    }	
    
    /**
     * A new checker is returned on each call; no instance is kept.
     */
    public XMLValidationChecker getValidationChecker() {
        return new StrutsValidationChecker();
    }

    /**
     * Assumes the provider's annotation model for this input is an AnnotationModel; any other type
     * fails the cast.
     */
    public AnnotationModel getAnnotationModel() {
        return (AnnotationModel)getDocumentProvider().getAnnotationModel(getEditorInput());
    }
    
	/**
	 * Clears every annotation in the model, not only the ones added by validation.
	 */
	public void removeAllAnnotations() {
        AnnotationModel annotationModel = getAnnotationModel();
        annotationModel.removeAllAnnotations();
	}
	
    /**
     * Clearing first keeps markers from an earlier run from piling up next to the new ones. The
     * result is true whenever the validator reported anything, even if filtering dropped every
     * item.
     */
    protected boolean annotateProblems(boolean menubased) {
        boolean problems = false;
        
        // Clear existing annotations
        removeAllAnnotations();
        
        // Annotate the new problems
        problems = basicAnnotateProblems(menubased);
        
        return problems;    
    }
    
	/**
	 * Warnings are added only when menubased is true, but they still count toward the result. For
	 * example, a single warning with menubased false adds no annotation and still returns true.
	 */
	public boolean basicAnnotateProblems(boolean menubased) {
		boolean problems = false;
		
		StrutsModelElementValidator validator = new StrutsModelElementValidator(this);
		validator.loadModel(StrutsModelUtils.createStrutsModel(getRootNode()));
		
        XMLProblem[] validateProblems = validator.getErrors();
        if (validateProblems != null && validateProblems.length > 0) {
            problems = true;
            for (int i = 0; i < validateProblems.length; i++) {
                XMLProblem problem = validateProblems[i];
                if (menubased || problem.isError()) {
                    addXMLProblem(validateProblems[i]);
                }
            }
        }
        
        return problems;        
    }

    public void addXMLProblem(XMLProblem problem) {
        int line = problem.getLine();
        int column = problem.getColumn();
        
        // Create an annotation for it.
        String type = problem.isError() ? ERROR_ANNOTATION_TYPE: WARNING_ANNOTATION_TYPE;

		try    	
		{
		    IDocumentProvider provider = getDocumentProvider();
		    if (provider != null)
		    {
		        // A line beyond the document throws BadLocationException, which is swallowed, so
		        // that problem is silently not annotated.
		        IRegion region = provider.getDocument(getEditorInput()).getLineInformation(line - 1);
		        int start = region.getOffset() + column - 1;
		        Position position = new Position(start);
		        // Every annotation uses the same key with an unknown partition and no step.
		        ReconcileAnnotationKey key = new ReconcileAnnotationKey(null, IStructuredPartitions.UNKNOWN_PARTITION, 0);
		        TemporaryAnnotation annotation = new TemporaryAnnotation(position, type, problem.getMessage(), key);
		        getAnnotationModel().addAnnotation(annotation, position);
		    }
		}		
		catch (BadLocationException ble) {
		    
		}
    }
	
	/**
	 * Wraps the superclass's text operation target once, on the first call.
	 */
	public DelegatingTextOperationTarget getTextOperationTarget() {
		if (delegatingTarget == null) {
			ITextOperationTarget sourceTarget = (ITextOperationTarget)super.getAdapter(ITextOperationTarget.class);
			delegatingTarget = new DelegatingTextOperationTarget(sourceTarget); 
		}
		return delegatingTarget;
	}
	
	/**
	 * Forwards both calls to the wrapped target while delegateActions is true, which is the
	 * starting state. When it is false, every operation reports as unavailable and doOperation
	 * does nothing.
	 */
	public static class DelegatingTextOperationTarget implements ITextOperationTarget {
		private boolean delegateActions;
		private ITextOperationTarget delegate;

		DelegatingTextOperationTarget(ITextOperationTarget delegate) {
			this.delegate = delegate;
			this.delegateActions = true;
		}

		public boolean canDoOperation(int operation) {
			if (delegateActions) {
				return delegate.canDoOperation(operation);
			} else {
				return false;
			}
		}

		public void doOperation(int operation) {
			if (delegateActions) {
				delegate.doOperation(operation);
			}
		}

		public void setDelegateActions(boolean state) {
			delegateActions = state;
		}
		
	}
	
	/**
	 * Requires the two-argument constructor, because strutsConfigEditor is used here. It also
	 * requires the document provider to already hold a structured model for this document.
	 * getExistingModelForEdit takes an edit reference, which releaseFromEdit gives back straight
	 * away. The undo manager is set on the model before super.createPartControl builds the viewer.
	 */
	public void createPartControl(Composite parent) {
		undoManager = new StructuredSourceUnifiedUndoManager(strutsConfigEditor);
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForEdit(document);
		model.setUndoManager(undoManager);
		model.releaseFromEdit();
		super.createPartControl(parent);
		// Only in modelling mode is the manager wired into the viewers, cleared of any history
		// recorded so far and registered with the unified manager. Otherwise the model keeps it
		// without a viewer connection.
		if(strutsConfigEditor.isModelerEnabled()) {
			getSourceViewer().setUndoManager(undoManager);
			undoManager.connect(getSourceViewer());
			getTextViewer().setUndoManager(undoManager);
			undoManager.reset();
			unifiedUndoManager.setSourceUndoManager(undoManager);
		}
		// finally update background 
		final IPreferenceStore commonPrefStore = SSEUIPlugin.getInstance().getPreferenceStore();
		// Applies the stored colour once; later changes arrive through the preference listener
		// added in the constructor.
		this.setBackgroundFromCommonPref(commonPrefStore, "editorBackgroundColor", this.getSourceViewer().getTextWidget() );
	}
	
	private void setBackgroundFromCommonPref(IPreferenceStore commonPrefStore, String backgroundColorName, StyledText styledText) {
		styledText.setBackground(Util.getColor(StringConverter.asRGB(commonPrefStore.getString(backgroundColorName), null)));
	}
	
 
	/**
	 * Replaces the standard revert-to-saved action with the Struts one, reading its labels from
	 * the platform's editor message bundle under the "Editor.Revert." prefix.
	 */
	protected void createActions() {
		super.createActions();
		ResourceBundle bundle = ResourceBundle.getBundle("org.eclipse.ui.texteditor.ConstructedEditorMessages"); //$NON-NLS-1$
		ResourceAction action = new StrutsRevertToSavedAction(bundle, "Editor.Revert.", this); //$NON-NLS-1$
		action.setHelpContextId(IAbstractTextEditorHelpContextIds.REVERT_TO_SAVED_ACTION);
		action.setActionDefinitionId("org.eclipse.ui.edit.revertToSaved");
		setAction(ITextEditorActionConstants.REVERT_TO_SAVED, action);
        
        // Get struts version
        int version = 1;
        StrutsModuleRef moduleRef = strutsConfigEditor.getModuleRef();
        if(moduleRef != null) {
            version = moduleRef.getStrutsVersion();
        }
        
        // Create menu items
        newMenu = new MenuManager(Messages.SourceEditor_common_menu_new);
        newMenu.add(new BasicOpenWizardAction
                (BasicOpenWizardAction.SUBMENU_FORMBEAN_WIZARD_TEXT, BasicOpenWizardAction.FORMBEAN_WIZARD,
                        StrutsPlugin.getDefault().getImageDescriptor(
                                String.valueOf(StrutsModelElement.FORM_BEAN_TAG))));
        newMenu.add(new BasicOpenWizardAction
                (BasicOpenWizardAction.SUBMENU_ACTION_WIZARD_TEXT, BasicOpenWizardAction.ACTION_WIZARD,
                        StrutsPlugin.getDefault().getImageDescriptor(
                                String.valueOf(StrutsModelElement.ACTION_TAG))));
        newMenu.add(new BasicOpenWizardAction
                (BasicOpenWizardAction.SUBMENU_FORM_AND_ACTION_WIZARD_TEXT, BasicOpenWizardAction.FORM_AND_ACTION_WIZARD,
                        StrutsPlugin.getDefault().getImageDescriptor(
                                String.valueOf(StrutsModelElement.ACTION_TAG))));
        newMenu.add(new BasicOpenWizardAction
                (BasicOpenWizardAction.SUBMENU_FORWARD_WIZARD_TEXT, BasicOpenWizardAction.FORWARD_WIZARD,
                        StrutsPlugin.getDefault().getImageDescriptor(
                                String.valueOf(StrutsModelElement.FORWARD_TAG))));
        // With version 1 the submenu gets eight wizards: exception, message resources and plug-in
        // are added to the five that any version gets. Version 2 gives only form bean, action,
        // form-and-action, forward and data source.
        if(version == 1) {
            newMenu.add(new BasicOpenWizardAction
                    (BasicOpenWizardAction.SUBMENU_EXCEPTION_WIZARD_TEXT, BasicOpenWizardAction.EXCEPTION_WIZARD,
                            StrutsPlugin.getDefault().getImageDescriptor(
                                    String.valueOf(StrutsModelElement.EXCEPTION_TAG))));
        }
                
        if(version == 1) {        
	        newMenu.add(new BasicOpenWizardAction
	                (BasicOpenWizardAction.SUBMENU_MSGRESOURCE_WIZARD_TEXT, BasicOpenWizardAction.MSGRESOURCE_WIZARD,
	                        StrutsPlugin.getDefault().getImageDescriptor(
	                                String.valueOf(StrutsModelElement.MESSAGE_RESOURCES_TAG))));
        }
                
        newMenu.add(new BasicOpenWizardAction
                (BasicOpenWizardAction.SUBMENU_DATASOURCE_WIZARD_TEXT, BasicOpenWizardAction.DATASOURCE_WIZARD,
                        StrutsPlugin.getDefault().getImageDescriptor(
                                String.valueOf(StrutsModelElement.DATA_SOURCE_TAG))));
        if(version == 1) {        
	        newMenu.add(new BasicOpenWizardAction
	                (BasicOpenWizardAction.SUBMENU_PLUGIN_WIZARD_TEXT,
	                 BasicOpenWizardAction.PLUGIN_WIZARD, StrutsPlugin.getDefault().
	                    getImageDescriptor(String.valueOf(StrutsModelElement.PLUG_IN_TAG))));
        }        
    }
	
	/**
	 * Fixed values that do not depend on any edit history.
	 */
	public long getUndoStamp() {
		return Long.MAX_VALUE;
	}
	
	public long getRedoStamp() {
		return Long.MIN_VALUE;
	}
	
	/**
	 * Relies on createActions having already built newMenu. The submenu follows a fresh
	 * "additions" separator.
	 */
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		menu.add(new Separator("additions"));
		menu.add(newMenu);
	}
	
	/**
	 * Stored here by callers and read by getAdapter; it is null until set.
	 */
	private IContentOutlinePage fOutlinePage;
	public void setOutlinePage(IContentOutlinePage outlinePage) {
		fOutlinePage = outlinePage;
	}
	public IContentOutlinePage getOutlinePage() {
		return fOutlinePage;
	}	
}
