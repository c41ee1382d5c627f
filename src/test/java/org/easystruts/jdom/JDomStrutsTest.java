/*
 * Tests JDomStruts creating and printing struts-config and web.xml documents, declaring a module
 * on a web.xml servlet, DTDReader's per-attribute comments, and StrutsUtils' name and path checks.
 */
package org.easystruts.jdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.jdom.Document;
import org.junit.Test;

public class JDomStrutsTest {

	/**
	 * A 2.3 web.xml with one servlet "action" holding a config init-param and load-on-startup,
	 * used to see where a new init-param lands.
	 */
	private static final String WEB_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
			+ "<web-app><servlet><servlet-name>action</servlet-name>"
			+ "<servlet-class>org.apache.struts.action.ActionServlet</servlet-class>"
			+ "<init-param><param-name>config</param-name><param-value>/WEB-INF/struts-config.xml</param-value></init-param>"
			+ "<load-on-startup>2</load-on-startup></servlet></web-app>";

	@Test
	public void strutsConfigGetsTheDoctypeOfItsVersion() {
		// Pairs per version: the dotted form for the public id and the underscore form for the DTD
		// file; version i uses v[2i] and v[2i+1], e.g. 1 gives "1.1" and "1_1".
		String[] v = { "1.0", "1_0", "1.1", "1_1", "1.2", "1_2" };
		for (int i = 0; i < 3; i++) {
			String xml = JDomStruts.printDocument(JDomStruts.createStrutsConfigDocument(i), i, true, "ISO-8859-1");
			assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
			assertTrue(xml, xml.contains("<!DOCTYPE struts-config PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration "
					+ v[2 * i] + "//EN\" \"http://jakarta.apache.org/struts/dtds/struts-config_" + v[2 * i + 1] + ".dtd\">"));
			assertTrue(xml, xml.contains("<struts-config></struts-config>"));
		}
		// Without the flag and encoding the empty root prints self-closed, unlike the open/close
		// pair above.
		assertTrue(JDomStruts.printDocument(JDomStruts.createStrutsConfigDocument(1), 1, false).contains("<struts-config />"));
	}

	@Test
	public void webAppDoctypes() {
		// Argument 3 gives the 2.3 DOCTYPE with its system id, 2 the 2.2 public id.
		assertTrue(JDomStruts.printDocument(JDomStruts.createWebAppDocument(3), 3, false, "UTF-8")
				.contains("\"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\""));
		assertTrue(JDomStruts.printDocument(JDomStruts.createWebAppDocument(2), 2, false, "UTF-8")
				.contains("\"-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN\""));
	}

	@Test
	public void moduleIsDeclaredOnTheActionServlet() throws Exception {
		Document doc = JDomStruts.loadWebAppDocument(new ByteArrayInputStream(WEB_XML.getBytes("UTF-8")), false, 3);
		assertTrue(JDomStruts.hasServlet(doc, "action"));
		assertFalse(JDomStruts.hasServlet(doc, "other"));
		// The new init-param must follow the existing config param and precede load-on-startup,
		// and the DOCTYPE must survive.
		String xml = JDomStruts.declareModule(doc, "admin", "/WEB-INF/struts-config-admin.xml", "action", "UTF-8");
		int config = xml.indexOf("<param-value>/WEB-INF/struts-config.xml</param-value>");
		int module = xml.indexOf("<param-name>config/admin</param-name>");
		int value = xml.indexOf("<param-value>/WEB-INF/struts-config-admin.xml</param-value>");
		assertTrue(xml, config > 0 && module > config && value > module && xml.indexOf("<load-on-startup>") > value);
		assertTrue(xml, xml.contains("web-app_2_3.dtd"));
		// Declaring again with a leading slash still names config/admin, which appears once, with
		// the new value.
		xml = JDomStruts.declareModule(doc, "/admin", "/WEB-INF/admin.xml", "action", "UTF-8");
		assertEquals(xml.indexOf("config/admin"), xml.lastIndexOf("config/admin"));
		assertTrue(xml, xml.contains("<param-value>/WEB-INF/admin.xml</param-value>"));
		// An unknown servlet name must throw.
		try {
			JDomStruts.declareModule(doc, "admin", "/WEB-INF/admin.xml", "other", "UTF-8");
			fail("no servlet 'other'");
		} catch (Exception expected) {
		}
	}

	@Test
	public void dtdCommentsOfAttributes() {
		// The redirect comment ends with its default in brackets; the name comment must stop
		// before text about module-relative paths.
		String redirect = DTDReader.getStrutsConfigComment("forward", "redirect");
		assertTrue(redirect, redirect.startsWith("Set to \"true\" if a redirect instruction")
				&& redirect.endsWith("[false]"));
		String name = DTDReader.getStrutsConfigComment("forward", "name");
		assertTrue(name, name.startsWith("The unique identifier for this forward.") && !name.contains("module-relative"));
		assertTrue(DTDReader.getStrutsConfigComment("action", "path").contains("module-relative path of the submitted request"));
		assertTrue(DTDReader.getStrutsConfigComment("exception", "key").startsWith("The key to use with this handler"));
		assertTrue(DTDReader.getStrutsConfigComment("plug-in", "className").startsWith("Fully qualified Java class name of the plug-in"));
		assertTrue(DTDReader.getStrutsConfigComment("message-resources", "null").startsWith("Set to \"true\""));
		// Null for an attribute with no comment and for an unknown element.
		assertNull(DTDReader.getStrutsConfigComment("message-resources", "type"));
		assertNull(DTDReader.getStrutsConfigComment("no-such-element", "name"));
	}

	@Test
	public void namesAndPaths() {
		// Names may hold dots and capitals; spaces, '<' and the empty string fail.
		assertTrue(StrutsUtils.validateName("loginForm"));
		assertTrue(StrutsUtils.validateName("org.apache.struts.action.MESSAGE"));
		assertFalse(StrutsUtils.validateName("login form"));
		assertFalse(StrutsUtils.validateName("a<b"));
		assertFalse(StrutsUtils.validateName(""));
		// Config paths must start with '/', may use '*' and {1} wildcards, and may not hold
		// spaces.
		assertTrue(StrutsUtils.validateConfigPath("/login"));
		assertTrue(StrutsUtils.validateConfigPath("/edit*"));
		assertTrue(StrutsUtils.validateConfigPath("/pages/{1}.jsp"));
		assertFalse(StrutsUtils.validateConfigPath("login.jsp"));
		assertFalse(StrutsUtils.validateConfigPath("/my page.jsp"));
	}
}
