package org.easystruts.struts.config;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads struts-config sources into the config classes of this package. Attributes go to the bean
 * properties of the same name; a &lt;forward&gt; becomes an ActionForward. Malformed XML throws.
 */
public class EasyStrutsConfigLoader {

	private static final String CONTAINERS = " data-sources form-beans global-exceptions global-forwards action-mappings "; //$NON-NLS-1$

	private static final String DYNAMIC_TYPES = " org.apache.struts.action.DynaActionForm org.apache.struts.validator.DynaValidatorForm org.apache.struts.validator.DynaValidatorActionForm "; //$NON-NLS-1$

	private static final String DTD_VERSION = "Struts Configuration 1."; //$NON-NLS-1$

	/**
	 * Reads a whole struts-config document. A document of another kind gives a config without
	 * document; one whose DOCTYPE names a later Struts version than the given one throws.
	 */
	public static ApplicationConfig retriveApplicationConfig(int version, String prefix, String configPath,
			InputStream contents) throws Exception {
		Document doc;
		try {
			doc = builder().build(contents);
		} finally {
			contents.close();
		}
		ApplicationConfig application = new ApplicationConfig(version, prefix, configPath);
		Element root = doc.getRootElement();
		if (!"struts-config".equals(root.getName())) { //$NON-NLS-1$
			return application;
		}
		String publicId = doc.getDocType() != null ? doc.getDocType().getPublicID() : null;
		int at = publicId != null ? publicId.indexOf(DTD_VERSION) + DTD_VERSION.length() : -1;
		if (at >= DTD_VERSION.length() && at < publicId.length() && Character.digit(publicId.charAt(at), 10) > version) {
			throw new Exception("The document is a Struts 1." + publicId.charAt(at) + " configuration"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		application.document = doc;
		for (Iterator it = root.getChildren().iterator(); it.hasNext();) {
			Element child = (Element) it.next();
			List elements = CONTAINERS.indexOf(" " + child.getName() + " ") >= 0 ? child.getChildren() //$NON-NLS-1$ //$NON-NLS-2$
					: Collections.singletonList(child);
			for (int i = 0; i < elements.size(); i++) {
				add(application, read((Element) elements.get(i)));
			}
		}
		return application;
	}

	/**
	 * Reads the source of one element. The holder has no config when the element is none of the
	 * struts-config elements with a config class.
	 */
	public static ConfigHolder retriveBasicConfig(int strutsVersion, String xmlSource) throws Exception {
		return new ConfigHolder(read(builder().build(new StringReader(xmlSource)).getRootElement()));
	}

	private static SAXBuilder builder() {
		SAXBuilder builder = new SAXBuilder(false);
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader("")); //$NON-NLS-1$
			}
		});
		return builder;
	}

	private static void add(ApplicationConfig application, Object config) {
		if (config instanceof ActionConfig) {
			application.addActionConfig((ActionConfig) config);
		} else if (config instanceof ForwardConfig) {
			application.addForwardConfig((ForwardConfig) config);
		} else if (config instanceof ExceptionConfig) {
			application.addExceptionConfig((ExceptionConfig) config);
		} else if (config instanceof FormBeanConfig) {
			application.addFormBeanConfig((FormBeanConfig) config);
		} else if (config instanceof DataSourceConfig) {
			application.addDataSourceConfig((DataSourceConfig) config);
		} else if (config instanceof MessageResourcesConfig) {
			application.addMessageResourcesConfig((MessageResourcesConfig) config);
		} else if (config instanceof PlugInConfig) {
			application.addPlugInConfig((PlugInConfig) config);
		} else if (config instanceof ControllerConfig) {
			application.setControllerConfig((ControllerConfig) config);
		}
	}

	private static Object read(Element e) throws Exception {
		String name = e.getName();
		if ("action".equals(name)) { //$NON-NLS-1$
			ActionConfig action = (ActionConfig) populate(new ActionConfig(), e);
			action.origPath = action.getPath();
			for (Iterator it = e.getChildren("exception").iterator(); it.hasNext();) { //$NON-NLS-1$
				action.addExceptionConfig((ExceptionConfig) read((Element) it.next()));
			}
			for (Iterator it = e.getChildren("forward").iterator(); it.hasNext();) { //$NON-NLS-1$
				action.addForwardConfig((ForwardConfig) read((Element) it.next()));
			}
			return action;
		} else if ("forward".equals(name)) { //$NON-NLS-1$
			ForwardConfig forward = (ForwardConfig) populate(new ActionForward(), e);
			forward.origName = forward.getName();
			return forward;
		} else if ("exception".equals(name)) { //$NON-NLS-1$
			return populate(new ExceptionConfig(), e);
		} else if ("form-bean".equals(name)) { //$NON-NLS-1$
			FormBeanConfig formBean = new FormBeanConfig();
			formBean.setName(e.getAttributeValue("name")); //$NON-NLS-1$
			formBean.setType(e.getAttributeValue("type")); //$NON-NLS-1$
			formBean.origName = formBean.getName();
			formBean.setDynamic("true".equals(e.getAttributeValue("dynamic")) //$NON-NLS-1$ //$NON-NLS-2$
					|| DYNAMIC_TYPES.indexOf(" " + formBean.getType() + " ") >= 0); //$NON-NLS-1$ //$NON-NLS-2$
			for (Iterator it = e.getChildren("form-property").iterator(); it.hasNext();) { //$NON-NLS-1$
				formBean.addFormPropertyConfig((FormPropertyConfig) read((Element) it.next()));
			}
			return formBean;
		} else if ("form-property".equals(name)) { //$NON-NLS-1$
			return populate(new FormPropertyConfig(), e);
		} else if ("data-source".equals(name)) { //$NON-NLS-1$
			DataSourceConfig dataSource = (DataSourceConfig) populate(new DataSourceConfig(), e);
			for (Iterator it = e.getAttributes().iterator(); it.hasNext();) {
				Attribute a = (Attribute) it.next();
				if (DataSourceConfig.ATTRIBUTES_1_0.indexOf(" " + a.getName() + " ") >= 0) { //$NON-NLS-1$ //$NON-NLS-2$
					dataSource.addSetPropertyConfig(new SetPropertyConfig(a.getName(), a.getValue()));
				}
			}
			for (Iterator it = e.getChildren("set-property").iterator(); it.hasNext();) { //$NON-NLS-1$
				dataSource.addSetPropertyConfig((SetPropertyConfig) read((Element) it.next()));
			}
			return dataSource;
		} else if ("message-resources".equals(name)) { //$NON-NLS-1$
			return populate(new MessageResourcesConfig(), e);
		} else if ("plug-in".equals(name)) { //$NON-NLS-1$
			PlugInConfig plugIn = (PlugInConfig) populate(new PlugInConfig(), e);
			for (Iterator it = e.getChildren("set-property").iterator(); it.hasNext();) { //$NON-NLS-1$
				plugIn.addSetPropertyConfig((SetPropertyConfig) read((Element) it.next()));
			}
			return plugIn;
		} else if ("controller".equals(name)) { //$NON-NLS-1$
			return populate(new ControllerConfig(), e);
		} else if ("set-property".equals(name)) { //$NON-NLS-1$
			return new SetPropertyConfig(e.getAttributeValue("property"), e.getAttributeValue("value")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return null;
	}

	/** Sets each attribute on the bean property of the same name; the others are skipped. */
	private static Object populate(Object bean, Element e) throws Exception {
		for (Iterator it = e.getAttributes().iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			BeanUtils.setProperty(bean, a.getName(), a.getValue());
		}
		return bean;
	}

	/**
	 * An element with the listed bean properties as attributes. Empty values and values equal to
	 * the bean's default are left out. (Not for FormBeanConfig: its methods need the servlet API.)
	 */
	static Element write(String name, Object bean, String properties) {
		Element e = new Element(name);
		try {
			Object defaults = bean.getClass().newInstance();
			for (StringTokenizer t = new StringTokenizer(properties); t.hasMoreTokens();) {
				String property = t.nextToken();
				attribute(e, property, PropertyUtils.getSimpleProperty(bean, property), PropertyUtils.getSimpleProperty(defaults, property));
			}
		} catch (Exception ex) {
			throw new IllegalStateException(ex.toString());
		}
		return e;
	}

	static void attribute(Element e, String name, Object value, Object defaultValue) {
		if (value != null && !"".equals(value) && !value.equals(defaultValue)) { //$NON-NLS-1$
			e.setAttribute(name, value.toString());
		}
	}

	static Element addAll(Element parent, Object[] configs, int strutsVersion) {
		for (int i = 0; i < configs.length; i++) {
			parent.addContent(((ConfigWriter) configs[i]).toElement(strutsVersion));
		}
		return parent;
	}

	/** Whether an entry of the list other than the one at selectedIndex has this key. */
	static boolean exists(ListDialogField list, int selectedIndex, String key) {
		List elements = list.getElements();
		for (int i = 0; i < elements.size(); i++) {
			String other = ((ConfigWriter) elements.get(i)).getStrutsKeyValue();
			if (i != selectedIndex && other != null && other.trim().equals(key.trim())) {
				return true;
			}
		}
		return false;
	}

	static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
