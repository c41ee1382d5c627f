package org.easystruts.eclipse;

import com.privavik.eclipse.struts.StrutsPlugin;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/** Workbench access and logging for the EasyStruts classes; the bundle's activator is StrutsPlugin. */
public class EasyStrutsPlugin {

	private static final EasyStrutsPlugin plugin = new EasyStrutsPlugin();

	public static EasyStrutsPlugin getDefault() {
		return plugin;
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	/** Debug trace, printed only when StrutsPlugin.DEBUG is on. */
	public static void println(Object source, String msg) {
		if (StrutsPlugin.DEBUG)
			System.out.println(source + ": " + msg); //$NON-NLS-1$
	}

	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public void log(Throwable e) {
		StrutsPlugin.error(e.getMessage(), e);
	}
}
