package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.struts.editor.modeler.model.commands.ActivityPropertiesCommand;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.eclipse.struts.editor.xml.UnifiedUndoManager;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Stack;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;

/**
 * Keeps its own undo/redo stacks of GEF commands. canUndo, canRedo, undo, redo and flushRedo go to
 * the unified undo manager, and the original* methods act on these stacks.
 */
public class StrutsModelerCommandStack extends CommandStack {

	/**
	 * A limit of 0 or less means no limit.
	 */
	private int undoLimit = 0;
	private int saveLocation = 0;

	// stacks to keep commands
	private Stack undo = new Stack();
	private Stack redo = new Stack();

	/**
	 * These run parallel to undo and redo and hold the editor's command counter for each command,
	 * so every push or pop must be done on both.
	 */
	private Stack undoStamp = new Stack();
	private Stack redoStamp = new Stack();

	private UnifiedUndoManager unifiedUndoManager;
	private StrutsConfigEditor strutsConfigEditor;

	/**
	 * list of listeners for stack changes
	 */
	protected List listeners = new ArrayList();
	
	public void setUnifiedUndoManager(UnifiedUndoManager unifiedUndoManager) {
		this.unifiedUndoManager = unifiedUndoManager;

	}
	
	public void setStrutsConfigEditor(StrutsConfigEditor sce) {
		strutsConfigEditor = sce;
	}
	
	/**
	 * Add a listener for changes
	 */
	public void addCommandStackListener(CommandStackListener listener) {
		listeners.add(listener);
	}

	public boolean canRedo() {
		return unifiedUndoManager.canRedo();
	}
	
	public boolean originalCanRedo() {
		return !redo.isEmpty();
	}

	
	public boolean canUndo() {
		return unifiedUndoManager.canUndo();
	}
	
	
	public boolean originalCanUndo() {
		if (undo.size() == 0) {
			return false;
		} else {
			return ((Command) undo.lastElement()).canUndo();
		}
	}
	
	/**
	 * Execute the command and push it onto the undo stack, stamped with the
	 * editor's command counter.
	 */
	public void execute(Command command) {

		if (command == null || !command.canExecute()) {
			return;
		}

		// Text listening is paused while the command changes the model, as in originalUndo and
		// originalRedo.
		unifiedUndoManager.setTextListenerState(false);
		
		flushRedo();
		command.execute();
		// Drops the oldest commands to make room. For example, with limit 3, three stored and
		// saveLocation 2, one is dropped and saveLocation becomes 1.
		if (getUndoLimit() > 0)
			while (undo.size() >= getUndoLimit()) {
				undo.remove(0);
				undoStamp.remove(0);
				if (saveLocation > -1)
					saveLocation--;
			}

		// A save point deeper than the undo stack can no longer be reached. -1 never equals a
		// stack size, so isDirty stays true until the next save or flush.
		if (saveLocation > undo.size())
			saveLocation = -1;

		undo.push(command);
		undoStamp.push(new Long(strutsConfigEditor.getCommandCounter()));
		notifyListeners();
		
		unifiedUndoManager.setTextListenerState(true);
		

	}

	/**
	* Clean up garbage.
	*/
	public void dispose() {
		flushUndo();
		originalFlushRedo();
	}

	/**
	 * Clean up garbage, reset save location and notify listeners.
	 */
	public void flush() {
		originalFlushRedo();
		flushUndo();
		saveLocation = 0;
		notifyListeners();
	}

	/**
	 * Clean up garbage. don't call notify
	 */
	private void flushRedo() {
		unifiedUndoManager.flushRedo();
	}

	public void originalFlushRedo() {
		while (!redo.isEmpty()) {
			((Command) redo.pop()).dispose();
			redoStamp.pop();
		}
	}
	
	/**
	 * Clean up garbage. don't call notify
	 */
	private void flushUndo() {
		while (!undo.isEmpty()) {
			((Command) undo.pop()).dispose();
			undoStamp.pop();
		}
	}

	/**
	 * Return all stored commands.
	 * 
	 * @return the stack of commands
	 */
	public Object[] getCommands() {
		// Oldest executed first, then redoable commands in the order they would be redone.
		List list = new ArrayList(undo);
		for (int i = redo.size() - 1; i >= 0; i--)
			list.add(redo.get(i));
		return list.toArray();
	}

	/**
	 * Return the Command at the top of the redo stack.
	 * 
	 * @return the next command to redo, or null if the stack is empty
	 */
	public Command getRedoCommand() {
		return redo.isEmpty() ? null : (Command) redo.peek();
	}

	/**
	 * Return the Command at the top of the undo stack.
	 * 
	 * @return the next command to undo, or null if the stack is empty
	 */
	public Command getUndoCommand() {
		return undo.isEmpty() ? null : (Command) undo.peek();
	}

	/**
	 * Return size limitation of undo/redo stacks
	 * 
	 * @return Number of command stored for undo
	 */
	public int getUndoLimit() {
		return undoLimit;
	}

	public boolean isDirty() {
		if (undo.size() != saveLocation)
			return true;
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.commands.CommandStack#markSaveLocation()
	 */
	public void markSaveLocation() {
		saveLocation = undo.size();
		notifyListeners();
	}

	/**
	 * Notify listeners that the stack has changed.
	 */
	protected void notifyListeners() {
		EventObject event = new EventObject(this);
		for (int i = 0; i < listeners.size(); i++) {
			((CommandStackListener) listeners.get(i))
					.commandStackChanged(event);
		}
	}

	public void originalRedo() {
		// This checks this stack's redo list, not the unified manager.
		if (!originalCanRedo())
			return;
		Command c = (Command) redo.pop();
		Long stamp = (Long) redoStamp.pop();
		unifiedUndoManager.setTextListenerState(false);
		c.redo();
		unifiedUndoManager.setTextListenerState(true);
		undo.push(c);
		undoStamp.push(stamp);
		notifyListeners();

	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.commands.CommandStack#redo()
	 */
	public void redo() {
		unifiedUndoManager.redo();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.gef.commands.CommandStack#removeCommandStackListener(org.eclipse.gef.commands.CommandStackListener)
	 */
	public void removeCommandStackListener(CommandStackListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Set the size of the stack for undo. Change takes effect on next call to
	 * execute.
	 * 
	 * @param undoLimit
	 *            Number of command stored for undo
	 */
	public void setUndoLimit(int undoLimit) {
		this.undoLimit = undoLimit;
	}

	/**
	 * The undo stack must not be empty, or pop throws EmptyStackException. Returns true when the
	 * undone command was an ActivityPropertiesCommand.
	 */
	public boolean originalUndo() {
		boolean propertiesCommand = false;
		Command c = (Command) undo.pop();
		Long stamp = (Long) undoStamp.pop();
		if (c instanceof ActivityPropertiesCommand) {
			propertiesCommand = true;
		}
		unifiedUndoManager.setTextListenerState(false);
		c.undo();
		unifiedUndoManager.setTextListenerState(true);
		redo.push(c);
		redoStamp.push(stamp);
		notifyListeners();
		return propertiesCommand;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.commands.CommandStack#undo()
	 */
	public void undo() {
		unifiedUndoManager.undo();
	}

	/**
	 * Stamp of the next command to undo. Throws EmptyStackException if there is none, as does
	 * getRedoStamp.
	 */
	public long getUndoStamp() {
		return ((Long) undoStamp.peek()).longValue();
	}

	public long getRedoStamp() {
		return ((Long) redoStamp.peek()).longValue();
	}
	
}
