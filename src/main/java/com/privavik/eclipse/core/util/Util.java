/*
 * Static helpers shared by the plug-ins: null-safe checks, reach into the workbench and workspace,
 * a cache of colours by RGB, editor lookup, and adapting or re-applying selections. The workbench
 * helpers need a running workbench. The colour cache is static and unsynchronized.
 */
package com.privavik.eclipse.core.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;

/** Static helpers for the workbench, workspace, selections and strings. */
public class Util {
	/**
	 * Colours keyed by RGB. Nothing here removes or disposes an entry, so each distinct RGB keeps
	 * one Color for the life of the class.
	 */
	private static Map colors = new HashMap();

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	public static String trimString(String s) {
		// Null becomes an empty string, so the result can be used without a null check.
		return s == null ? "" : s.trim(); //$NON-NLS-1$
	}

	public static String format(String pattern, Object arg) {
		// Uses MessageFormat rules, so single quotes in the pattern escape text. For example,
		// "Open {0}" with "a.xml" gives "Open a.xml".
		return MessageFormat.format(pattern, new Object[] { arg });
	}

	public static IStatus getOKStatus() {
		return Status.OK_STATUS;
	}

	public static boolean isMacPlatform() {
		return Platform.OS_MACOSX.equals(Platform.getOS());
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getWorkbench().getActiveWorkbenchWindow();
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static Shell getActiveShell() {
		// The display has no active shell when none of its shells has focus. The active window's
		// shell is then used, and the result is null only when there is no active window either.
		Shell shell = Display.getDefault().getActiveShell();
		if (shell == null && getActiveWorkbenchWindow() != null)
			shell = getActiveWorkbenchWindow().getShell();
		return shell;
	}

	/** A shared colour for the RGB, or null for null. */
	public static Color getColor(RGB rgb) {
		if (rgb == null)
			return null;
		// RGB compares by its components, so equal RGB values share one Color instance.
		Color color = (Color) colors.get(rgb);
		if (color == null) {
			color = new Color(rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public static String getEditorId(IFile file) {
		IEditorDescriptor desc = getWorkbench().getEditorRegistry().getDefaultEditor(file.getName());
		// Falls back to the default text editor when no editor is registered for the file name.
		return desc != null ? desc.getId() : EditorsUI.DEFAULT_TEXT_EDITOR_ID;
	}

	public static void openDefaultEditor(IFile file) throws PartInitException {
		IDE.openEditor(getActivePage(), file);
	}

	/** The first element of a structured selection as a resource, or null. */
	public static IResource extractSelection(ISelection selection) {
		if (!(selection instanceof IStructuredSelection))
			return null;
		Object element = ((IStructuredSelection) selection).getFirstElement();
		// Adapters.adapt returns the element itself when it is already an IResource, and otherwise
		// asks its adapters. It gives null when the element adapts to none.
		return element == null ? null : Adapters.adapt(element, IResource.class);
	}

	/** Sets the selection again on the part, so that actions and views re-evaluate it. */
	public static void reselectProject(IWorkbenchPart part, IAction action, ISelection selection) {
		// With no part given, the active page's active part is used.
		if (part == null) {
			IWorkbenchPage page = getActivePage();
			part = page == null ? null : page.getActivePart();
		}
		if (part == null || selection == null)
			return;
		ISelectionProvider provider = part.getSite().getSelectionProvider();
		if (provider != null)
			provider.setSelection(selection);
	}
}
