/*
 * Builds workspace fixtures for the editor and wizard tests and reads and writes their files.
 * webProject makes a Java project with the web nature, a src source folder and a web.xml.
 * strutsProject builds on it by adding the default Struts web.xml and struts-config.xml, the
 * Struts nature and version settings, and makes the result the selected project. write creates any
 * missing parent folders, so callers can name nested paths directly.
 */
package com.privavik.eclipse.struts.tests;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.struts.easystruts.core.StrutsProject;

/** Test fixtures: a web project (Java project with the web nature, src/ and WebRoot/WEB-INF/web.xml) and a Struts project. */
public class Projects {

	/**
	 * A web.xml with no servlets, for projects without Struts.
	 */
	public static final String WEB_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
			+ "<web-app>\n</web-app>\n";

	/**
	 * Declares the Struts ActionServlet with its config init-param pointing at
	 * /WEB-INF/struts-config.xml and a *.do mapping. The module wizard adds its config/<name>
	 * init-param beside this one.
	 */
	public static final String STRUTS_WEB_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
			+ "<web-app>\n  <servlet>\n    <servlet-name>action</servlet-name>\n"
			+ "    <servlet-class>org.apache.struts.action.ActionServlet</servlet-class>\n"
			+ "    <init-param>\n      <param-name>config</param-name>\n      <param-value>/WEB-INF/struts-config.xml</param-value>\n    </init-param>\n"
			+ "    <load-on-startup>2</load-on-startup>\n  </servlet>\n"
			+ "  <servlet-mapping>\n    <servlet-name>action</servlet-name>\n    <url-pattern>*.do</url-pattern>\n  </servlet-mapping>\n</web-app>\n";

	/** A web project as a user marks one: Java and web natures, a src folder, WebRoot/WEB-INF/web.xml. */
	public static IProject webProject(String name, String webXml) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The project must be created and then opened before its description can be read or
		// changed.
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// Sets exactly these two natures, replacing whatever the new description had.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID, WebProject.NATURE_ID });
		project.setDescription(description, null);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		// The classpath holds only the src folder, with bin as the output folder, so code
		// generated by the wizards is compiled against that classpath alone.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) }, project.getFullPath().append("bin"), null);
		// write creates the WebRoot and WEB-INF folders along the way.
		write(project.getFile("WebRoot/WEB-INF/web.xml"), webXml);
		return project;
	}

	/** A Struts project of the given version (0, 1, 2 for 1.0, 1.1, 1.2) with the config of data/struts-config.xml. */
	public static IProject strutsProject(String name, int version) throws Exception {
		IProject project = webProject(name, STRUTS_WEB_XML);
		write(project.getFile("WebRoot/WEB-INF/struts-config.xml"), data("struts-config.xml"));
		// The Struts nature is added after both config files exist.
		ProjectEclipseUtils.addEasyStrutsNature(project);
		StrutsProject settings = new StrutsProject(project);
		settings.setStrutsVersion(version);
		settings.setBaseJavaPackage("com.x");
		// commitChanges stores the settings. The version picks the DTD the wizards write, and
		// com.x is the package prefix of generated classes such as com.x.form.EditUserForm.
		settings.commitChanges();
		// Wizards opened later without an explicit project take this selection.
		ProjectEclipseUtils.setSelectedProject(project);
		return project;
	}

	/** A text file of src/test/workbench/data. */
	public static String data(String name) throws IOException {
		// Reads from the test bundle's data folder and decodes the bytes as UTF-8, the charset
		// write also uses.
		try (InputStream in = Platform.getBundle("com.privavik.eclipse.struts.tests").getEntry("data/" + name).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String read(IFile file) throws Exception {
		try (InputStream in = file.getContents(true)) {
			// Decodes with the file's own charset. getContents(true) reads even when the resource
			// is out of sync with the disk.
			return new String(in.readAllBytes(), file.getCharset());
		}
	}

	/** Writes the file, creating its folders. */
	public static IFile write(IFile file, String text) throws CoreException {
		mkdirs(file.getParent());
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		// setContents with force set to true overwrites even an out-of-sync file, and no local
		// history is kept.
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	private static void mkdirs(IContainer container) throws CoreException {
		// The recursion stops at the project or at any folder that already exists. Because the
		// call recurses before it creates, folders are made from the top down, so each parent
		// exists before its child.
		if (container instanceof IFolder && !container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}
}
