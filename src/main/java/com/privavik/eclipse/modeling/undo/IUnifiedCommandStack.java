package com.privavik.eclipse.modeling.undo;

import org.eclipse.emf.common.command.CommandStack;

/**
 * Command stack whose commands carry stamps of a counter shared with another stack, so that the
 * two histories can be undone and redone as one.
 */
public interface IUnifiedCommandStack extends CommandStack {

	void undo(boolean isAPCommand);

	boolean newRedo();

	void flush();

	void flushRedo();

	long getUndoStamp();

	long getRedoStamp();
}
