/*
 * Turns change events of a structured document into WST text commands and executes them on the
 * given command stack, which has to be an IUnifiedCommandStack for the stamp, undo and redo calls.
 * Consecutive typing and backspacing extend the last text command instead of adding new ones.
 * Between beginRecording and the outermost endRecording, new commands collect in one compound that
 * reaches the stack only at the end. Any change of the stack clears the pending text and compound
 * commands, so the next edit starts afresh. Undo and redo run inside the structured model's change
 * notifications and then move the selection of the latest connected mediator.
 */
package com.privavik.eclipse.modeling.undo;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.SSECoreMessages;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.events.IStructuredDocumentListener;
import org.eclipse.wst.sse.core.internal.provisional.events.NewDocumentEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.NoChangeEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.RegionChangedEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.RegionsReplacedEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.StructuredDocumentEvent;
import org.eclipse.wst.sse.core.internal.provisional.events.StructuredDocumentRegionsReplacedEvent;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.core.internal.undo.CommandCursorPosition;
import org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator;
import org.eclipse.wst.sse.core.internal.undo.IStructuredTextUndoManager;
import org.eclipse.wst.sse.core.internal.undo.StructuredTextCommand;
import org.eclipse.wst.sse.core.internal.undo.StructuredTextCommandImpl;
import org.eclipse.wst.sse.core.internal.undo.StructuredTextCompoundCommandImpl;
import org.eclipse.wst.sse.core.internal.undo.UndoDocumentEvent;

/**
 * Undo manager of a structured document that records text changes as WST text commands, as WST's
 * own StructuredTextUndoManager does, on an IUnifiedCommandStack. The document listener, the event
 * processing and the undo and redo of its own stack are open to subclasses.
 */
public class StructuredTextUndoManager implements IStructuredTextUndoManager {

	/** Set by redo: the flag the redone command was undone with (IUnifiedCommandStack.undo). */
	protected boolean apCommand;

	/**
	 * Cast to IUnifiedCommandStack by the stamp, undo and redo methods.
	 */
	private CommandStack fCommandStack;
	private IDocument fDocument;
	/**
	 * Kept in connection order; the last entry receives selection changes.
	 */
	private List fMediators = new ArrayList();
	/**
	 * The command that further typing or backspacing may extend; null after a stack change, a
	 * begin or an end of recording.
	 */
	private StructuredTextCommandImpl fTextCommand;
	/**
	 * Created by the first text change of a recording and executed by the outermost endRecording.
	 */
	private StructuredTextCompoundCommandImpl fCompoundCommand;
	private String fCompoundLabel;
	private String fCompoundDescription;
	private boolean fRecording;
	/**
	 * Nesting depth of beginRecording calls; only the return to 0 closes the compound.
	 */
	private int fRecordingCount;
	/**
	 * A value of -1 means no position; select then leaves the selection alone.
	 */
	private int fUndoCursorPosition = -1;
	private int fUndoSelectionLength;
	private boolean fUndoManagementEnabled = true;
	private IStructuredDocumentListener fDocumentListener;

	/**
	 * Clears pending commands on any stack change, including an undo or redo, so an edit after
	 * them is never merged into an older command.
	 */
	private CommandStackListener fCommandStackListener = new CommandStackListener() {
		public void commandStackChanged(EventObject event) {
			resetInternalCommands();
		}
	};

	/**
	 * Registers the listener on the stack right away.
	 */
	public StructuredTextUndoManager(CommandStack commandStack) {
		setCommandStack(commandStack);
	}

	public CommandStack getCommandStack() {
		return fCommandStack;
	}

	/**
	 * Moves the listener, so the old stack no longer resets this manager's pending commands.
	 */
	public void setCommandStack(CommandStack commandStack) {
		if (fCommandStack != null)
			fCommandStack.removeCommandStackListener(fCommandStackListener);
		fCommandStack = commandStack;
		if (fCommandStack != null)
			fCommandStack.addCommandStackListener(fCommandStackListener);
	}

	public long getUndoStamp() {
		return ((IUnifiedCommandStack) fCommandStack).getUndoStamp();
	}

	public long getRedoStamp() {
		return ((IUnifiedCommandStack) fCommandStack).getRedoStamp();
	}

