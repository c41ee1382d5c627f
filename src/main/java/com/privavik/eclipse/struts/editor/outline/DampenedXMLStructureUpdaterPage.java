/*
 * Collapses bursts of DOM update notifications into periodic tree redraws. update records the
 * newest node and a timestamp in one shared NodeUpdate. The UpdateThread, started by the
 * constructor, wakes every DELAY_MILLIS and compares that timestamp with lastUpdateTime. When they
 * differ, it posts redrawTree for the newest node to the UI thread. dispose only sets the stop
 * flag, so the loop ends after its current sleep, up to 1500 ms later.
 */
package com.privavik.eclipse.struts.editor.outline;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.Page;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Uses a dampening timer to prevent updating the XML structure from rapid fire
 * changes in editor.
 * 
 */
public abstract class DampenedXMLStructureUpdaterPage extends Page implements
		IXMLStructureUpdater {
	class NodeUpdate {
		private IDOMNode node;

		private long millisTime;

		private Thread uiThread;

		public NodeUpdate(IDOMNode node, long millisTime) {
			super();
			reset(node, millisTime);
		}

		public long getMillisTime() {
			return millisTime;
		}

		public IDOMNode getNode() {
			return node;
		}

		public Thread getUiThread() {
			return uiThread;
		}

		public void reset(IDOMNode node, long millisTime) {
			this.node = node;
			this.millisTime = millisTime;
			// Recording the calling thread lets the poller find that thread's Display through
			// findDisplay, so update relies on being called from a UI thread.
			this.uiThread = Thread.currentThread();
		}
	}

	private static final long DELAY_MILLIS = 1500;

	private volatile NodeUpdate lastUpdate = null;

	/**
	 * Timestamp of the update last handed to redrawTree; it is written on the UI thread inside the
	 * posted runnable.
	 */
	private long lastUpdateTime;

	private UpdateThread updateThread;

	public DampenedXMLStructureUpdaterPage() {
		super();
		updateThread = new UpdateThread();
		updateThread.start();
	}

	public void update(IDOMNode docNode) {
		if (lastUpdate == null)
			lastUpdate = new NodeUpdate(docNode, System.currentTimeMillis());
		else
			synchronized (lastUpdate) {
				lastUpdate.reset(docNode, System.currentTimeMillis());
			}
	}

	public void dispose() {
		updateThread.shutdown();
		super.dispose();
	}

	protected abstract void updateStructure(IDOMNode docNode);

	protected abstract void redrawTree(IDOMNode docNode);

	class UpdateThread extends Thread {
		private volatile boolean shouldStop = false;

		public UpdateThread() {
			super("XMLOutlineUpdater");
		}

		public void shutdown() {
			shouldStop = true;
		}

		public void run() {
			while (!shouldStop) {
				// Updates at t=0, 400 and 1200 ms that fall within one sleep yield a single redraw
				// of the t=1200 node, because reset overwrites the older entries.
				if (lastUpdate != null
						&& lastUpdateTime != lastUpdate.getMillisTime()) {
					Display.findDisplay(lastUpdate.getUiThread()).asyncExec(
							new Runnable() {
								public void run() {
									synchronized (lastUpdate) {
										lastUpdateTime = lastUpdate
												.getMillisTime();
										redrawTree(lastUpdate.getNode());
									}
								}
							});
				}
				try {
					sleep(DELAY_MILLIS);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
