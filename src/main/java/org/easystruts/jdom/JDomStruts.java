package org.easystruts.jdom;

import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/** Creates, loads and prints struts-config.xml and web.xml documents. */
public class JDomStruts {

	private static final String DTD_RESOURCES = "/org/apache/struts/resources/"; //$NON-NLS-1$

	/** Resolves the Struts and web-app DTDs from the Struts jar, any other entity to nothing. */
	static final EntityResolver RESOLVER = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			String name = systemId == null ? "" : systemId.substring(systemId.lastIndexOf('/') + 1); //$NON-NLS-1$
			InputStream in = name.length() == 0 ? null : JDomStruts.class.getResourceAsStream(DTD_RESOURCES + name);
			InputSource source = in != null ? new InputSource(in) : new InputSource(new StringReader("")); //$NON-NLS-1$
			source.setSystemId(systemId);
			return source;
		}
	};

	/** DOCTYPE of struts-config.xml for Struts 1.0, 1.1 or 1.2 (version 0, 1 or 2). */
	static DocType getStrutsConfigDocType(int version) {
		String v = version <= 0 ? "1_0" : version == 1 ? "1_1" : "1_2"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return new DocType("struts-config", //$NON-NLS-1$
				"-//Apache Software Foundation//DTD Struts Configuration " + v.replace('_', '.') + "//EN", //$NON-NLS-1$ //$NON-NLS-2$
				"http://jakarta.apache.org/struts/dtds/struts-config_" + v + ".dtd"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** DOCTYPE of web.xml: spec version 2 is Servlet 2.2, any other 2.3. */
	static DocType getWebAppDocType(int specVersion) {
		if (specVersion == 2)
			return new DocType("web-app", "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN", //$NON-NLS-1$ //$NON-NLS-2$
					"http://java.sun.com/j2ee/dtds/web-app_2_2.dtd"); //$NON-NLS-1$
		return new DocType("web-app", "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN", //$NON-NLS-1$ //$NON-NLS-2$
				"http://java.sun.com/dtd/web-app_2_3.dtd"); //$NON-NLS-1$
	}

	public static Document createStrutsConfigDocument(int strutsVersion) {
		return new Document(new Element("struts-config"), getStrutsConfigDocType(strutsVersion)); //$NON-NLS-1$
	}

	public static Document createWebAppDocument(int specVersion) {
		return new Document(new Element("web-app"), getWebAppDocType(specVersion)); //$NON-NLS-1$
	}

	public static Document loadWebAppDocument(InputStream in, boolean validate, int specVersion) throws Exception {
		SAXBuilder builder = new SAXBuilder(validate);
		builder.setEntityResolver(RESOLVER);
		try {
			return builder.build(in);
		} finally {
			in.close();
		}
	}

	public static String printDocument(Document doc, int docVersion, boolean expandEmpty) {
		return printDocument(doc, docVersion, expandEmpty, "UTF-8"); //$NON-NLS-1$
	}

	/**
	 * A struts-config document gets the DOCTYPE of docVersion (0-2); a web.xml without DOCTYPE and
	 * namespace gets the one of spec docVersion. expandEmpty writes empty elements as start and end tag.
	 */
	public static String printDocument(Document doc, int docVersion, boolean expandEmpty, String encoding) {
		Element root = doc.getRootElement();
		if ("struts-config".equals(root.getName())) //$NON-NLS-1$
			doc.setDocType(getStrutsConfigDocType(docVersion));
		else if (doc.getDocType() == null && root.getNamespace() == Namespace.NO_NAMESPACE)
			doc.setDocType(getWebAppDocType(docVersion));
		Format format = Format.getPrettyFormat();
		format.setIndent("\t"); //$NON-NLS-1$
		format.setLineSeparator(System.getProperty("line.separator")); //$NON-NLS-1$
		format.setEncoding(encoding);
		format.setExpandEmptyElements(expandEmpty);
		return new XMLOutputter(format).outputString(doc);
	}

	/** The encoding that the XML preferences give for new files. */
	public static String getXMLEncodingPreference() {
		return Platform.getPreferencesService().getString("org.eclipse.wst.xml.core", "outputCodeset", "UTF-8", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The encoding a file declares, UTF-8 when it is missing. */
	public static String getXMLEncoding(IFile file) {
		try {
			if (file != null && file.exists())
				return file.getCharset();
		} catch (CoreException e) {
		}
		return "UTF-8"; //$NON-NLS-1$
	}

	static Element findServlet(Document webApp, String servletName) {
		Element root = webApp.getRootElement();
		List servlets = root.getChildren("servlet", root.getNamespace()); //$NON-NLS-1$
		for (int i = 0; i < servlets.size(); i++) {
			Element servlet = (Element) servlets.get(i);
			if (servletName.equals(servlet.getChildTextTrim("servlet-name", root.getNamespace()))) //$NON-NLS-1$
				return servlet;
		}
		return null;
	}

	public static boolean hasServlet(Document webApp, String servletName) {
		return findServlet(webApp, servletName) != null;
	}

	/**
	 * Sets the init-param config/&lt;modulePrefix&gt; of the servlet to configPath and returns the
	 * printed web.xml.
	 */
	public static String declareModule(Document webApp, String modulePrefix, String configPath, String servletName,
			String encoding) throws Exception {
		Element servlet = findServlet(webApp, servletName);
		if (servlet == null)
			throw new Exception("Servlet '" + servletName + "' not found in web.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		Namespace ns = servlet.getNamespace();
		String paramName = "config/" + (modulePrefix.startsWith("/") ? modulePrefix.substring(1) : modulePrefix); //$NON-NLS-1$ //$NON-NLS-2$
		List children = servlet.getChildren();
		int at = 0;
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			if ("init-param".equals(child.getName()) && paramName.equals(child.getChildTextTrim("param-name", ns))) { //$NON-NLS-1$ //$NON-NLS-2$
				child.getChild("param-value", ns).setText(configPath); //$NON-NLS-1$
				return printDocument(webApp, 3, false, encoding);
			}
			if ("icon servlet-name display-name description servlet-class jsp-file init-param".indexOf(child.getName()) >= 0) //$NON-NLS-1$
				at = i + 1;
		}
		Element param = new Element("init-param", ns); //$NON-NLS-1$
		param.addContent(new Element("param-name", ns).setText(paramName)); //$NON-NLS-1$
		param.addContent(new Element("param-value", ns).setText(configPath)); //$NON-NLS-1$
		children.add(at, param);
		return printDocument(webApp, 3, false, encoding);
	}
}
