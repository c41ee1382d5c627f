/*
 * Stores one property/value pair of a set-property element, for PlugInConfig and data sources. The
 * loader builds it through the package-private constructor, editors check it against a list with
 * validate, and toElement writes it back.
 */
package org.easystruts.struts.config;

import java.util.List;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.jdom.Element;

/** &lt;set-property property="..." value="..."/&gt;. */
public class SetPropertyConfig implements ConfigWriter {

	private String property;

	private String value;

	private boolean error;

	public SetPropertyConfig() {
	}

	SetPropertyConfig(String property, String value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 0: valid, 1: property missing, 2: another entry of the list sets this property.
	 */
	public int validate(String property, ListDialogField list, int selectedIndex) {
		// The blank check comes first, so a blank property yields 1 even when it duplicates;
		// exists compares trimmed text, so " path" clashes with "path".
		int status = EasyStrutsConfigLoader.isBlank(property) ? 1
				: EasyStrutsConfigLoader.exists(list, selectedIndex, property) ? 2 : 0;
		// Keeps the last validation result for isError; it stays false until validate is first
		// called.
		error = status != 0;
		return status;
	}

	public boolean isError() {
		return error;
	}

	public String getStrutsKeyValue() {
		return getProperty();
	}

	public Element toElement(int strutsVersion) {
		Element e = new Element("set-property"); //$NON-NLS-1$
		// Only null attributes are dropped here, unlike write, which also drops empty text: an
		// empty value is written as value="".
		if (property != null) {
			e.setAttribute("property", property); //$NON-NLS-1$
		}
		if (value != null) {
			e.setAttribute("value", value); //$NON-NLS-1$
		}
		return e;
	}

	public String toString() {
		return getProperty() + " = " + getValue(); //$NON-NLS-1$
	}

	/** Adds the entry to the list, in place of one that sets the same property. */
	static void put(List list, SetPropertyConfig entry) {
		for (int i = 0; i < list.size(); i++) {
			String property = ((SetPropertyConfig) list.get(i)).getProperty();
			// An entry with a null property never matches, so such entries, and a new one with a
			// null property, are appended rather than replaced.
			if (property != null && property.equals(entry.getProperty())) {
				// Replacing at index i keeps the list order, e.g. re-adding "path" leaves it where
				// it was.
				list.set(i, entry);
				return;
			}
		}
		list.add(entry);
	}
}
