package com.privavik.struts.velocity;

import com.privavik.eclipse.struts.Messages;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.FormPropertyConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.easystruts.struts.config.SetPropertyConfig;

/**
 * Generates the Action, ActionForm, exception and plug-in classes and the form's JSP from the
 * Velocity templates in the bundle's templates folder.
 */
public class VelocityStrutsGenerator {

	/** Method mask code: the stub takes HttpServletRequest and HttpServletResponse. */
	public static final int HTTP = 5534;

	/** Method mask code: the stub takes ServletRequest and ServletResponse. */
	public static final int SERVLET = 7654;

	private static VelocityEngine engine;

	private VelocityJdtWriter javaWriter;

	private VelocityResourceWriter resourceWriter;

	public VelocityStrutsGenerator(VelocityJdtWriter javaWriter, VelocityResourceWriter resourceWriter) {
		this.javaWriter = javaWriter;
		this.resourceWriter = resourceWriter;
	}

	/**
	 * methods[0] and methods[1] ask for the perform/execute stub of the HTTP (5534) and the plain
	 * servlet (7654) kind; 0 leaves it out. Struts 1.0 (version 0) gets perform, later versions
	 * execute.
	 */
	public void createAction(ActionConfig action, FormBeanConfig formBean, int[] methods, int strutsVersion) throws Exception {
		VelocityContext context = typeContext(action.getType(), action.getSuperClass(), "org.apache.struts.action.Action"); //$NON-NLS-1$
		context.put("stubs", stubs(methods, new int[] { 0, 1 })); //$NON-NLS-1$
		String formType = formBean != null ? formBean.getType() : null;
		if (formType != null && !formType.equals(Messages.NewActionCreationWizard_text_unknown)) {
			putType(context, "form", formType, (String) context.get("package")); //$NON-NLS-1$ //$NON-NLS-2$
			String var = formBean.getName();
			context.put("formVar", isIdentifier(var) ? var : decapitalize(simpleName(formType))); //$NON-NLS-1$
		}
		javaWriter.write(action.getType(), render(strutsVersion == 0 ? "action-1.0.vm" : "action.vm", context), true); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * methods holds the validate and reset stubs of the HTTP kind ([0], [1]) and of the plain
	 * servlet kind ([2], [3]). The class is written unless the bean is dynamic or its type already
	 * exists; the JSP is written when a workspace path is given, its form posting to actionPath
	 * (or "/" and the JSP's name). openEditor opens what was written.
	 */
	public void createActionForm(FormBeanConfig form, int[] methods, String jspPath, String actionPath,
			boolean openEditor, boolean dynamic) throws Exception {
		List properties = new ArrayList();
		org.apache.struts.config.FormPropertyConfig[] configs = form.findFormPropertyConfigs();
		for (int i = 0; configs != null && i < configs.length; i++) {
			Map p = property(configs[i].getName());
			String type = configs[i].getType() != null ? configs[i].getType() : "java.lang.String"; //$NON-NLS-1$
			p.put("type", type.matches("java\\.lang\\.[^.]*") ? type.substring(10) : type); //$NON-NLS-1$ //$NON-NLS-2$
			String input = configs[i] instanceof FormPropertyConfig ? ((FormPropertyConfig) configs[i]).getInput() : null;
			p.put("input", input != null && input.length() > 0 ? input : "text"); //$NON-NLS-1$ //$NON-NLS-2$
			properties.add(p);
		}
		if (!dynamic && !form.getDynamic() && form.getType() != null && !javaWriter.exists(form.getType())) {
			VelocityContext context = typeContext(form.getType(), form.getSuperclass(), "org.apache.struts.action.ActionForm"); //$NON-NLS-1$
			context.put("validate", stubs(methods, new int[] { 0, 2 })); //$NON-NLS-1$
			context.put("reset", stubs(methods, new int[] { 1, 3 })); //$NON-NLS-1$
			context.put("properties", properties); //$NON-NLS-1$
			javaWriter.write(form.getType(), render("form.vm", context), openEditor); //$NON-NLS-1$
		}
		if (jspPath != null) {
			VelocityContext context = new VelocityContext();
			String name = jspPath.substring(jspPath.lastIndexOf('/') + 1);
			context.put("action", actionPath != null && actionPath.trim().length() > 0 ? actionPath.trim() //$NON-NLS-1$
					: "/" + (name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name)); //$NON-NLS-1$
			context.put("formName", form.getName()); //$NON-NLS-1$
			context.put("properties", properties); //$NON-NLS-1$
			resourceWriter.write(jspPath, render("form-jsp.vm", context), openEditor); //$NON-NLS-1$
		}
	}

	/** A plain checked exception class. */
	public void createException(ExceptionConfig exception) throws Exception {
		VelocityContext context = typeContext(exception.getType(), null, "java.lang.Exception"); //$NON-NLS-1$
		javaWriter.write(exception.getType(), render("exception.vm", context), false); //$NON-NLS-1$
	}

	/** An exception carrying the declaration's message key (a ModuleException). */
	public void createAppException(ExceptionConfig exception) throws Exception {
		VelocityContext context = typeContext(exception.getType(), null, "org.apache.struts.util.ModuleException"); //$NON-NLS-1$
		String key = exception.getKey() != null ? exception.getKey() : ""; //$NON-NLS-1$
		context.put("key", key.replaceAll("([\"\\\\])", "\\\\$1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		javaWriter.write(exception.getType(), render("app-exception.vm", context), false); //$NON-NLS-1$
	}

	/** A PlugIn with a bean property for each set-property of the declaration. */
	public void createPlugIn(PlugInConfig plugIn) throws Exception {
		VelocityContext context = typeContext(plugIn.getClassName(), null, null);
		List properties = new ArrayList();
		SetPropertyConfig[] configs = plugIn.findSetPropertyConfigs();
		for (int i = 0; configs != null && i < configs.length; i++)
			if (isIdentifier(configs[i].getProperty()))
				properties.add(property(configs[i].getProperty()));
		context.put("properties", properties); //$NON-NLS-1$
		javaWriter.write(plugIn.getClassName(), render("plugin.vm", context), false); //$NON-NLS-1$
	}

	/**
	 * The request kind of each selected stub at the given mask positions: "Http" for 5534, "" for
	 * 7654. Positions with 0 or another code are left out.
	 */
	static List stubs(int[] methods, int[] positions) {
		List res = new ArrayList();
		for (int i = 0; i < positions.length; i++) {
			int code = methods != null && positions[i] < methods.length ? methods[positions[i]] : 0;
			if (code == HTTP)
				res.add("Http"); //$NON-NLS-1$
			else if (code == SERVLET)
				res.add(""); //$NON-NLS-1$
		}
		return res;
	}

	/** package, className and the superclass (superName, superImport) of the type to write. */
	static VelocityContext typeContext(String type, String superClass, String defaultSuperClass) {
		VelocityContext context = new VelocityContext();
		String pkg = type.lastIndexOf('.') > 0 ? type.substring(0, type.lastIndexOf('.')) : null;
		context.put("package", pkg); //$NON-NLS-1$
		context.put("className", simpleName(type)); //$NON-NLS-1$
		String sup = superClass != null && superClass.trim().length() > 0 ? superClass.trim() : defaultSuperClass;
		if (sup != null) {
			context.put("superClass", sup); //$NON-NLS-1$
			if (simpleName(sup).equals(simpleName(type)))
				context.put("superName", sup); //$NON-NLS-1$
			else
				putType(context, "super", sup, pkg); //$NON-NLS-1$
		}
		return context;
	}

	/** prefix + "Name" is the simple name; prefix + "Import" the name to import, if any. */
	private static void putType(VelocityContext context, String prefix, String type, String pkg) {
		context.put(prefix + "Name", simpleName(type)); //$NON-NLS-1$
		String typePkg = type.lastIndexOf('.') > 0 ? type.substring(0, type.lastIndexOf('.')) : null;
		if (typePkg != null && !typePkg.equals(pkg) && !typePkg.equals("java.lang")) //$NON-NLS-1$
			context.put(prefix + "Import", type); //$NON-NLS-1$
	}

	private static Map property(String name) {
		Map p = new HashMap();
		p.put("name", name); //$NON-NLS-1$
		p.put("capName", name.length() > 0 ? Character.toUpperCase(name.charAt(0)) + name.substring(1) : name); //$NON-NLS-1$
		return p;
	}

	static String simpleName(String type) {
		return type.substring(type.lastIndexOf('.') + 1);
	}

	private static String decapitalize(String name) {
		return name.length() > 0 ? Character.toLowerCase(name.charAt(0)) + name.substring(1) : name;
	}

	private static boolean isIdentifier(String name) {
		if (name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++)
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		return true;
	}

	/** Renders templates/name, read through the bundle's class loader. */
	static String render(String name, VelocityContext context) throws Exception {
		InputStream in = VelocityStrutsGenerator.class.getClassLoader().getResourceAsStream("templates/" + name); //$NON-NLS-1$
		if (in == null)
			throw new FileNotFoundException("templates/" + name); //$NON-NLS-1$
		StringWriter out = new StringWriter();
		try {
			getEngine().evaluate(context, out, name, new InputStreamReader(in, "UTF-8")); //$NON-NLS-1$
		} finally {
			in.close();
		}
		return out.toString();
	}

	private static synchronized VelocityEngine getEngine() throws Exception {
		if (engine == null) {
			VelocityEngine e = new VelocityEngine();
			e.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute"); //$NON-NLS-1$
			e.init();
			engine = e;
		}
		return engine;
	}
}
