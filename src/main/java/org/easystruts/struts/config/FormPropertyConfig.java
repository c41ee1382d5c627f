package org.easystruts.struts.config;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.jdom.Element;

/** &lt;form-property&gt;, plus the JSP input type used when a form JSP is generated. */
public class FormPropertyConfig extends org.apache.struts.config.FormPropertyConfig implements ConfigWriter {

	private String input;

	private boolean error;

	public FormPropertyConfig() {
	}

	/** The JSP input type: text, textarea, password, checkbox, select, radio, file or hidden. */
	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	/**
	 * 0: valid, 1: name or type missing, 2: another property of the list has this name, 3: the
	 * name is no Java identifier, 4: the name begins with an upper-case letter.
	 */
	public int validate(String name, String type, ListDialogField list, int selectedIndex) {
		int status = 0;
		if (EasyStrutsConfigLoader.isBlank(name) || EasyStrutsConfigLoader.isBlank(type)) {
			status = 1;
		} else {
			String n = name.trim();
			for (int i = 0; i < n.length() && status == 0; i++) {
				if (i == 0 ? !Character.isJavaIdentifierStart(n.charAt(i)) : !Character.isJavaIdentifierPart(n.charAt(i))) {
					status = 3;
				}
			}
			if (status == 0 && Character.isUpperCase(n.charAt(0))) {
				status = 4;
			} else if (status == 0 && EasyStrutsConfigLoader.exists(list, selectedIndex, n)) {
				status = 2;
			}
		}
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
		return EasyStrutsConfigLoader.write("form-property", this, "name type initial size"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String toString() {
		return getName() + " : " + getType(); //$NON-NLS-1$
	}
}
