/*
 * Runs the generator with writers that record text in a map instead of writing, then checks the
 * generated source and JSP text and compiles the Java with javac against the Struts jar of each
 * version. The last createAction argument runs 0, 1, 2, matched to jars 1.0, 1.1, 1.2.
 */
package com.privavik.struts.velocity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.FormPropertyConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.junit.Before;
import org.junit.Test;

/** Renders the templates per Struts version and method mask, and compiles the generated classes. */
public class VelocityStrutsGeneratorTest {

	/**
	 * Maps a fully qualified type name or a resource path to the text written for it; setUp makes
	 * a new map per test and some tests clear it midway.
	 */
	private Map written;
	private VelocityStrutsGenerator generator;

	@Before
	public void setUp() {
		written = new HashMap();
		// Only org.apache names count as existing, so Struts base classes are never generated
		// while com.x types are; write records the source and returns no compilation unit.
		generator = new VelocityStrutsGenerator(new VelocityJdtWriter(null) {
			public boolean exists(String typeName) {
				return typeName.startsWith("org.apache.");
			}
			public org.eclipse.jdt.core.ICompilationUnit write(String typeName, String source, boolean open) {
				written.put(typeName, source);
				return null;
			}
		}, new VelocityResourceWriter(null) {
			public org.eclipse.core.resources.IFile write(String path, String content, boolean open) {
				written.put(path, content);
				return null;
			}
		});
	}

	/**
	 * The type gives the package com.x.action and class EditUserAction checked below; the
	 * superclass may be null.
	 */
	private ActionConfig action(String superClass) {
		ActionConfig action = new ActionConfig();
		action.setPath("/editUser");
		action.setType("com.x.action.EditUserAction");
		action.setSuperClass(superClass);
		return action;
	}

	/**
	 * Two properties: name with input "password", and age with no input, which the JSP check shows
	 * rendered as html:text.
	 */
	private FormBeanConfig form(String type) {
		FormBeanConfig form = new FormBeanConfig();
		form.setName("editUserForm");
		form.setType(type);
		FormPropertyConfig name = new FormPropertyConfig();
		name.setName("name");
		name.setType("java.lang.String");
		name.setInput("password");
		form.addFormPropertyConfig(name);
		FormPropertyConfig age = new FormPropertyConfig();
		age.setName("age");
		age.setType("int");
		form.addFormPropertyConfig(age);
		return form;
	}

	@Test
	public void executeStubsFollowTheMaskForStruts11And12() throws Exception {
		// With the first mask entry set and the second zero, only the HttpServletRequest execute
		// stub appears, plus a cast of form to the bean class.
		generator.createAction(action(null), form("com.x.form.EditUserForm"), new int[] { 5534, 0 }, 2);
		String src = (String) written.get("com.x.action.EditUserAction");
		assertTrue(src.contains("package com.x.action;"));
		assertTrue(src.contains("public class EditUserAction extends Action"));
		assertTrue(src.contains("execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception"));
		assertFalse(src.contains(" ServletRequest request"));
		assertTrue(src.contains("EditUserForm editUserForm = (EditUserForm) form;"));
		// The form class must be compiled alongside, since the action casts to EditUserForm.
		assertCompiles("com.x.action.EditUserAction", src, "com.x.form.EditUserForm",
				"package com.x.form; public class EditUserForm extends org.apache.struts.action.ActionForm {}");

		written.clear();
		// No form here, so no cast line; with the mask entries swapped only the ServletRequest
		// execute appears, and the result must compile against the 1.1 jar.
		generator.createAction(action("org.apache.struts.actions.LookupDispatchAction"), null, new int[] { 0, 7654 }, 1);
		src = (String) written.get("com.x.action.EditUserAction");
		assertTrue(src.contains("execute(ActionMapping mapping, ActionForm form, ServletRequest request, ServletResponse response)"));
		assertFalse(src.contains("HttpServletRequest"));
		assertCompiles("1.1", "com.x.action.EditUserAction", src, null, null);
	}

	@Test
	public void performStubsForStruts10() throws Exception {
		// Version 0 turns both stubs into perform methods with the older IOException,
		// ServletException signature and no execute.
		generator.createAction(action("org.apache.struts.actions.DispatchAction"), null, new int[] { 5534, 7654 }, 0);
		String src = (String) written.get("com.x.action.EditUserAction");
		assertTrue(src.contains("extends DispatchAction"));
		assertTrue(src.contains("perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException"));
		assertTrue(src.contains("perform(ActionMapping mapping, ActionForm form, ServletRequest request, ServletResponse response) throws IOException, ServletException"));
		assertFalse(src.contains("execute("));
		assertCompiles("1.0", "com.x.action.EditUserAction", src, null, null);
	}

