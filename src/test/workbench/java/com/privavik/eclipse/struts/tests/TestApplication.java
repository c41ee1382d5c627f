/*
 * Starts a workbench set up like the IDE, with the resource perspective, the workspace root as
 * page input, the IDE adapters and its action bars, and runs the tests only once it reports that
 * startup is complete. The startup handler queues the run on the UI thread, then closes the
 * workbench. That close is what lets createAndRunWorkbench return in start. The test result passes
 * from the handler back to start through a one-element array. runTests finds the *Test classes in
 * the test bundle, loads them through the host bundle, runs them with JUnit and prints each
 * failure and the totals.
 */
package com.privavik.eclipse.struts.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.WorkbenchActionBuilder;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;

/**
 * Runs the JUnit tests of this fragment (every *Test class) inside a running IDE workbench, prints
 * "N passed, N failed" and exits with 0 when all passed, 1 otherwise.
 */
public class TestApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		final Display display = PlatformUI.createDisplay();
		// Starts at 1, so a workbench that ends before the tests ever run still exits with 1. It
		// is an array because the lambda below can only capture an effectively final variable.
		final int[] failed = { 1 };
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective";
			}

			public org.eclipse.core.runtime.IAdaptable getDefaultPageInput() {
				return org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot();
			}

			public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
				return new WorkbenchWindowAdvisor(configurer) { // the IDE's menus, which editors contribute to
					public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBars) {
						return new WorkbenchActionBuilder(actionBars);
					}
				};
			}

			public void initialize(org.eclipse.ui.application.IWorkbenchConfigurer configurer) {
				IDE.registerAdapters();
			}

			public void preStartup() {
				IEventBroker broker = PlatformUI.getWorkbench().getService(IEventBroker.class);
				// asyncExec puts the run after the startup event on the UI thread's queue, so the
				// tests run in a live event loop. Closing the workbench afterwards makes
				// createAndRunWorkbench return.
				broker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, event -> display.asyncExec(() -> {
					failed[0] = runTests();
					PlatformUI.getWorkbench().close();
				}));
			}
		});
		return failed[0] == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private int runTests() {
		Bundle tests = Platform.getBundle("com.privavik.eclipse.struts.tests");
		Bundle host = Platform.getBundle("com.privavik.eclipse.struts");
		List classes = new ArrayList();
		try {
			// An optional name suffix: with -Dtest=UnifiedUndoTest, only classes whose names end
			// with it are run.
			String only = System.getProperty("test");
			// findEntries may give null when no entry matches, hence the null check.
			for (Enumeration e = tests.findEntries("/", "*Test.class", true); e != null && e.hasMoreElements();) {
				String path = ((URL) e.nextElement()).getPath();
				// A path such as "/com/privavik/eclipse/struts/tests/UnifiedUndoTest.class" loses
				// its leading slash and the 6 characters of ".class", and its slashes become dots:
				// "com.privavik.eclipse.struts.tests.UnifiedUndoTest".
				String name = path.substring(1, path.length() - 6).replace('/', '.');
				if (only == null || name.endsWith(only))
					classes.add(host.loadClass(name));
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			// One class that cannot be loaded fails the whole run before any test starts.
			return 1;
		}
		JUnitCore junit = new JUnitCore();
		junit.addListener(new RunListener() {
			public void testFinished(Description description) { // a failed test may leave a dialog open: close it
				// Only visible JFace windows are closed, and never a workbench window.
				for (Shell shell : Display.getCurrent().getShells())
					if (shell.isVisible() && shell.getData() instanceof Window && !(shell.getData() instanceof IWorkbenchWindow))
						((Window) shell.getData()).close();
			}
		});
		Result result = junit.run((Class[]) classes.toArray(new Class[classes.size()]));
		for (Failure f : result.getFailures()) {
			System.out.println("FAILED " + f.getTestHeader());
			System.out.println(f.getTrace());
		}
		int failures = result.getFailureCount();
		System.out.println((result.getRunCount() - failures) + " passed, " + failures + " failed");
		// A run of zero tests also counts as failed, for example a test suffix that matches no
		// class.
		return failures == 0 && result.getRunCount() > 0 ? 0 : 1;
	}

	public void stop() {
	}
}
