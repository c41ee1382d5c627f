/*
 * Undo manager for the source page whose history lives in a UnifiedCommandStack built from the
 * Struts config editor. Its public undo, redo, undoable and redoable calls are routed to the
 * editor's unified undo manager. The original* methods keep the inherited text-level behaviour for
 * callers that need it. It follows structured-document region changes through one listener
 * attached to the model that the editor supplies. Compound changes wrap recording in the model's
 * about-to-change and changed notifications.
 */
package com.privavik.eclipse.struts.editor.xml;

import com.privavik.eclipse.modeling.undo.StructuredTextUndoManager;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.events.IStructuredDocumentListener;
import org.eclipse.wst.sse.core.internal.provisional.events.NewDocumentEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.NoChangeEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.RegionChangedEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.RegionsReplacedEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.StructuredDocumentRegionsReplacedEvent;
import org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator;

public class StructuredSourceUnifiedUndoManager extends StructuredTextUndoManager implements IUndoManager {

	private StrutsConfigEditor editor;
	
	public StructuredSourceUnifiedUndoManager(StrutsConfigEditor editor) {
		// flush, flushRedo and both stamp getters cast the command stack back to
		// UnifiedCommandStack, which holds only because of this constructor.
		super(new UnifiedCommandStack(editor));
		this.editor = editor;
	}
	
	public void flush() {
		((UnifiedCommandStack)getCommandStack()).flush();
	}
	
	public void flushRedo() {
		((UnifiedCommandStack)getCommandStack()).flushRedo();
	}
	
	/**
	 * New-document and no-change events are ignored, while all three region-change events feed the
	 * inherited recording.
	 */
	class UndoManagerStructuredDocumentListener implements IStructuredDocumentListener {

		public void newModel(NewDocumentEvent structuredDocumentEvent) {

		}

		public void noChange(NoChangeEvent structuredDocumentEvent) {

		}

		public void nodesReplaced(StructuredDocumentRegionsReplacedEvent structuredDocumentEvent) {
			processStructuredDocumentEvent(structuredDocumentEvent);
		}

		public void regionChanged(RegionChangedEvent structuredDocumentEvent) {
			processStructuredDocumentEvent(structuredDocumentEvent);
		}

		public void regionsReplaced(RegionsReplacedEvent structuredDocumentEvent) {
			processStructuredDocumentEvent(structuredDocumentEvent);
		}
	}
	
	/**
	 * One fixed instance lets listenToTextChanges remove exactly the listener it added; a fresh
	 * instance per call would leave the old one attached.
	 */
	private final IStructuredDocumentListener fStructuredDocumentListener = new UndoManagerStructuredDocumentListener(); 
	
	@Override
	protected IStructuredDocumentListener getInternalStructuredDocumentListener() {
		return fStructuredDocumentListener;
	}

	@Override
	public long getRedoStamp() {
		return ((UnifiedCommandStack)getCommandStack()).getRedoStamp();
	}

	@Override
	public long getUndoStamp() {
		return ((UnifiedCommandStack)getCommandStack()).getUndoStamp();
	}

	public UnifiedUndoManager getUnifiedUndoManager() {
		return editor.getUnifiedUndoManager();
	}
	
	@Override
	public void listenToTextChanges(boolean listen) {
		IStructuredModel model = getStructuredModel();
		if (listen) {
			if (model != null) {
				model.getStructuredDocument().addDocumentChangedListener(getInternalStructuredDocumentListener());
			}
		} else {
			if (model != null) {
				model.getStructuredDocument().removeDocumentChangedListener(getInternalStructuredDocumentListener());
			}
		}
	}
	
	private IStructuredModel getStructuredModel() {
		return  (IStructuredModel) editor.getAdapter(IStructuredModel.class);
	}

	@Override
	public boolean originalRedo() {
		super.redo();
		return apCommand;
	}
	
	@Override
	public boolean originalRedoable() {
		return super.redoable();
	}
	
	@Override
	public void originalUndo(boolean disconnected) {
		super.undo(disconnected);
	}
	
	@Override
	public boolean originalUndoable() {
		return super.undoable();
	}
	
	/**
	 * Text-viewer undo and redo therefore go through the unified manager rather than straight to
	 * this stack.
	 */
	@Override
	public void redo() {
		editor.getUnifiedUndoManager().redo();
	}
	
	@Override
	public boolean redoable() {
		return editor.getUnifiedUndoManager().canRedo();
	}
	
	@Override
	public void undo() {
		editor.getUnifiedUndoManager().undo();
	}
	
	@Override
	public boolean undoable() {
		return editor.getUnifiedUndoManager().canUndo();
	}
	
	/**
	 * connect requires a viewer that implements IDocumentSelectionMediator; any other viewer fails
	 * the cast.
	 */
	private IDocumentSelectionMediator structuredTextViewer;
	
	public void connect(ITextViewer textViewer) {
		structuredTextViewer = (IDocumentSelectionMediator)textViewer;
		super.connect(structuredTextViewer);
	}
	
	public void disconnect() {
		// Fails unless connect was called first.
		Assert.isNotNull(structuredTextViewer);
		super.disconnect(structuredTextViewer);
	}
	
	/**
	 * Must be paired with endCompoundChange, which reverses the order so the model notifications
	 * enclose the recording.
	 */
	public void beginCompoundChange() {
		IStructuredModel model = getStructuredModel();
		if (model != null) {
			model.aboutToChangeModel();			
		}
		super.beginRecording(this);
	}
	
	public void endCompoundChange() {
		super.endRecording(this);
		IStructuredModel model = getStructuredModel();
		if (model != null) {
			model.changedModel();
		}
	}
	
	/**
	 * Drops both undo and redo history.
	 */
	public void reset() {
		flush();
		flushRedo();
	}
	
	/**
	 * The requested limit is ignored.
	 */
	public void setMaximalUndoLevel(int undoLimit) {
		
	}

}
