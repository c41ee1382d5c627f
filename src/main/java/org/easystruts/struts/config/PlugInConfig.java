/*
 * Holds a plug-in's class name and its set-property entries, keeping at most one entry per
 * non-null property name. The loader fills the list through addSetPropertyConfig, and toElement
 * writes the className attribute, then one child per entry in list order.
 */
package org.easystruts.struts.config;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/** &lt;plug-in&gt; with its &lt;set-property&gt; elements. */
public class PlugInConfig extends org.apache.struts.config.PlugInConfig implements ConfigWriter {

	/**
	 * Order here is output order; a replaced entry keeps the position of the one it replaces.
	 */
	private List setProperties = new ArrayList();

	public PlugInConfig() {
	}

	/** Adds the property, in place of an entry for the same property. */
	public void addSetPropertyConfig(SetPropertyConfig setProperty) {
		SetPropertyConfig.put(setProperties, setProperty);
	}

	public SetPropertyConfig[] findSetPropertyConfigs() {
		return (SetPropertyConfig[]) setProperties.toArray(new SetPropertyConfig[setProperties.size()]);
	}

	public void removeSetPropertyConfigs() {
		setProperties.clear();
	}

	public String getStrutsKeyValue() {
		return getClassName();
	}

	public Element toElement(int strutsVersion) {
		Element e = EasyStrutsConfigLoader.write("plug-in", this, "className"); //$NON-NLS-1$ //$NON-NLS-2$
		EasyStrutsConfigLoader.addAll(e, findSetPropertyConfigs(), strutsVersion);
		return e;
	}
}
