package com.privavik.eclipse.struts.tests;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

/** Drives the Struts wizards as a user does: File > New by the newWizards id, the outline's double-click, the page's fields and Finish. */
public class Wizards {

	/** Opens the project's struts-config.xml (with its flow layout file, as a Struts project has one) in the struts-config editor, and the Outline. */
	public static StrutsConfigEditor openConfig(IProject project) throws Exception {
		Projects.write(project.getFile("WebRoot/WEB-INF/.struts-config.mex"), "<FlowViewLayout Version=\"1.1\">\n</FlowViewLayout>");
		StrutsConfigEditor editor = (StrutsConfigEditor) IDE.openEditor(Workbench.page(), project.getFile("WebRoot/WEB-INF/struts-config.xml"));
		Workbench.page().showView(IPageLayout.ID_OUTLINE);
		Workbench.page().activate(editor);
		Workbench.flush();
		return editor;
	}

	/** What a Struts project's classes compile against, as a user's project has it: the JRE, WEB-INF/lib/struts.jar of the version, the servlet API. */
	public static void strutsLibraries(IProject project, int v) throws Exception {
		IFile jar = project.getFile("WebRoot/WEB-INF/lib/struts.jar");
		Projects.write(jar, "");
		jar.setContents(Platform.getBundle(StrutsPlugin.PLUGIN_ID).getEntry("struts/1." + v + "/struts.jar").openStream(), true, false, null);
		IJavaProject java = JavaCore.create(project);
		java.setRawClasspath(new IClasspathEntry[] { java.getRawClasspath()[0], JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")),
				JavaCore.newLibraryEntry(jar.getFullPath(), null, null),
				JavaCore.newLibraryEntry(new Path(FileLocator.getBundleFileLocation(Platform.getBundle("javax.servlet-api")).get().getAbsolutePath()), null, null) }, null);
	}

	/** Saves the editor and reads its file. */
	public static String saved(StrutsConfigEditor editor) throws Exception {
		Workbench.flush();
		editor.doSave(null);
		return Projects.read(editor.getFile());
	}

	/** The text from start to the first end after it, both included ("" if absent): the part an element must land in. */
	public static String part(String text, String start, String end) {
		int from = text.indexOf(start);
		int to = from < 0 ? -1 : text.indexOf(end, from);
		return to < 0 ? "" : text.substring(from, to + end.length());
	}

	/** The page's error message; Finish must be off. */
	public static String refused(WizardDialog dialog) {
		if (finishButton(dialog).isEnabled())
			throw new AssertionError("Finish is on");
		return dialog.getCurrentPage().getErrorMessage();
	}

