package org.easystruts.struts.config;

import java.util.LinkedHashMap;

import org.jdom.Element;

/** &lt;action&gt; with its exceptions and forwards, kept in the order they were added. */
public class ActionConfig extends org.apache.struts.config.ActionConfig implements ConfigWriter {

	private String superClass;

	String origPath;

	public ActionConfig() {
		forwards = new LinkedHashMap();
		exceptions = new LinkedHashMap();
	}

	/** The superclass of the Action class to generate. */
	public String getSuperClass() {
		return superClass;
	}

	public void setSuperClass(String superClass) {
		this.superClass = superClass;
	}

	/** The path the action had when it was read, the current one if it was not read. */
	public String getOrigPath() {
		return origPath != null ? origPath : getPath();
	}

	public void addForwardConfig(org.apache.struts.config.ForwardConfig config) {
		if (config instanceof ForwardConfig) {
			((ForwardConfig) config).setParent(this);
		}
		super.addForwardConfig(config);
	}

	public void removeForwardConfigs() {
		forwards.clear();
	}

	public void removeExceptionConfigs() {
		exceptions.clear();
	}

	public String getStrutsKeyValue() {
		return getPath();
	}

	public Element toElement(int strutsVersion) {
		Element e = EasyStrutsConfigLoader.write("action", this, //$NON-NLS-1$
				"path type name attribute scope input parameter forward include prefix suffix" //$NON-NLS-1$
						+ (strutsVersion > 0 ? " roles" : "") + " unknown validate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// getAttribute() gives the name when no attribute is set, and Struts reads it the same way
		if (getAttribute() != null && getAttribute().equals(getName())) {
			e.removeAttribute("attribute"); //$NON-NLS-1$
		}
		if (strutsVersion > 0) {
			EasyStrutsConfigLoader.addAll(e, findExceptionConfigs(), strutsVersion);
		}
		EasyStrutsConfigLoader.addAll(e, findForwardConfigs(), strutsVersion);
		return e;
	}
}
