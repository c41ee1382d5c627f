package com.privavik.eclipse.j2eedt.xml;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Finds and adds servlets and servlet mappings in a web.xml document, keeping the element order of
 * the web-app DTD.
 */
public class WebXMLUtil {

    /** The web-app children (DTD order) that may precede a servlet-mapping; all but the last may precede a servlet. */
    private static final String[] BEFORE_MAPPING = { "icon", "display-name", "description", "distributable", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "context-param", "filter", "filter-mapping", "listener", "servlet", "servlet-mapping" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    public static Element findServletElement(Document doc, String servletName) {
        return find(doc, "servlet", "servlet-name", servletName); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static Element findServletMappingForPattern(Document doc, String urlPattern) {
        return find(doc, "servlet-mapping", "url-pattern", urlPattern); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Adds a servlet with its init-params (in the map's order), loaded on startup. */
    public static void addServletElement(Document doc, String servletName, String servletClass, Map initParams) {
        Namespace ns = doc.getRootElement().getNamespace();
        Element servlet = new Element("servlet", ns); //$NON-NLS-1$
        servlet.addContent(new Element("servlet-name", ns).setText(servletName)); //$NON-NLS-1$
        servlet.addContent(new Element("servlet-class", ns).setText(servletClass)); //$NON-NLS-1$
        for (Iterator i = initParams.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            Element param = new Element("init-param", ns); //$NON-NLS-1$
            param.addContent(new Element("param-name", ns).setText((String) entry.getKey())); //$NON-NLS-1$
            param.addContent(new Element("param-value", ns).setText((String) entry.getValue())); //$NON-NLS-1$
            servlet.addContent(param);
        }
        servlet.addContent(new Element("load-on-startup", ns).setText("2")); //$NON-NLS-1$ //$NON-NLS-2$
        insert(doc, servlet, BEFORE_MAPPING.length - 1);
    }

    public static void addServletMapping(Document doc, String servletName, String urlPattern) {
        Namespace ns = doc.getRootElement().getNamespace();
        Element mapping = new Element("servlet-mapping", ns); //$NON-NLS-1$
        mapping.addContent(new Element("servlet-name", ns).setText(servletName)); //$NON-NLS-1$
        mapping.addContent(new Element("url-pattern", ns).setText(urlPattern)); //$NON-NLS-1$
        insert(doc, mapping, BEFORE_MAPPING.length);
    }

    private static Element find(Document doc, String name, String childName, String value) {
        Element root = doc.getRootElement();
        for (Iterator i = root.getChildren(name, root.getNamespace()).iterator(); i.hasNext();) {
            Element e = (Element) i.next();
            if (value.equals(e.getChildTextTrim(childName, root.getNamespace())))
                return e;
        }
        return null;
    }

    /** Inserts after the last child named in the first count entries of BEFORE_MAPPING. */
    private static void insert(Document doc, Element element, int count) {
        Element root = doc.getRootElement();
        List before = Arrays.asList(BEFORE_MAPPING).subList(0, count);
        List content = root.getContent();
        int index = 0;
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i) instanceof Element && before.contains(((Element) content.get(i)).getName()))
                index = i + 1;
        }
        root.addContent(index, element);
    }
}
