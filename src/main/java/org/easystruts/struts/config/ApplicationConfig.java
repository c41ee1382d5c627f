package org.easystruts.struts.config;

import java.util.LinkedHashMap;

import org.apache.struts.config.impl.ModuleConfigImpl;
import org.easystruts.jdom.JDomStruts;
import org.jdom.Document;
import org.jdom.Element;

/** A module's struts-config: its elements in the order they were added, for one Struts version. */
public class ApplicationConfig extends ModuleConfigImpl {

	private int version;

	private String path;

	Document document;

	/**
	 * @param version 0, 1 or 2 for Struts 1.0, 1.1 or 1.2
	 * @param path the path of the config file under the web root
	 */
	public ApplicationConfig(int version, String prefix, String path) {
		super(prefix);
		this.version = version;
		this.path = path;
		dataSources = new LinkedHashMap();
		exceptions = new LinkedHashMap();
		formBeans = new LinkedHashMap();
		forwards = new LinkedHashMap();
		messageResources = new LinkedHashMap();
	}

	public int getVersion() {
		return version;
	}

	public String getPath() {
		return path;
	}

	/** The document this config was read from, null when it was not read. */
	public Document getStrutsconfigDocument() {
		return document;
	}

	/** A new struts-config document for the version with every element of this config. */
	public Document toDocument() {
		Document doc = JDomStruts.createStrutsConfigDocument(version);
		Element root = doc.getRootElement();
		root.addContent(EasyStrutsConfigLoader.addAll(new Element("data-sources"), findDataSourceConfigs(), version)); //$NON-NLS-1$
		root.addContent(EasyStrutsConfigLoader.addAll(new Element("form-beans"), findFormBeanConfigs(), version)); //$NON-NLS-1$
		if (version > 0) {
			root.addContent(EasyStrutsConfigLoader.addAll(new Element("global-exceptions"), findExceptionConfigs(), version)); //$NON-NLS-1$
		}
		root.addContent(EasyStrutsConfigLoader.addAll(new Element("global-forwards"), findForwardConfigs(), version)); //$NON-NLS-1$
		root.addContent(EasyStrutsConfigLoader.addAll(new Element("action-mappings"), findActionConfigs(), version)); //$NON-NLS-1$
		if (version > 0) {
			if (getControllerConfig() instanceof ControllerConfig) {
				root.addContent(((ControllerConfig) getControllerConfig()).toElement(version));
			}
			org.apache.struts.config.MessageResourcesConfig[] resources = findMessageResourcesConfigs();
			for (int i = 0; i < resources.length; i++) {
				root.addContent(((MessageResourcesConfig) resources[i]).toElement(version));
			}
			EasyStrutsConfigLoader.addAll(root, findPlugInConfigs(), version);
		}
		return doc;
	}
}