	/**
	 * Created once and reused, so the instance removed later is the same one that was added.
	 */
	protected IStructuredDocumentListener getInternalStructuredDocumentListener() {
		if (fDocumentListener == null) {
			fDocumentListener = new IStructuredDocumentListener() {
				// New-model and no-change events record nothing; the other three kinds all go
				// through processStructuredDocumentEvent.
				public void newModel(NewDocumentEvent event) {
				}

				public void noChange(NoChangeEvent event) {
				}

				public void nodesReplaced(StructuredDocumentRegionsReplacedEvent event) {
					processStructuredDocumentEvent(event);
				}

				public void regionChanged(RegionChangedEvent event) {
					processStructuredDocumentEvent(event);
				}

				public void regionsReplaced(RegionsReplacedEvent event) {
					processStructuredDocumentEvent(event);
				}
			};
		}
		return fDocumentListener;
	}

	/**
	 * Ignored while no mediator has connected a document.
	 */
	public void listenToTextChanges(boolean listen) {
		if (fDocument != null)
			setListening(listen);
	}

	private void setListening(boolean listen) {
		if (listen)
			((IStructuredDocument) fDocument).addDocumentChangedListener(getInternalStructuredDocumentListener());
		else
			((IStructuredDocument) fDocument).removeDocumentChangedListener(getInternalStructuredDocumentListener());
	}

	/**
	 * Text changes made by a command (undo, redo) are not recorded. Typing and backspacing next to
	 * the last text command extend it.
	 */
	protected void processStructuredDocumentEvent(StructuredDocumentEvent event) {
		// Skips every change while undo management is disabled, and changes whose requester is a
		// Command, such as those made by undo and redo of the text commands themselves.
		if (!fUndoManagementEnabled || event.getOriginalRequester() instanceof Command)
			return;
		String deleted = event.getDeletedText();
		String inserted = event.getText();
		int start = event.getOffset();
		int end = start + inserted.length();
		// Typing right after the last command: if it inserted "ab" at 10 (end 12), an event at 12
		// inserting "c" gives inserted "abc" and end 13. The command is already on the stack or in
		// the compound, so one undo reverts the whole run.
		if (fTextCommand != null && start == fTextCommand.getTextEnd()) {
			fTextCommand.setTextDeleted(fTextCommand.getTextDeleted().concat(deleted));
			fTextCommand.setTextInserted(fTextCommand.getTextInserted().concat(inserted));
			fTextCommand.setTextEnd(end);
		} else if (fTextCommand != null && start == fTextCommand.getTextStart() - 1
				&& end <= fTextCommand.getTextEnd() - 1 && deleted.length() == 1 && inserted.length() == 0
				&& fTextCommand.getTextDeleted().length() > 0) {
			// Backspace just before the last command: a command with start 12 and deleted "c" plus
			// a backspace removing "b" at 11 (end 11 ≤ 11) gives deleted "bc" and start 11,
			// leaving the end unchanged.
			fTextCommand.setTextDeleted(deleted.concat(fTextCommand.getTextDeleted()));
			fTextCommand.setTextStart(start);
		} else {
			// Any other change, or no command to extend, starts a new command.
			createNewTextCommand(deleted, inserted, start, end);
		}
	}

	private void createNewTextCommand(String deleted, String inserted, int start, int end) {
		StructuredTextCommandImpl command = new StructuredTextCommandImpl(fDocument);
		command.setLabel(SSECoreMessages.Text_Change_UI_);
		command.setDescription(SSECoreMessages.Text_Change_UI_);
		command.setTextStart(start);
		command.setTextEnd(end);
		command.setTextDeleted(deleted);
		command.setTextInserted(inserted);
		// While recording, commands go into the compound instead of onto the stack, so the whole
		// recording undoes as one step.
		if (fRecording) {
			if (fCompoundCommand == null) {
				fCompoundCommand = new StructuredTextCompoundCommandImpl();
				// The compound takes the cursor position given to beginRecording, or -1 when none
				// was given.
				fCompoundCommand.setUndoCursorPosition(fUndoCursorPosition);
				fCompoundCommand.setUndoSelectionLength(fUndoSelectionLength);
				fCompoundCommand.setLabel(fCompoundLabel);
				fCompoundCommand.setDescription(fCompoundDescription);
			}
			fCompoundCommand.append(command);
		} else {
			fCommandStack.execute(command);
		}
		// This is assigned after execute, so a change notification fired during execute, which
		// resets the internal commands, cannot drop it.
		fTextCommand = command;
	}

