/*
 * Builds a tabbed preference page over the StrutsPlugin preference store, which EasyStruts also
 * reads, so values saved here become the wizards' defaults. A General tab holds the copy flags,
 * the action and form packages and suffixes, and the JSP folder. Three further tabs, for Struts
 * 1.0, 1.1 and 1.2, bind the action method, the servlet class and the file list to the per-version
 * keys, each a base key plus 0, 1 or 2. init sets the store that every field editor loads from and
 * saves to.
 */
package org.easystruts.eclipse.preferences;

import com.privavik.eclipse.struts.StrutsPlugin;

import java.io.File;

import org.easystruts.EasyStruts;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/** The EasyStruts preferences: class naming, JSP folder and, per Struts version, the files to copy. */
public class StrutsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public StrutsPreferencePage() {
		super(GRID);
		setDescription("Defaults of the Struts wizards and the files that adding Struts support copies into a web project."); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(StrutsPlugin.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		TabFolder folder = new TabFolder(getFieldEditorParent(), SWT.NONE);
		// Fills the page and spans two columns of the page's grid.
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Composite tab = createTab(folder, "General"); //$NON-NLS-1$
		addField(new BooleanFieldEditor(EasyStruts.COPY_LIB, "Copy the Struts jars into WEB-INF/lib", tab)); //$NON-NLS-1$
		addField(new BooleanFieldEditor(EasyStruts.COPY_TLD, "Copy the Struts TLDs into WEB-INF", tab)); //$NON-NLS-1$
		addField(new StringFieldEditor(EasyStruts.ACTION_PACKAGE, "Action package:", tab)); //$NON-NLS-1$
		addField(new StringFieldEditor(EasyStruts.ACTION_SUFFIX, "Action class suffix:", tab)); //$NON-NLS-1$
		addField(new StringFieldEditor(EasyStruts.FORM_PACKAGE, "Form package:", tab)); //$NON-NLS-1$
		addField(new StringFieldEditor(EasyStruts.FORM_SUFFIX, "Form class suffix:", tab)); //$NON-NLS-1$
		addField(new StringFieldEditor(EasyStruts.JSP_DIRECTORY, "JSP folder:", tab)); //$NON-NLS-1$
		// Must follow the addField calls: each JFace field editor installs a zero-margin
		// GridLayout on its parent, and before that the tab has no layout to cast.
		setMargins(tab);
		for (int v = 0; v < 3; v++) {
			tab = createTab(folder, "Struts 1." + v); //$NON-NLS-1$
			addField(new StringFieldEditor(EasyStruts.REQUESTED + v, "Action method:", tab)); //$NON-NLS-1$
			addField(new StringFieldEditor(EasyStruts.ACTION_SERVLET + v, "Action servlet class:", tab)); //$NON-NLS-1$
			// Stores the whole list as one File.pathSeparator-joined string under FILES plus the
			// version, the form that EasyStruts.getFiles splits.
			addField(new FilesEditor(EasyStruts.FILES + v, "Jars and TLDs to copy:", tab)); //$NON-NLS-1$
			setMargins(tab);
		}
	}

	private Composite createTab(TabFolder folder, String text) {
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(text);
		// The tab composite gets no layout here; the field editors added to it set one.
		Composite tab = new Composite(folder, SWT.NONE);
		item.setControl(tab);
		return tab;
	}

	private void setMargins(Composite tab) {
		((GridLayout) tab.getLayout()).marginWidth = 5;
		((GridLayout) tab.getLayout()).marginHeight = 5;
	}

	/** A list of files kept as one string separated by File.pathSeparator. */
	static class FilesEditor extends ListEditor {

		FilesEditor(String name, String labelText, Composite parent) {
			super(name, labelText, parent);
		}

		/**
		 * For example, the items "/a/x.jar" and "/b/y.tld" become "/a/x.jar:/b/y.tld" where the
		 * separator is a colon.
		 */
		protected String createList(String[] items) {
			return String.join(File.pathSeparator, items);
		}

		protected String getNewInputObject() {
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			// One filter entry that matches both jars and TLDs.
			dialog.setFilterExtensions(new String[] { "*.jar;*.tld" }); //$NON-NLS-1$
			// Returns null when the dialog is cancelled, and ListEditor then adds nothing.
			return dialog.open();
		}

		protected String[] parseString(String stringList) {
			// An empty value gives no items, since splitting "" would yield one blank entry.
			return stringList.length() == 0 ? new String[0] : stringList.split(File.pathSeparator);
		}
	}
}
