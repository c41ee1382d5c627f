/*
 * Keeps an EMF command stack in which every command also carries a record: a stamp read from the
 * editor's command counter, and a flag. Each record sits in commandDataList at the same index as
 * its command in commandList. execute, undo, newRedo and the flush methods change both lists in
 * step, so an index valid for one is valid for the other. getUndoStamp and getRedoStamp expose the
 * stamps at top and top+1, which a manager compares against a second undo stack to choose which
 * one acts next.
 */
package com.privavik.eclipse.struts.editor.xml;

import com.privavik.eclipse.modeling.undo.IUnifiedCommandStack;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.emf.common.CommonPlugin;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.WrappedException;

/**
 * Command stack that records a stamp for each command so it can be
 * ordered against the other undo stack
 */
public class UnifiedCommandStack  extends BasicCommandStack implements IUnifiedCommandStack {

	/**
	 * Entry i holds the record of command i; if the two lists ever differ in size, the stamp
	 * getters read the wrong entry.
	 */
	protected List commandDataList = new ArrayList();
	private StrutsConfigEditor editor;
	
	/**
	 * The flag is written when the command is undone and handed back by newRedo when it is redone.
	 */
	private class CommandData {
		long stamp;
		boolean activityPropertyCommand;
		
		public CommandData(long commandStamp, boolean apCommand) {
			stamp = commandStamp;
			activityPropertyCommand = apCommand; 
		}
		public long getStamp() {
			return stamp;
		}
		public void setAPCommand(boolean apCommand) {
			activityPropertyCommand = apCommand;
		}
		public boolean getAPCommand() {
			return activityPropertyCommand;
		}
	}
	
	public UnifiedCommandStack(StrutsConfigEditor editor) {
		this.editor = editor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.emf.common.command.BasicCommandStack#execute(org.eclipse.emf.common.command.Command)
	 */

	public void execute(Command command) {
		if (command != null && command.canExecute()) {
			// Entries above top are redo history; a new command discards them, disposing each one
			// and removing its record in the same pass.
			ListIterator iterator = commandList.listIterator(top + 1);
			ListIterator dataIterator = commandDataList.listIterator(top + 1);
			while (iterator.hasNext()) {
				Command cmd = (Command) iterator.next();
				cmd.dispose();
				dataIterator.next();
				iterator.remove();
				dataIterator.remove();
			}
			try {
				command.execute();
				mostRecentCommand = command;
				commandList.add(command);
				// The record is added only after execute succeeds, so a throwing command leaves
				// both lists unchanged.
				commandDataList.add(new CommandData(editor.getCommandCounter(), false));
				++top;
			}
			catch (RuntimeException exception) {
				CommonPlugin.INSTANCE.log(new WrappedException(CommonPlugin.INSTANCE.getString("_UI_IgnoreException_exception"), exception).fillInStackTrace());
				mostRecentCommand = null;
				command.dispose();
			}

			// top now indexes the new command; a save point at or above it pointed into discarded
			// history, and -2 can never equal top again.
			if (saveIndex >= top) {
				saveIndex = -2;
			}

			notifyListeners();
		} else command.dispose();
	}


	/**
	 * Undoes the command at top and stores isAPCommand in its record for a later newRedo; top is
	 * decremented even if undo throws, and a failure then flushes the whole stack.
	 */
	public void undo(boolean isAPCommand) {
		if (canUndo()) {
			Command command = (Command)commandList.get(top);
			CommandData cmdData = (CommandData)commandDataList.get(top--);
			try {
				command.undo();
				mostRecentCommand = command;
				cmdData.setAPCommand(isAPCommand);
			}
			catch (RuntimeException exception) {
				CommonPlugin.INSTANCE.log(new WrappedException(CommonPlugin.INSTANCE.getString("_UI_IgnoreException_exception"), exception).fillInStackTrace());
				mostRecentCommand = null;
				flush();
			}

			notifyListeners();
		}
	}


	/**
	 * Redoes the command at top+1 and returns the flag stored when it was undone, or false if
	 * nothing was redoable or redo threw.
	 */
	public boolean newRedo() {
		boolean isAPCommand = false;
		if (canRedo()) {
			Command command = (Command)commandList.get(++top);
			CommandData cmdData = (CommandData)commandDataList.get(top);
			try {
				command.redo();
				mostRecentCommand = command;
				isAPCommand = cmdData.getAPCommand();
			}
			catch (RuntimeException exception) {
				CommonPlugin.INSTANCE.log(new WrappedException(CommonPlugin.INSTANCE.getString("_UI_IgnoreException_exception"), exception).fillInStackTrace());
				mostRecentCommand = null;

				// top already points at the failed command, so it and everything above are removed
				// from both lists, and the post-decrement moves top back; e.g. top 2, redo of
				// index 3 fails, entries from 3 up go and top is 2 again.
				ListIterator iterator = commandList.listIterator(top);
				ListIterator dataIterator = commandDataList.listIterator(top--);
				while (iterator.hasNext()) {
					((Command) iterator.next()).dispose();
					dataIterator.next();
					iterator.remove();
					dataIterator.remove();
				}
			}

			notifyListeners();
		}
		
		return isAPCommand;
	}

	public void flush() {
		ListIterator iterator = commandList.listIterator();
		ListIterator dataIterator = commandDataList.listIterator();
		while (iterator.hasNext()) {
			((Command) iterator.next()).dispose();
			dataIterator.next();
			iterator.remove();
			dataIterator.remove();
		}
		commandList.clear();
		commandDataList.clear();
		// top -1 means empty, and saveIndex -1 treats the empty stack as the saved state.
		top = -1;
		saveIndex = -1;

		notifyListeners();

		mostRecentCommand = null;
	}

	/**
	 * Flush the redo stack
	 */
	public void flushRedo() {
		// Unlike execute, this trims redo entries without notifying listeners.
		ListIterator iterator = commandList.listIterator(top + 1);
		ListIterator dataIterator = commandDataList.listIterator(top + 1);
		while (iterator.hasNext()) {
			Command cmd = (Command) iterator.next();
			cmd.dispose();
			dataIterator.next();
			iterator.remove();
			dataIterator.remove();
		}		
	}
	
	/**
	 * For use by the UnifiedUndoManager to appropriately decide which stack
	 * (structured text or activity modeler) to undo
	 */
	public long getUndoStamp() {
		// Requires something to undo (top >= 0); returns the stamp of the command undo would act
		// on.
		return((CommandData)commandDataList.get(top)).getStamp();
	}

	public long getRedoStamp() {
		// Requires an entry above top; returns the stamp of the command newRedo would act on.
		return((CommandData)commandDataList.get(top+1)).getStamp();
	}
}
