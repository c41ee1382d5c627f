/*
 * Checks that the Struts configuration loader turns struts-config XML into config objects and back
 * again. The sample elements are used in two ways: each one alone through retriveBasicConfig, and
 * all of them joined by config() into a whole document that load() reads. canonical() renders an
 * element with sorted attributes and nested children, so a document that was read and one that was
 * written can be compared whatever their attribute order. Version numbers 0, 1 and 2 stand for
 * 1.0, 1.1 and 1.2, as the DOCTYPE built by config() and the 1.0-style data source show. Further
 * tests cover writing for each version, editing after a read, rejecting malformed input and the
 * result codes of the validate methods.
 */
package org.easystruts.struts.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.TreeMap;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.viewers.LabelProvider;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class EasyStrutsConfigLoaderTest {

	/**
	 * Action mapping with one exception and two forwards, in that order; tests below rely on its
	 * three children and on success coming before failure.
	 */
	private static final String ACTION = "<action path=\"/login\" type=\"com.x.LoginAction\" name=\"loginForm\" scope=\"request\" input=\"/login.jsp\" validate=\"false\">"
			+ "<exception key=\"err.io\" type=\"java.io.IOException\" path=\"/io.jsp\"/>"
			+ "<forward name=\"success\" path=\"/home.jsp\" redirect=\"true\"/><forward name=\"failure\" path=\"/login.jsp\"/></action>";

	/**
	 * One sample for each top-level config kind, each a single element whose attributes and
	 * children must survive a read and a write unchanged; config() picks them by index, so
	 * reordering the array changes the document it builds.
	 */
	private static final String[] ELEMENTS = { ACTION,
			"<forward name=\"home\" path=\"/home.do\" contextRelative=\"true\" module=\"/admin\"/>",
			"<exception key=\"err.x\" type=\"com.x.AppException\" handler=\"com.x.Handler\" scope=\"session\" bundle=\"b\"/>",
			"<form-bean name=\"loginForm\" type=\"org.apache.struts.action.DynaActionForm\">"
					+ "<form-property name=\"user\" type=\"java.lang.String\" initial=\"guest\"/><form-property name=\"ids\" type=\"int[]\" size=\"3\"/></form-bean>",
			"<data-source key=\"ds\" type=\"org.apache.commons.dbcp.BasicDataSource\">"
					+ "<set-property property=\"url\" value=\"jdbc:x\"/><set-property property=\"user\" value=\"\"/></data-source>",
			"<controller processorClass=\"com.x.Processor\" nocache=\"true\" bufferSize=\"1024\"/>",
			"<message-resources parameter=\"com.x.App\" key=\"alt\" null=\"false\" className=\"com.x.MrConfig\"/>",
			"<plug-in className=\"com.x.PlugIn\"><set-property property=\"a\" value=\"1\"/></plug-in>" };

	/**
	 * Builds a whole struts-config document whose DOCTYPE names the 1.<version> DTD, so config(2)
	 * declares the 1.2 DTD; its sections follow the element order of the Struts configuration DTD.
	 */
	private static String config(int version) {
		StringBuffer b = new StringBuffer("<?xml version=\"1.0\"?>\n<!DOCTYPE struts-config PUBLIC \"-//Apache Software Foundation//DTD Struts Configuration 1.")
				.append(version).append("//EN\" \"http://jakarta.apache.org/struts/dtds/struts-config_1_").append(version)
				.append(".dtd\">\n<struts-config><data-sources>").append(ELEMENTS[4]).append("</data-sources><form-beans>").append(ELEMENTS[3])
				.append("</form-beans><global-exceptions>").append(ELEMENTS[2]).append("</global-exceptions><global-forwards>")
				.append(ELEMENTS[1].replaceAll(" module=\"/admin\"", "")).append("</global-forwards><action-mappings>").append(ACTION)
				.append("</action-mappings>");
		// Controller, message resources and plug-in come after the action mappings with no wrapper
		// elements.
		return b.append(ELEMENTS[5]).append(ELEMENTS[6]).append(ELEMENTS[7]).append("</struts-config>").toString();
	}

	private static ApplicationConfig load(int version, String xml) throws Exception {
		// The XML goes in as UTF-8 bytes, the encoding an XML declaration without an encoding
		// attribute defaults to.
		return EasyStrutsConfigLoader.retriveApplicationConfig(version, "", "/WEB-INF/struts-config.xml", new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static Element parse(String xml) throws Exception {
		// A default JDOM builder does not validate, so the samples need no DOCTYPE.
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	/** The element as text with its attributes sorted, to compare elements. */
	private static String canonical(Element e) {
		// A TreeMap sorts attributes by name, so their order in the source does not matter; its
		// toString gives the {name=value, ...} form that the expected strings below spell out, for
		// example forward{contextRelative=true, name=home, path=/home.do}.
		TreeMap attributes = new TreeMap();
		for (Iterator it = e.getAttributes().iterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			attributes.put(a.getName(), a.getValue());
		}
		StringBuffer b = new StringBuffer(e.getName()).append(attributes);
		// Children follow in document order, each in parentheses and rendered recursively, so
		// child order does count; text content is never compared.
		for (Iterator it = e.getChildren().iterator(); it.hasNext();) {
			b.append('(').append(canonical((Element) it.next())).append(')');
		}
		return b.toString();
	}

	@Test
	public void aWholeConfigLoadsIntoTheConfigClassesFor11And12() throws Exception {
		// Versions 1 and 2 read the same document, which differs only in its DOCTYPE.
		for (int version = 1; version <= 2; version++) {
			ApplicationConfig app = load(version, config(version));
			assertEquals(version, app.getVersion());
			assertEquals("struts-config", app.getStrutsconfigDocument().getRootElement().getName());

			DataSourceConfig ds = (DataSourceConfig) app.findDataSourceConfig("ds");
			assertEquals("jdbc:x", ds.findSetPropertyConfigs()[0].getValue());
			FormBeanConfig form = (FormBeanConfig) app.findFormBeanConfig("loginForm");
			assertTrue(form.getDynamic());
			assertEquals("user", form.findFormPropertyConfigs()[0].getName());
			// The int[] property must come back as a plain FormPropertyConfig, compared by exact
			// class.
			assertEquals(FormPropertyConfig.class, form.findFormPropertyConfigs()[1].getClass());
			assertEquals("err.x", ((ExceptionConfig) app.findExceptionConfig("com.x.AppException")).getKey());
			ForwardConfig global = (ForwardConfig) app.findForwardConfig("home");
			// Global forwards are read as ActionForward instances with no parent, unlike the
			// action's own forwards checked below.
			assertEquals(ActionForward.class, global.getClass());
			assertNull(global.getParent());

			ActionConfig action = (ActionConfig) app.findActionConfig("/login");
			assertEquals("request", action.getScope());
			assertFalse(action.getValidate());
			assertEquals("/io.jsp", ((ExceptionConfig) action.findExceptionConfigs()[0]).getPath());
			ForwardConfig success = (ForwardConfig) action.findForwardConfigs()[0];
			assertEquals(ActionForward.class, success.getClass());
			// A forward nested in an action is linked back to that same action instance.
			assertSame(action, success.getParent());
			assertTrue(success.getRedirect());
			assertEquals("failure", action.findForwardConfigs()[1].getName());

			assertEquals("com.x.Processor", ((ControllerConfig) app.getControllerConfig()).getProcessorClass());
			MessageResourcesConfig resources = (MessageResourcesConfig) app.findMessageResourcesConfig("alt");
			assertEquals("com.x.MrConfig", resources.getClassName());
			assertFalse(resources.getNull());
			PlugInConfig plugIn = (PlugInConfig) app.findPlugInConfigs()[0];
			assertEquals("a", plugIn.findSetPropertyConfigs()[0].getProperty());

			// Round trip: the document the loader kept and the one rebuilt from the config objects
			// must match element by element, apart from attribute order.
			assertEquals(canonical(app.getStrutsconfigDocument().getRootElement()), canonical(app.toDocument().getRootElement()));
		}
	}

	@Test
	public void anElementReadAndWrittenBackIsTheSameElement() throws Exception {
		// Every sample is read as 1.1 and written as 1.2; the forward sample keeps its module
		// attribute because version 2 writes it.
		for (int i = 0; i < ELEMENTS.length; i++) {
			Object config = EasyStrutsConfigLoader.retriveBasicConfig(1, ELEMENTS[i]).getConfig();
			// Most configs write themselves through ConfigWriter; the casts reach the controller
			// and message-resources configs only when the config is not a ConfigWriter, and any
			// other type would end in a ClassCastException.
			Element written = config instanceof ConfigWriter ? ((ConfigWriter) config).toElement(2)
					: config instanceof ControllerConfig ? ((ControllerConfig) config).toElement(2) : ((MessageResourcesConfig) config).toElement(2);
			assertEquals(canonical(parse(ELEMENTS[i])), canonical(written));
		}
		// Even a standalone forward, with no action around it, is built as an ActionForward.
		assertEquals(ActionForward.class, EasyStrutsConfigLoader.retriveBasicConfig(1, ELEMENTS[1]).getConfig().getClass());
	}

	@Test
	public void anEditedConfigKeepsWhatItWasReadAs() throws Exception {
		ActionConfig action = (ActionConfig) EasyStrutsConfigLoader.retriveBasicConfig(1, ACTION).getConfig();
		// Changing the path keeps the path first read in getOrigPath.
		action.setPath("/logon");
		assertEquals("/login", action.getOrigPath());
		action.removeForwardConfigs();
		ForwardConfig forward = new ForwardConfig();
		forward.setName("next");
		// Adding a forward sets its parent to the action, as happens for forwards read from XML.
		action.addForwardConfig(forward);
		assertSame(action, forward.getParent());
		assertEquals("next", action.toElement(1).getChild("forward").getAttributeValue("name"));
		// Two children: the exception, which removeForwardConfigs leaves alone, and the one new
		// forward, since both forwards that were read are gone.
		assertEquals(2, action.toElement(1).getChildren().size());

		DataSourceConfig ds = (DataSourceConfig) EasyStrutsConfigLoader.retriveBasicConfig(1, ELEMENTS[4]).getConfig();
		SetPropertyConfig url = new SetPropertyConfig();
		url.setProperty("url");
		url.setValue("jdbc:y");
		// A set-property whose property name already exists replaces the old one in place instead
		// of being appended, so the count stays at two (url and user) and index 0 holds the new
		// value.
		ds.addSetPropertyConfig(url);
		assertEquals(2, ds.findSetPropertyConfigs().length);
		assertEquals("jdbc:y", ds.findSetPropertyConfigs()[0].getValue());
	}

	@Test
	public void eachVersionWritesOnlyWhatItsDtdAllows() throws Exception {
		ForwardConfig forward = (ForwardConfig) EasyStrutsConfigLoader.retriveBasicConfig(1, ELEMENTS[1]).getConfig();
		// Written as 1.1 the forward keeps contextRelative but loses module; written as 1.0 it
		// keeps only name and path.
		assertEquals("forward{contextRelative=true, name=home, path=/home.do}", canonical(forward.toElement(1)));
		assertEquals("forward{name=home, path=/home.do}", canonical(forward.toElement(0)));
		ActionConfig action = (ActionConfig) EasyStrutsConfigLoader.retriveBasicConfig(1, ACTION).getConfig();
		// Written as 1.0 the action has only its two forwards and leaves out its exception.
		assertEquals(2, action.toElement(0).getChildren().size());

		// A 1.0-style data source carries driverClass and url as attributes.
		String ds10 = "<data-source key=\"ds\" driverClass=\"org.x.Driver\" url=\"jdbc:x\"><set-property property=\"other\" value=\"1\"/></data-source>";
		DataSourceConfig ds = (DataSourceConfig) EasyStrutsConfigLoader.retriveBasicConfig(0, ds10).getConfig();
		assertEquals(canonical(parse(ds10)), canonical(ds.toElement(0)));
		// Written as 1.1 those attributes become set-property children, driverClass then url,
		// placed ahead of the existing one, and key is the only attribute left.
		assertEquals("data-source{key=ds}(set-property{property=driverClass, value=org.x.Driver})(set-property{property=url, value=jdbc:x})"
				+ "(set-property{property=other, value=1})", canonical(ds.toElement(1)));
	}

	@Test
	public void malformedOrForeignSourcesAreReportedNotCrashing() throws Exception {
		// An unclosed forward, a cut-off attribute and an empty string must each fail with a
		// checked exception; a RuntimeException counts as a crash.
		String[] malformed = { "<action path=\"/a\"><forward name=\"x\"></action>", "<forward name=\"x\" path=", "" };
		for (int i = 0; i < malformed.length; i++) {
			try {
				EasyStrutsConfigLoader.retriveBasicConfig(1, malformed[i]);
				fail(malformed[i]);
			} catch (Exception expected) {
				assertFalse(expected instanceof RuntimeException);
			}
		}
		try {
			// A truncated whole document must throw as well.
			load(1, "<struts-config><form-beans>");
			fail();
		} catch (Exception expected) {
		}
		// A container element with no config of its own is read without error but yields no
		// config.
		assertFalse(EasyStrutsConfigLoader.retriveBasicConfig(1, "<form-beans/>").hasConfig());
		// A well-formed document whose root is not struts-config still loads, but keeps no
		// document.
		assertNull(load(1, "<web-app/>").getStrutsconfigDocument());
		try {
			// Reading a 1.1 document as version 0 must be rejected.
			load(0, config(1));
			fail("a 1.1 document read as 1.0");
		} catch (Exception expected) {
		}
	}

	private static ListDialogField list(ConfigWriter element) {
		// Wraps one element in a dialog list with no adapter and no buttons, so it can serve as
		// the siblings that validate checks for duplicates.
		ListDialogField list = new ListDialogField(null, new String[0], new LabelProvider());
		list.addElement(element);
		return list;
	}

	@Test
	public void validateFlagsMissingValuesDuplicatesAndBadPropertyNames() {
		ForwardConfig success = new ForwardConfig();
		success.setName("success");
		ListDialogField forwards = list(success);
		ForwardConfig forward = new ForwardConfig();
		// A new element passes index -1; a name already in the list then gives 2 and sets the
		// error flag.
		assertEquals(2, forward.validate("success", "/a.jsp", forwards, -1));
		assertTrue(forward.isError());
		// The same name at the element's own index 0 is not a duplicate, so it gives 0 and clears
		// the flag.
		assertEquals(0, success.validate("success", "/a.jsp", forwards, 0));
		assertFalse(success.isError());
		// A path of only a space counts as missing and gives 1.
		assertEquals(1, forward.validate("other", " ", forwards, -1));

		ExceptionConfig io = new ExceptionConfig();
		io.setType("java.io.IOException");
		// For exceptions an empty key gives 1 even though the type is also a duplicate, so missing
		// values are checked before duplicates; once a key is given, the duplicate type gives 2.
		assertEquals(1, new ExceptionConfig().validate("java.io.IOException", "", null, list(io), -1));
		assertEquals(2, new ExceptionConfig().validate("java.io.IOException", "err", null, list(io), -1));

		FormPropertyConfig user = new FormPropertyConfig();
		user.setName("user");
		ListDialogField properties = list(user);
		FormPropertyConfig p = new FormPropertyConfig();
		// Names that are not Java identifiers, here a leading digit or a hyphen, give 3.
		assertEquals(3, p.validate("1st", "int", properties, -1));
		assertEquals(3, p.validate("a-b", "int", properties, -1));
		// A name starting with a capital letter gives 4.
		assertEquals(4, p.validate("Name", "int", properties, -1));
		assertEquals(2, p.validate("user", "int", properties, -1));
		// An empty type gives 1; a new name with a type gives 0 and leaves no error.
		assertEquals(1, p.validate("age", "", properties, -1));
		assertEquals(0, p.validate("age", "int", properties, -1));
		assertFalse(p.isError());

		SetPropertyConfig a = new SetPropertyConfig();
		a.setProperty("a");
		// Set properties follow the same rule: a duplicate for a new element gives 2, and the
		// element at its own index gives 0.
		assertEquals(2, new SetPropertyConfig().validate("a", list(a), -1));
		assertEquals(0, a.validate("a", list(a), 0));
	}
}
