package org.easystruts;

import com.privavik.eclipse.struts.StrutsPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The EasyStruts preferences the wizards read, kept in the plug-in's preference store. Keys ending
 * in a version hold one value per Struts version (0 = 1.0, 1 = 1.1, 2 = 1.2).
 */
public class EasyStruts {

	public static final String ACTION_PACKAGE = "easystruts.actionPackage"; //$NON-NLS-1$
	public static final String ACTION_SUFFIX = "easystruts.actionSuffix"; //$NON-NLS-1$
	public static final String FORM_PACKAGE = "easystruts.formPackage"; //$NON-NLS-1$
	public static final String FORM_SUFFIX = "easystruts.formSuffix"; //$NON-NLS-1$
	public static final String JSP_DIRECTORY = "easystruts.jspDirectory"; //$NON-NLS-1$
	public static final String COPY_LIB = "easystruts.copyLib"; //$NON-NLS-1$
	public static final String COPY_TLD = "easystruts.copyTld"; //$NON-NLS-1$
	public static final String REQUESTED = "easystruts.requested."; //$NON-NLS-1$
	public static final String ACTION_SERVLET = "easystruts.actionServlet."; //$NON-NLS-1$
	/** The jars and TLDs to copy, separated by File.pathSeparator. */
	public static final String FILES = "easystruts.files."; //$NON-NLS-1$

	private static final EasyStruts pref = new EasyStruts();

	public static EasyStruts getPref() {
		return pref;
	}

	private IPreferenceStore store() {
		return StrutsPlugin.getDefault().getPreferenceStore();
	}

	public String getActionPackage() {
		return store().getString(ACTION_PACKAGE);
	}

	public String getActionSuffix() {
		return store().getString(ACTION_SUFFIX);
	}

	public String getFormPackage() {
		return store().getString(FORM_PACKAGE);
	}

	public String getFormSuffix() {
		return store().getString(FORM_SUFFIX);
	}

	public String getJspDirectory() {
		return store().getString(JSP_DIRECTORY);
	}

	/** The Action method that Struts calls: perform for 1.0, execute later. */
	public String getRequested(int version) {
		return store().getString(REQUESTED + version);
	}

	public String getActionServletClass(int version) {
		return store().getString(ACTION_SERVLET + version);
	}

	public boolean getCopyStrutsLibPath() {
		return store().getBoolean(COPY_LIB);
	}

	public boolean getCopyStrutsTldPath() {
		return store().getBoolean(COPY_TLD);
	}

	/** File-system paths of the jars to copy into WEB-INF/lib. */
	public String[] getStrutsLibPath(int version) {
		return getFiles(version, ".jar"); //$NON-NLS-1$
	}

	/** File-system paths of the TLDs to copy into WEB-INF. */
	public String[] getStrutsTlds(int version) {
		return getFiles(version, ".tld"); //$NON-NLS-1$
	}

	private String[] getFiles(int version, String extension) {
		String[] files = store().getString(FILES + version).split(File.pathSeparator);
		ArrayList result = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			if (files[i].toLowerCase().endsWith(extension))
				result.add(files[i]);
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	/** Defaults; the files to copy are those shipped in the bundle under struts/1.x/. */
	public static class Initializer extends AbstractPreferenceInitializer {

		public void initializeDefaultPreferences() {
			IEclipsePreferences node = DefaultScope.INSTANCE.getNode(StrutsPlugin.PLUGIN_ID);
			node.put(ACTION_PACKAGE, "action"); //$NON-NLS-1$
			node.put(ACTION_SUFFIX, "Action"); //$NON-NLS-1$
			node.put(FORM_PACKAGE, "form"); //$NON-NLS-1$
			node.put(FORM_SUFFIX, "Form"); //$NON-NLS-1$
			node.put(JSP_DIRECTORY, "/form"); //$NON-NLS-1$
			node.putBoolean(COPY_LIB, true);
			node.putBoolean(COPY_TLD, true);
			Bundle bundle = FrameworkUtil.getBundle(EasyStruts.class);
			for (int v = 0; v < 3; v++) {
				node.put(REQUESTED + v, v == 0 ? "perform" : "execute"); //$NON-NLS-1$ //$NON-NLS-2$
				node.put(ACTION_SERVLET + v, "org.apache.struts.action.ActionServlet"); //$NON-NLS-1$
				StringBuffer files = new StringBuffer();
				addFiles(files, bundle.findEntries("struts/1." + v, "*.jar", false)); //$NON-NLS-1$ //$NON-NLS-2$
				addFiles(files, bundle.findEntries("struts/1." + v + "/META-INF/tlds", "*.tld", false)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				node.put(FILES + v, files.toString());
			}
		}

		private void addFiles(StringBuffer files, Enumeration entries) {
			while (entries != null && entries.hasMoreElements()) {
				try {
					String path = FileLocator.toFileURL((URL) entries.nextElement()).getPath();
					files.append(files.length() > 0 ? File.pathSeparator : "").append(path); //$NON-NLS-1$
				} catch (IOException e) {
					StrutsPlugin.error(e.getMessage(), e);
				}
			}
		}
	}
}