	@Test
	public void formClassWithPropertiesStubsAndJsp() throws Exception {
		// The form is written with a JSP at the given path; with a null action argument the JSP's
		// form action is still /editUser.
		generator.createActionForm(form("com.x.form.EditUserForm"), new int[] { 5534, 0, 0, 7654 },
				"/p/WebRoot/form/editUser.jsp", null, true, false);
		String src = (String) written.get("com.x.form.EditUserForm");
		assertTrue(src.contains("extends ActionForm"));
		assertTrue(src.contains("public String getName()"));
		assertTrue(src.contains("public void setAge(int age)"));
		// The first and last mask entries give the Http validate and the plain reset; the opposite
		// variants must be absent.
		assertTrue(src.contains("validate(ActionMapping mapping, HttpServletRequest request)"));
		assertTrue(src.contains("reset(ActionMapping mapping, ServletRequest request)"));
		assertFalse(src.contains("reset(ActionMapping mapping, HttpServletRequest request)"));
		assertFalse(src.contains("validate(ActionMapping mapping, ServletRequest request)"));
		// The form source must compile against both the 1.2 and 1.0 jars.
		assertCompiles("com.x.form.EditUserForm", src, null, null);
		assertCompiles("1.0", "com.x.form.EditUserForm", src, null, null);

		String jsp = (String) written.get("/p/WebRoot/form/editUser.jsp");
		assertTrue(jsp.contains("<html:form action=\"/editUser\">"));
		assertTrue(jsp.contains("<html:password property=\"name\"/>"));
		assertTrue(jsp.contains("<html:text property=\"age\"/>"));
	}

	@Test
	public void noClassForDynamicOrExistingBeans() throws Exception {
		FormBeanConfig dyna = form("org.apache.struts.action.DynaActionForm");
		dyna.setDynamic(true);
		// A dynamic bean gets no class: only the JSP is written, and its form action is the given
		// "/save".
		generator.createActionForm(dyna, new int[] { 5534, 5534, 0, 0 }, "/p/WebRoot/a.jsp", "/save", false, false);
		assertEquals(1, written.size());
		assertTrue(((String) written.get("/p/WebRoot/a.jsp")).contains("action=\"/save\""));
		// ValidatorForm is an org.apache type the stub reports as existing, so nothing new is
		// written and the count stays 1.
		generator.createActionForm(form("org.apache.struts.validator.ValidatorForm"), new int[4], null, null, false, false);
		assertEquals(1, written.size());
		// With the last flag set, no class is written even for a com.x type.
		generator.createActionForm(form("com.x.form.EditUserForm"), new int[4], null, null, false, true);
		assertNull(written.get("com.x.form.EditUserForm"));
	}

	@Test
	public void exceptionsAndPlugIn() throws Exception {
		ExceptionConfig ec = new ExceptionConfig();
		ec.setType("com.x.UserException");
		ec.setKey("error.user");
		// Both exception calls write under the same type name, so the second source replaces the
		// first; it passes the key to super and compiles on 1.1.
		generator.createException(ec);
		assertCompiles("com.x.UserException", (String) written.get("com.x.UserException"), null, null);
		generator.createAppException(ec);
		String src = (String) written.get("com.x.UserException");
		assertTrue(src.contains("super(\"error.user\")"));
		assertCompiles("1.1", "com.x.UserException", src, null, null);

		PlugInConfig plugIn = new PlugInConfig();
		plugIn.setClassName("com.x.StartUp");
		SetPropertyConfig prop = new SetPropertyConfig();
		prop.setProperty("path");
		prop.setValue("/WEB-INF/x.xml");
		plugIn.addSetPropertyConfig(prop);
		// The set-property "path" becomes the setter setPath on the generated plug-in class.
		generator.createPlugIn(plugIn);
		src = (String) written.get("com.x.StartUp");
		assertTrue(src.contains("public void setPath(String path)"));
		assertCompiles("com.x.StartUp", src, null, null);
	}

	private static void assertCompiles(String type, String source, String type2, String source2) throws Exception {
		assertCompiles("1.2", type, source, type2, source2);
	}

	/**
	 * Compiles the source (and an optional second one) against the test class path and Debian's
	 * servlet API, with the Struts jar of the given version (1.0, 1.1, 1.2) that the build copies
	 * into the bundle in place of 1.2.9.
	 */
	private static void assertCompiles(String struts, String type, String source, String type2, String source2) throws Exception {
		// The temporary file is deleted only to reserve a unique name; write later creates it as a
		// directory through mkdirs.
		File dir = File.createTempFile("gen", "");
		dir.delete();
		// Paths are joined with spaces and split again below, so a space in the temp or class path
		// would break the argument list.
		String files = write(dir, type, source) + (type2 != null ? " " + write(dir, type2, source2) : "");
		File jar = new File("target/classes/struts/" + struts + "/struts.jar");
		// The pattern matches the whole class-path entry ending in struts-1.2.9.jar, since it
		// spans characters other than the path separator, and swaps it for the chosen jar.
		String cp = System.getProperty("java.class.path").replaceAll("[^" + File.pathSeparator + "]*struts-1\\.2\\.9\\.jar", jar.getPath());
		cp += File.pathSeparator + "/usr/share/java/servlet-api.jar";
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		String[] args = ("-nowarn -d " + dir + " -cp " + cp + " " + files).split(" ");
		// javac returns 0 on success; with null streams its messages go to the standard streams,
		// and the source is the failure message.
		assertEquals(source, 0, javac.run(null, null, null, args));
	}

	/**
	 * Places the file under package folders from the type name, e.g. com/x/UserException.java, and
	 * returns its path.
	 */
	private static String write(File dir, String type, String source) throws Exception {
		File f = new File(dir, type.replace('.', '/') + ".java");
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(source);
		w.close();
		return f.getPath();
	}
}
