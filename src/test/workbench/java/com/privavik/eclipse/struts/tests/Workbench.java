package com.privavik.eclipse.struts.tests;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/** Test helpers: spin the UI event loop, the active page. */
public class Workbench {

	/** Runs the event loop until the condition holds or the time is up; returns the condition's last value. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			if (!display.readAndDispatch())
				display.timerExec(20, () -> { });
			display.sleep();
		}
		return true;
	}

	public static void flush() {
		waitFor(() -> false, 200);
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
