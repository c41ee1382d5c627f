/*
 * Routes global undo and redo between a structured-source undo manager and a modeler command
 * stack, each of which stamps its entries. undo takes the side whose next undo stamp is higher,
 * meaning the most recent change. redo takes the side whose next redo stamp is lower. A side with
 * nothing to offer gets a sentinel so that the comparison favours the other side. When the chosen
 * operation reports true, the other side is undone or redone with it. After each step the
 * modeler's undo and redo actions are refreshed, and a brief notice is shown if the change
 * happened on a page other than the active one.
 */
package com.privavik.eclipse.struts.editor.xml;

import com.privavik.eclipse.modeling.core.Messages;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsEditor;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsModelerCommandStack;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Manages both the structured text undo manager and
 * the Modeler undo stack 
 */
public class UnifiedUndoManager {
	
	private StructuredSourceUnifiedUndoManager sourceUndoManager;
	private StrutsModelerCommandStack flowUndoManager;
	private StrutsEditor modeler;
	private StrutsConfigEditor editor;
	private RedoAction redoAction;
	private UndoAction undoAction;
	
	/**
	 * Notices are built once at class load with no parent shell; the static block makes open()
	 * return at once instead of waiting for OK.
	 */
	private static MessageDialog mSourceUndo = 
			new MessageDialog(null, Messages.UnifiedUndoManager_title_notice, null, 
					Messages.UnifiedUndoManager_message_undo_in_source, 
					MessageDialog.INFORMATION, new String[] {Messages.UnifiedUndoManager_button_ok}, 0);

	private static MessageDialog mModelerUndo = 
			new MessageDialog(null, Messages.UnifiedUndoManager_title_notice, null, 
					Messages.UnifiedUndoManager_message_undo_in_modeler, 
					MessageDialog.INFORMATION, new String[] {Messages.UnifiedUndoManager_button_ok}, 0);
	
	private static MessageDialog mSourceRedo = 
			new MessageDialog(null, Messages.UnifiedUndoManager_title_notice, null, 
					Messages.UnifiedUndoManager_message_redo_in_source, 
					MessageDialog.INFORMATION, new String[] {Messages.UnifiedUndoManager_button_ok}, 0);	

	private static MessageDialog mModelerRedo = 
		new MessageDialog(null, Messages.UnifiedUndoManager_title_notice, null, 
				Messages.UnifiedUndoManager_message_redo_in_modeler, 
				MessageDialog.INFORMATION, new String[] {Messages.UnifiedUndoManager_button_ok}, 0);
	
	
	static {
		mSourceUndo.setBlockOnOpen(false);
		mSourceRedo.setBlockOnOpen(false);
		mModelerUndo.setBlockOnOpen(false);
		mModelerRedo.setBlockOnOpen(false);
	}
	
	/**
	 * Stacks and modeler arrive later through the setters; canUndo and canRedo return false until
	 * both stacks are set, but the other methods assume all are present.
	 */
	public UnifiedUndoManager(StrutsConfigEditor editor) {
		this.editor = editor;
	}
	
	public void setSourceUndoManager(StructuredSourceUnifiedUndoManager undoManager) {
		sourceUndoManager = undoManager;
	}
	
	public void setModelerUndoManager(StrutsModelerCommandStack undoManager) {
		flowUndoManager = undoManager;
	}
	
	public void setModeler(StrutsEditor modeler) {
		this.modeler = modeler;
	}
	
	public void setTextListenerState(boolean isOn) {
		sourceUndoManager.listenToTextChanges(isOn);
	}
	
	public StructuredSourceUnifiedUndoManager getSourceUnifiedUndoManager() {
		return sourceUndoManager;
	}
	public StrutsModelerCommandStack getStrutsModelerCommandStack() {
		return flowUndoManager;
	}

	public void flushRedo() {
		// Both redo histories are dropped together so neither side keeps entries the other has
		// lost.
		flowUndoManager.originalFlushRedo();
		sourceUndoManager.flushRedo();
	}

	public void flush() {
		flowUndoManager.flush();
		sourceUndoManager.flush();
	}

	public boolean canUndo() {
		if(sourceUndoManager == null || flowUndoManager == null ) return false;
		
		if (sourceUndoManager.originalUndoable() | flowUndoManager.originalCanUndo()) {
			return true;
		}
		else return false;
	}

	public boolean canRedo() {
		if(sourceUndoManager == null || flowUndoManager == null ) return false;

		if (sourceUndoManager.originalRedoable() | flowUndoManager.originalCanRedo()) {
			return true;
		}
		else return false;
	}
	
	/**
	 * True only when the source has an undoable entry whose stamp is strictly higher than the
	 * modeler's; ties and an empty source give false.
	 */
	public boolean lastCommandInSource() {
		boolean undoableInSource = sourceUndoManager.originalUndoable();
		boolean undoableInModeler = flowUndoManager.originalCanUndo();
		
		long sourceStamp = Long.MIN_VALUE;
		long modelerStamp = Long.MIN_VALUE;
		
		if (undoableInSource |  undoableInModeler) {
			if (undoableInSource) {
				sourceStamp = sourceUndoManager.getUndoStamp();
			}
			if (undoableInModeler) {
				modelerStamp = flowUndoManager.getUndoStamp();
			}
		}

		if (sourceStamp > modelerStamp) return true;
		
		return false;
	}

