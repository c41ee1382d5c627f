package org.easystruts.struts.config;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * &lt;data-source&gt; with its properties. Struts 1.0 writes the properties its DTD names as
 * attributes, Struts 1.1 and 1.2 as &lt;set-property&gt; elements.
 */
public class DataSourceConfig extends org.apache.struts.config.DataSourceConfig implements ConfigWriter {

	/** The properties that are attributes of &lt;data-source&gt; in the Struts 1.0 DTD. */
	static final String ATTRIBUTES_1_0 = " autoCommit description driverClass loginTimeout maxCount minCount password readOnly url user "; //$NON-NLS-1$

	private List setProperties = new ArrayList();

	public DataSourceConfig() {
	}

	/** Adds the property, in place of an entry for the same property. */
	public void addSetPropertyConfig(SetPropertyConfig setProperty) {
		SetPropertyConfig.put(setProperties, setProperty);
	}

	public SetPropertyConfig[] findSetPropertyConfigs() {
		return (SetPropertyConfig[]) setProperties.toArray(new SetPropertyConfig[setProperties.size()]);
	}

	public String getStrutsKeyValue() {
		return getKey();
	}

	public Element toElement(int strutsVersion) {
		Element e = EasyStrutsConfigLoader.write("data-source", this, "key type"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < setProperties.size(); i++) {
			SetPropertyConfig p = (SetPropertyConfig) setProperties.get(i);
			if (strutsVersion > 0 || ATTRIBUTES_1_0.indexOf(" " + p.getProperty() + " ") < 0) { //$NON-NLS-1$ //$NON-NLS-2$
				e.addContent(p.toElement(strutsVersion));
			} else if (!EasyStrutsConfigLoader.isBlank(p.getValue())) {
				e.setAttribute(p.getProperty(), p.getValue());
			}
		}
		return e;
	}
}
