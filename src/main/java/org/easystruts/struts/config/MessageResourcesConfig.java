package org.easystruts.struts.config;

import org.jdom.Element;

/** &lt;message-resources&gt;; className is the config bean class the element names. */
public class MessageResourcesConfig extends org.apache.struts.config.MessageResourcesConfig {

	private String className;

	public MessageResourcesConfig() {
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Element toElement(int strutsVersion) {
		return EasyStrutsConfigLoader.write("message-resources", this, "parameter key factory null className"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
