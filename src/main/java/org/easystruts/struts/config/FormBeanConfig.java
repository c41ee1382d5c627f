package org.easystruts.struts.config;

import java.util.LinkedHashMap;

import org.jdom.Element;

/**
 * &lt;form-bean&gt; with its form properties in the order they were added. The type is kept as
 * text and the dynamic flag is stored as set: neither loads the form class.
 */
public class FormBeanConfig extends org.apache.struts.config.FormBeanConfig implements ConfigWriter {

	private String superclass;

	String origName;

	public FormBeanConfig() {
		formProperties = new LinkedHashMap();
	}

	/** The superclass of the ActionForm class to generate. */
	public String getSuperclass() {
		return superclass;
	}

	public void setSuperclass(String superclass) {
		this.superclass = superclass;
	}

	/** The name the bean had when it was read, the current one if it was not read. */
	public String getOriginalName() {
		return origName != null ? origName : getName();
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public void removeFormPropertyConfigs() {
		formProperties.clear();
	}

	public String getStrutsKeyValue() {
		return getName();
	}

	public Element toElement(int strutsVersion) {
		Element e = new Element("form-bean"); //$NON-NLS-1$
		EasyStrutsConfigLoader.attribute(e, "name", getName(), null); //$NON-NLS-1$
		EasyStrutsConfigLoader.attribute(e, "type", getType(), null); //$NON-NLS-1$
		if (strutsVersion > 0) {
			EasyStrutsConfigLoader.addAll(e, findFormPropertyConfigs(), strutsVersion);
		}
		return e;
	}
}
