package org.easystruts.struts.config;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.jdom.Element;

/** &lt;forward&gt;: global when it has no parent action. */
public class ForwardConfig extends org.apache.struts.config.ForwardConfig implements ConfigWriter {

	private ActionConfig parent;

	String origName;

	private boolean error;

	public ForwardConfig() {
	}

	public ActionConfig getParent() {
		return parent;
	}

	public void setParent(ActionConfig parent) {
		this.parent = parent;
	}

	/** The name the forward had when it was read, the current one if it was not read. */
	public String getOrigName() {
		return origName != null ? origName : getName();
	}

	/**
	 * 0: valid, 1: name or path missing, 2: another forward of the list has this name.
	 */
	public int validate(String name, String path, ListDialogField list, int selectedIndex) {
		int status = EasyStrutsConfigLoader.isBlank(name) || EasyStrutsConfigLoader.isBlank(path) ? 1
				: EasyStrutsConfigLoader.exists(list, selectedIndex, name) ? 2 : 0;
		error = status != 0;
		return status;
	}

	public boolean isError() {
		return error;
	}

	public String getStrutsKeyValue() {
		return getName();
	}

	public Element toElement(int strutsVersion) {
		return EasyStrutsConfigLoader.write("forward", this, "name path redirect" //$NON-NLS-1$ //$NON-NLS-2$
				+ (strutsVersion > 0 ? " contextRelative" : "") + (strutsVersion > 1 ? " module" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public String toString() {
		return getName() + " -> " + getPath(); //$NON-NLS-1$
	}
}