	/** Opens (not blocking) the wizard of the plugin.xml newWizards entry as File > New creates it, on the project. */
	public static WizardDialog openNew(String id, IProject project) throws Exception {
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(Workbench.page().getWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Closes the dialogs a failed test left open, so that the workbench window is active again for the next test. */
	public static void closeDialogs() {
		for (Shell shell : Display.getCurrent().getShells())
			if (shell.getData() instanceof Dialog)
				((Dialog) shell.getData()).close();
	}

	/** Double-clicks the outline node with that label; the (modal) wizard it opens goes to edit, which presses Finish. */
	public static void doubleClick(StrutsConfigEditor editor, String label, Consumer<WizardDialog> edit) {
		Tree tree = (Tree) editor.getOutlinePage().getControl();
		TreeItem item = find(tree.getItems(), label);
		if (item == null)
			throw new AssertionError("no outline node " + label);
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		modal(WizardDialog.class, edit, () -> tree.notifyListeners(SWT.DefaultSelection, event));
	}

	/** Runs action, which opens a modal window of the type and returns when it is closed; then handles the window meanwhile. */
	public static <T extends Window> void modal(Class<T> type, Consumer<T> then, Runnable action) {
		boolean[] state = whenOpen(type, then);
		action.run();
		state[1] = true;
		rethrow();
		if (!state[0])
			throw new AssertionError("no " + type.getSimpleName() + " opened");
	}

	private static Throwable failure;

	/** Once a modal window of the type is up (opened by what the caller does next), hands it to then; closes it if then left it open. state[0]: handled; set state[1] to give up. */
	public static <T extends Window> boolean[] whenOpen(Class<T> type, Consumer<T> then) {
		boolean[] state = { false, false };
		Display display = Display.getCurrent();
		display.timerExec(50, new Runnable() {
			public void run() {
				if (state[1])
					return;
				for (Shell shell : display.getShells())
					if (type.isInstance(shell.getData())) {
						state[0] = true;
						T window = type.cast(shell.getData());
						try {
							then.accept(window);
						} catch (Throwable t) {
							if (failure == null)
								failure = t;
						}
						if (window.getShell() != null && window.getShell() == shell)
							window.close();
						return;
					}
				display.timerExec(50, this);
			}
		});
		return state;
	}

	/** Throws what failed in a whenOpen handler. */
	public static void rethrow() {
		Throwable t = failure;
		failure = null;
		if (t instanceof Error)
			throw (Error) t;
		if (t != null)
			throw new RuntimeException(t);
	}

	private static TreeItem find(TreeItem[] items, String label) {
		for (TreeItem item : items) {
			if (label.equals(item.getText()))
				return item;
			item.setExpanded(true);
			item.getParent().notifyListeners(SWT.Expand, expand(item));
			TreeItem found = find(item.getItems(), label);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Event expand(TreeItem item) {
		Event event = new Event();
		event.item = item;
		return event;
	}

	/** A field of the wizard's current page (page.name etc.) or of another object, as the page's own code reaches it. */
	public static Object field(Object owner, String name) {
		Object page = owner instanceof WizardDialog ? ((WizardDialog) owner).getCurrentPage() : owner;
		for (Class c = page.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(page);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		throw new AssertionError("no field " + name);
	}

	public static String text(Object dialog, String name) {
		Object f = field(dialog, name);
		return f instanceof ComboDialogField ? ((ComboDialogField) f).getText() : ((StringDialogField) f).getText();
	}

	/** Types the text into the field, its listeners (the page's checks) run as for a user. */
	public static void set(Object dialog, String name, String text) {
		DialogField f = (DialogField) field(dialog, name);
		if (f instanceof ComboDialogField)
			((ComboDialogField) f).setText(text);
		else
			((StringDialogField) f).setText(text);
	}

	/** Clicks the check box or radio button of the group so that it is on or off; the page's listeners run as for a user. */
	public static void select(Object dialog, String name, int button, boolean on) {
		Button b = ((SelectionButtonDialogFieldGroup) field(dialog, name)).getSelectionButton(button);
		b.setSelection(on);
		press(b);
	}

	public static Button finishButton(WizardDialog dialog) {
		return button(dialog, IDialogConstants.FINISH_ID);
	}

	/** The dialog's button of that id (IDialogConstants). */
	public static Button button(Dialog dialog, int id) {
		try {
			Method m = Dialog.class.getDeclaredMethod("getButton", int.class);
			m.setAccessible(true);
			return (Button) m.invoke(dialog, id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses Finish; it must be on. */
	public static void finish(WizardDialog dialog) {
		Button finish = finishButton(dialog);
		if (!finish.isEnabled())
			throw new AssertionError("Finish is off: " + dialog.getCurrentPage().getErrorMessage());
		press(finish);
	}

	public static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** The button of the page's (or a dialog's) controls with that label, e.g. a list field's Add. */
	public static Button button(Control control, String label) {
		if (control instanceof Button && label.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Calls the object's (maybe protected) method without arguments, e.g. the finish work a licence check guards. */
	public static Object call(Object target, String method) {
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
			try {
				Method m = c.getDeclaredMethod(method);
				m.setAccessible(true);
				return m.invoke(target);
			} catch (NoSuchMethodException e) {
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		throw new AssertionError("no method " + method);
	}

	/** Clicks the radio (or check) button of a button group (or the check box of a single button field: any index) as a user does: the group's other radios go off, the page's listener runs. */
	public static void click(WizardDialog dialog, String name, int button) {
		Object f = field(dialog, name);
		SelectionButtonDialogFieldGroup group = f instanceof SelectionButtonDialogFieldGroup ? (SelectionButtonDialogFieldGroup) f : null;
		Button clicked = group != null ? group.getSelectionButton(button) : ((org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField) f).getSelectionButton(null);
		boolean radio = (clicked.getStyle() & SWT.RADIO) != 0;
		for (int i = 0; radio && group.getSelectionButton(i) != null; i++)
			if (i != button && group.getSelectionButton(i).getSelection()) {
				group.getSelectionButton(i).setSelection(false);
				group.getSelectionButton(i).notifyListeners(SWT.Selection, new Event());
			}
		clicked.setSelection(radio || !clicked.getSelection());
		clicked.notifyListeners(SWT.Selection, new Event());
	}
}