	private void resetInternalCommands() {
		fCompoundCommand = null;
		fTextCommand = null;
	}

	/**
	 * The first mediator supplies the document and starts listening; later mediators' documents
	 * are not read. Removing and then adding keeps a single entry per mediator and makes it the
	 * latest.
	 */
	public void connect(IDocumentSelectionMediator mediator) {
		if (fDocument == null) {
			fDocument = mediator.getDocument();
			setListening(true);
		}
		fMediators.remove(mediator);
		fMediators.add(mediator);
	}

	/**
	 * When the last mediator leaves, listening stops and the document is forgotten until the next
	 * connect.
	 */
	public void disconnect(IDocumentSelectionMediator mediator) {
		fMediators.remove(mediator);
		if (fMediators.isEmpty() && fDocument != null) {
			setListening(false);
			fDocument = null;
		}
	}

	/**
	 * Returns the most recently connected mediator, or null when none is connected.
	 */
	private IDocumentSelectionMediator getMediator() {
		return fMediators.isEmpty() ? null : (IDocumentSelectionMediator) fMediators.get(fMediators.size() - 1);
	}

	public void disableUndoManagement() {
		fUndoManagementEnabled = false;
	}

	public void enableUndoManagement() {
		fUndoManagementEnabled = true;
	}

	public void beginRecording(Object requester) {
		beginRecording(requester, null, null);
	}

	public void beginRecording(Object requester, int cursorPosition, int selectionLength) {
		beginRecording(requester, null, null, cursorPosition, selectionLength);
	}

	public void beginRecording(Object requester, String label) {
		beginRecording(requester, label, null);
	}

	public void beginRecording(Object requester, String label, int cursorPosition, int selectionLength) {
		beginRecording(requester, label, null, cursorPosition, selectionLength);
	}

	/**
	 * Only the outermost begin sets the label and description and drops pending commands, so
	 * nested begins keep the outer label. Every begin resets the undo cursor position to -1 and
	 * the selection length to 0.
	 */
	public void beginRecording(Object requester, String label, String description) {
		if (fRecordingCount == 0) {
			fCompoundLabel = label != null ? label : SSECoreMessages.Text_Change_UI_;
			fCompoundDescription = description != null ? description : SSECoreMessages.Text_Change_UI_;
			resetInternalCommands();
		}
		fRecordingCount++;
		fRecording = true;
		fUndoCursorPosition = -1;
		fUndoSelectionLength = 0;
	}

	public void beginRecording(Object requester, String label, String description, int cursorPosition,
			int selectionLength) {
		// The positions are stored after this call because the call resets them.
		beginRecording(requester, label, description);
		fUndoCursorPosition = cursorPosition;
		fUndoSelectionLength = selectionLength;
	}

	public void endRecording(Object requester) {
		// The default redo position is the end of the last text command, or -1 (no selection
		// change) when there is none.
		endRecording(requester, fTextCommand != null ? fTextCommand.getTextEnd() : -1, 0);
	}

	/**
	 * The outermost end puts the changes recorded since the matching begin on the stack as one
	 * command.
	 */
	public void endRecording(Object requester, int cursorPosition, int selectionLength) {
		// An end without a matching begin does nothing.
		if (!fRecording)
			return;
		if (fCompoundCommand != null) {
			// Every end, nested ones included, overwrites the redo position, so the outermost
			// end's values are the ones kept.
			fCompoundCommand.setRedoCursorPosition(cursorPosition);
			fCompoundCommand.setRedoSelectionLength(selectionLength);
		}
		// Even a nested end stops merging, so the next change becomes a separate command inside
		// the compound.
		fTextCommand = null;
		// Guards against going below 0.
		if (fRecordingCount > 0)
			fRecordingCount--;
		if (fRecordingCount == 0) {
			if (fCompoundCommand != null)
				fCommandStack.execute(fCompoundCommand);
			fRecording = false;
			fCompoundCommand = null;
			fCompoundLabel = null;
			fCompoundDescription = null;
		}
	}

	/**
	 * During recording this closes one nesting level; otherwise it only stops merging, so the next
	 * change starts a new command.
	 */
	public void forceEndOfPendingCommand(Object requester, int currentPosition, int length) {
		if (fRecording)
			endRecording(requester, currentPosition, length);
		else
			resetInternalCommands();
	}