	public void undo() {
		boolean undoableInSource = sourceUndoManager.originalUndoable();
		boolean undoableInModeler = flowUndoManager.originalCanUndo();
		
		if (undoableInSource |  undoableInModeler) {
			// MIN_VALUE stands for nothing to undo; e.g. source 7 and modeler 5 undoes the source,
			// an empty source with modeler 5 undoes the modeler, and equal stamps go to the
			// modeler.
			long sourceStamp = Long.MIN_VALUE;
			long modelerStamp = Long.MIN_VALUE;
			if (undoableInSource) {
				sourceStamp = sourceUndoManager.getUndoStamp();
			}
			if (undoableInModeler) {
				modelerStamp = flowUndoManager.getUndoStamp();
			}
	
			int page;
			if (sourceStamp > modelerStamp) {
				page = StrutsConfigEditor.SRC_PAGE;
				// The source undo is stored with flag false, and the modeler then re-reads its
				// input from the changed source.
				sourceUndoManager.originalUndo(false);
				modeler.resetInput();
			}
			else {
				page = StrutsConfigEditor.MODELER_PAGE;
				// A true result also undoes the source with flag true; page becomes the active
				// page so no notice appears.
				if(flowUndoManager.originalUndo()) {
					sourceUndoManager.originalUndo(true);
					modeler.resetInput();
					
					page = editor.getActivePage();
				}
			}
		
			updateModelerActions();

			showUndoMessage(page);
		}
	}

	public void redo() {
		boolean redoableInSource = sourceUndoManager.originalRedoable();
		boolean redoableInModeler = flowUndoManager.originalCanRedo();
		
		if (redoableInSource |  redoableInModeler) {
			// MAX_VALUE stands for nothing to redo; the lower stamp was executed earlier and so
			// undone later, e.g. source 5 and modeler 7 redoes the source first.
			long sourceStamp = Long.MAX_VALUE;
			long modelerStamp = Long.MAX_VALUE;
			if (redoableInSource) {
				sourceStamp = sourceUndoManager.getRedoStamp();
			}
			if (redoableInModeler) {
				modelerStamp = flowUndoManager.getRedoStamp();
			}
	
			int page;
			if (sourceStamp < modelerStamp) {
				page = StrutsConfigEditor.SRC_PAGE;
				// A true result also redoes the modeler, and the notice is suppressed by using the
				// active page.
				if (sourceUndoManager.originalRedo()) {
					flowUndoManager.originalRedo();
					
					page = editor.getActivePage();
				}
				modeler.resetInput();
			}
			else {
				page = StrutsConfigEditor.MODELER_PAGE;
				flowUndoManager.originalRedo();
			}
			
			updateModelerActions();
			showRedoMessage(page);
		}
	}
	
	/**
	 * Actions are looked up once from the modeler's registry and cached, so setModeler must have
	 * been called first.
	 */
	public void updateModelerActions() {
		if (undoAction == null) {
			undoAction = (UndoAction)modeler.getActionRegistry().getAction(ActionFactory.UNDO.getId());
		}
		undoAction.update();
		
		// Update redo action
		if (redoAction == null) {
			redoAction = (RedoAction) modeler.getActionRegistry().getAction(ActionFactory.REDO.getId());
		}
		redoAction.update();		
	}


	/**
	 * Empties both histories, then reverts the modeler.
	 */
	public void reset() {
		sourceUndoManager.flush();
		flowUndoManager.flush();
		
		modeler.revert();
	}
	
	/**
	 * Display message to user for the global undo operation
	 */
	public void showUndoMessage(int page) {
		// No notice when the user is already on the page that changed.
		if (editor.getActivePage() == page) return;
		
		if (page == StrutsConfigEditor.SRC_PAGE) {
			mSourceUndo.open();
			// The dialog opens without blocking, and a close queued on its display's event loop
			// removes it shortly after, so the notice only flashes and needs no click.
			mSourceUndo.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					mSourceUndo.close();
				}
			});
		}
		else {
			mModelerUndo.open();
			mModelerUndo.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					mModelerUndo.close();
				}
			});			
		}
		
	}

	/**
	 * Display message to user for global redo operation
	 */
	public void showRedoMessage(int page) {
		// Same pattern as showUndoMessage, using the redo notices.
		if (editor.getActivePage() == page) return;

		if (page == StrutsConfigEditor.SRC_PAGE) {
			mSourceRedo.open();
			mSourceRedo.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					mSourceRedo.close();
				}
			});
		}
		else {
			mModelerRedo.open();
			mModelerRedo.getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					mModelerRedo.close();
				}
			});			
		}

	}

}
