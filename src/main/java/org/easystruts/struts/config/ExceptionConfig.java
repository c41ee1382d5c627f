package org.easystruts.struts.config;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.jdom.Element;

/** &lt;exception&gt;, identified by its type. */
public class ExceptionConfig extends org.apache.struts.config.ExceptionConfig implements ConfigWriter {

	private boolean error;

	public ExceptionConfig() {
	}

	/**
	 * 0: valid, 1: type or key missing, 2: another exception of the list has this type.
	 */
	public int validate(String type, String key, String path, ListDialogField list, int selectedIndex) {
		int status = EasyStrutsConfigLoader.isBlank(type) || EasyStrutsConfigLoader.isBlank(key) ? 1
				: EasyStrutsConfigLoader.exists(list, selectedIndex, type) ? 2 : 0;
		error = status != 0;
		return status;
	}

	public boolean isError() {
		return error;
	}

	public String getStrutsKeyValue() {
		return getType();
	}

	public Element toElement(int strutsVersion) {
		return EasyStrutsConfigLoader.write("exception", this, "key type path scope handler bundle"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String toString() {
		return getType() + " (" + getKey() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