	public Command getUndoCommand() {
		return fCommandStack.getUndoCommand();
	}

	public Command getRedoCommand() {
		return fCommandStack.getRedoCommand();
	}

	public boolean undoable() {
		return fCommandStack.canUndo();
	}

	public boolean redoable() {
		return fCommandStack.canRedo();
	}

	/**
	 * Gives the same answers as undoable and redoable.
	 */
	public boolean originalUndoable() {
		return fCommandStack.canUndo();
	}

	public boolean originalRedoable() {
		return fCommandStack.canRedo();
	}

	public void undo() {
		undo(false);
	}

	public void undo(IDocumentSelectionMediator requester) {
		undo(requester, false);
	}

	/**
	 * Undoes the top of this manager's stack. A disconnected undo (one paired with a diagram
	 * command) leaves the text selection alone; the flag goes to IUnifiedCommandStack.undo.
	 */
	public void undo(boolean disconnected) {
		// For example, undo(true) passes a null requester, so no selection change follows.
		undo(disconnected ? null : getMediator(), disconnected);
	}

	public void originalUndo(boolean disconnected) {
		undo(disconnected);
	}

	private void undo(IDocumentSelectionMediator requester, boolean disconnected) {
		// Closes one open recording level first; when that was the outermost level, its compound
		// reaches the stack and is the command undone.
		if (fRecording)
			endRecording(this);
		if (!fCommandStack.canUndo())
			return;
		// Taken before the undo, after which the stack would report it as the redo command; select
		// needs it.
		Command command = fCommandStack.getUndoCommand();
		IStructuredModel model = aboutToChangeModel();
		try {
			((IUnifiedCommandStack) fCommandStack).undo(disconnected);
		} finally {
			changedModel(model);
		}
		select(requester, command, true);
	}

	public void redo() {
		redo(getMediator());
	}

	/**
	 * Returns the flag that newRedo reported for the redone command.
	 */
	public boolean originalRedo() {
		redo(getMediator());
		return apCommand;
	}

	public void redo(IDocumentSelectionMediator requester) {
		if (!fCommandStack.canRedo())
			return;
		Command command = fCommandStack.getRedoCommand();
		IStructuredModel model = aboutToChangeModel();
		try {
			// The result is kept in apCommand for originalRedo.
			apCommand = ((IUnifiedCommandStack) fCommandStack).newRedo();
		} finally {
			changedModel(model);
		}
		select(requester, command, false);
	}

	/**
	 * Looks up only an existing model, so none is loaded here. The result is null when no document
	 * is connected or no model exists, and each non-null result is released by changedModel.
	 */
	private IStructuredModel aboutToChangeModel() {
		IStructuredModel model = fDocument == null ? null
				: StructuredModelManager.getModelManager().getExistingModelForRead(fDocument);
		if (model != null)
			model.aboutToChangeModel();
		return model;
	}

	private void changedModel(IStructuredModel model) {
		if (model != null) {
			model.changedModel();
			model.releaseFromRead();
		}
	}

	/**
	 * Commands with recorded cursor positions take precedence. For a plain text command starting
	 * at 10, undo selects the deleted text (length 2 for "xy"), and redo selects the inserted text
	 * (length 3 for "abc").
	 */
	private void select(IDocumentSelectionMediator requester, Command command, boolean undo) {
		int offset = -1;
		int length = 0;
		if (command instanceof CommandCursorPosition) {
			CommandCursorPosition position = (CommandCursorPosition) command;
			offset = undo ? position.getUndoCursorPosition() : position.getRedoCursorPosition();
			length = undo ? position.getUndoSelectionLength() : position.getRedoSelectionLength();
		} else if (command instanceof StructuredTextCommand) {
			StructuredTextCommand textCommand = (StructuredTextCommand) command;
			offset = textCommand.getTextStart();
			length = (undo ? textCommand.getTextDeleted() : textCommand.getTextInserted()).length();
		}
		// Nothing happens without a requester, as in a disconnected undo, or when the offset is
		// -1.
		if (requester != null && offset > -1)
			requester.undoOperationSelectionChanged(new UndoDocumentEvent(requester, requester.getDocument(), offset, length));
	}
}
