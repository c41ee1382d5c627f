/*
 * Shows a read-only text box whose message grows by " ." once a second, as a sign that work is
 * still going on. createControl must run first, on the UI thread, to build the widget that
 * startAnimation and updateText write to. startAnimation then starts a background thread that
 * posts each change back to the display with asyncExec, since only the UI thread may touch the
 * widget. stopAnimation interrupts that thread, and disposing the control also ends its loop at
 * the next check.
 */
package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class AsyncTextActivityIndicator {

	private String text;
	private String threadName;
	private StyledText styledText;
	private Control control;

	private Thread activityThread;

	private static final String DEFAULT_THREAD_NAME = "Ticker";
	private static final long DELAY_MILLIS = 1000;

	/**
	 * @return the text
	 */
	public String getText() {
		// Null or empty text is stored as "", so this getter never returns null.
		if (Util.isNullOrEmpty(text)) {
			text = "";
		}
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	public String getThreadName() {
		return (Util.isNullOrEmpty(threadName)) ? DEFAULT_THREAD_NAME
				: threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public Control getControl() {
		return control;
	}

	protected void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout(SWT.VERTICAL));
		int progressFlags = SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
				| SWT.BORDER;
		styledText = new StyledText(composite, progressFlags);
		// The first view has three dots, and the first tick replaces it: "Loading" shows "Loading
		// . . ." and then "Loading .".
		styledText.setText(getText() + " . . .");
		styledText.setCaret(null);

		control = composite;
	}

	public void updateText(String animatedText) {
		setText(animatedText);
		if (styledText != null && !styledText.isDisposed()) {
			styledText.setRedraw(true);
			styledText.setText(getText());
			styledText.redraw();
		}
	}

	protected void startAnimation() {
		// Display.getCurrent returns null off the UI thread, so this must be called on the UI
		// thread.
		final Display display = Display.getCurrent();
		Runnable tickerRunnable = new Runnable() {
			public void run() {
				try {
					while (!styledText.isDisposed()) {
						Runnable updateTextRunnable = new Runnable() {
							public void run() {
								updateText(getText() + " .");
							}
						};
						display.asyncExec(updateTextRunnable);
						try {
							Thread.sleep(DELAY_MILLIS);
						} catch (InterruptedException e) {
							// eat, and exit
							return;
						}
					}
				} catch (RuntimeException e) {
					throw e;
				}
			}
		};
		activityThread = new Thread(tickerRunnable);
		activityThread.setName(getThreadName());
		activityThread.start();

	}

	public void stopAnimation() {
		if (activityThread != null && activityThread.isAlive()) {
			activityThread.interrupt();
		}
	}

	public boolean isDisposed() {
		if (styledText == null || styledText.isDisposed())
			return true;
		return false;
	}

	public void dispose() {
		// Disposing the composite also disposes its text child, which ends the ticker loop at its
		// next check.
		if (!isDisposed())
			control.dispose();
	}

}
