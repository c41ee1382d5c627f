/*
 * Keeps a cache of StrutsModuleRef lists per project name, rebuilt lazily in getModules whenever
 * the web.xml modification stamp differs from the one last recorded. Every module lookup goes
 * through getModules, so any lookup may trigger a reparse, and the synchronized methods serialize
 * access to the two shared maps. readModules parses web.xml with JDOM, keeping only the servlet
 * named by the project's Struts settings. registerModules forces a reparse by dropping the stored
 * stamp.
 */
package com.privavik.struts.easystruts.core;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.builder.StrutsNature;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The Struts projects of the workspace (projects with the Struts nature) and their modules. A
 * project's modules are the config files its Struts servlet names in web.xml (init-param "config"
 * for the default module, "config/name" for module name), read again when web.xml changes, and
 * the config files registered as derived modules.
 */
public class StrutsProjectRegistry {

    /**
     * readModules assigns this name to the plain "config" init-param, which has no module suffix.
     */
    public static final String DEFAULT_MODULE_NAME = StrutsPlugin.DEFAULT_MODULE_NAME;

    private static StrutsProjectRegistry singleton;

    /** project name to List of StrutsModuleRef */
    private Map modules = new HashMap();

    /** project name to the modification stamp of the web.xml its modules were read from */
    private Map stamps = new HashMap();

    /**
     * Synchronized on the class so that concurrent first calls cannot create two registries with
     * separate caches.
     */
    public static synchronized StrutsProjectRegistry getSingleton() {
        if (singleton == null)
            singleton = new StrutsProjectRegistry();
        return singleton;
    }

    /** null when the project has no Struts nature */
    public StrutsProject getStrutsProject(IProject project) {
        // A new StrutsProject is built on each call; its settings load from the project
        // preferences on first access, so instances share only what is stored there.
        return isStrutsProject(project) ? new StrutsProject(project) : null;
    }

    public StrutsProject getStrutsProject(IWebProject webProject) {
        return webProject != null && isStrutsProject(webProject.getProject()) ? new StrutsProject(webProject) : null;
    }

    private boolean isStrutsProject(IProject project) {
        // isOpen is tested first because hasNature throws CoreException on a closed project; any
        // such exception counts as not Struts.
        try {
            return project != null && project.isOpen() && project.hasNature(StrutsNature.NATURE_ID);
        } catch (CoreException e) {
            return false;
        }
    }

    public StrutsModuleRef[] getModuleRefs(IWebProject webProject) {
        return getModuleRefs(webProject, false);
    }

    /**
     * Synchronized because getModules may rebuild the shared list; a new array is returned, so
     * callers cannot alter the cache.
     */
    public synchronized StrutsModuleRef[] getModuleRefs(IWebProject webProject, boolean includeDerived) {
        List result = new ArrayList();
        for (Iterator i = getModules(webProject).iterator(); i.hasNext();) {
            StrutsModuleRef ref = (StrutsModuleRef) i.next();
            if (includeDerived || !ref.isDerived)
                result.add(ref);
        }
        return (StrutsModuleRef[]) result.toArray(new StrutsModuleRef[result.size()]);
    }

    public synchronized StrutsModuleRef getModuleRef(IWebProject webProject, String moduleName) {
        for (Iterator i = getModules(webProject).iterator(); i.hasNext();) {
            StrutsModuleRef ref = (StrutsModuleRef) i.next();
            // The first match wins, and declared modules sit ahead of derived ones, so a declared
            // module shadows a derived one with the same name.
            if (ref.moduleName.equals(moduleName))
                return ref;
        }
        return null;
    }

    /** The module of a config file given by its workspace path, e.g. /p/WebRoot/WEB-INF/struts-config.xml. */
    public StrutsModuleRef getModuleRef(String configPath) {
        IPath path = new Path(configPath);
        // The first segment names the project, so a path such as "/p" with one segment cannot
        // denote a config file inside it.
        if (path.segmentCount() < 2)
            return null;
        // getProject returns a handle even for a project that does not exist; the nature check in
        // the overload below rejects it.
        return getModuleRef(ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0)), path);
    }

    public synchronized StrutsModuleRef getModuleRef(IProject project, IPath configPath) {
        if (!isStrutsProject(project))
            return null;
        for (Iterator i = getModules(new WebProject(project)).iterator(); i.hasNext();) {
            StrutsModuleRef ref = (StrutsModuleRef) i.next();
            // makeAbsolute lets "p/WebRoot/WEB-INF/struts-config.xml" match the absolute paths the
            // refs store.
            if (ref.configPath.equals(configPath.makeAbsolute()))
                return ref;
        }
        return null;
    }

    public synchronized StrutsModuleRef registerModule(IProject project, String moduleName, IPath configPath,
            boolean isDerived) {
        StrutsModuleRef ref = new StrutsModuleRef(new WebProject(project), moduleName, configPath.makeAbsolute(),
                isDerived);
        List list = getModules(ref.webProject);
        if (!list.contains(ref))
            list.add(ref);
        return ref;
    }

    /** Reads the project's modules from its web.xml again. */
    public synchronized void registerModules(IWebProject webProject) {
        // Without a stored stamp, the next comparison in getModules fails and web.xml is parsed
        // even when it is unchanged.
        stamps.remove(webProject.getName());
        getModules(webProject);
    }

    private List getModules(IWebProject webProject) {
        // Nothing is cached for a null project; the caller gets a throwaway empty list.
        if (webProject == null)
            return new ArrayList();
        String key = webProject.getName();
        List list = (List) modules.get(key);
        // The list is created before any parse, so derived modules registered early are kept when
        // web.xml is first read.
        if (list == null) {
            list = new ArrayList();
            modules.put(key, list);
        }
        IFile webXml = webProject.getDeploymentDescriptorFile();
        Long stamp = Long.valueOf(webXml.getModificationStamp());
        if (!stamp.equals(stamps.get(key))) {
            stamps.put(key, stamp);
            List declared = readModules(webProject, webXml);
            List declaredPaths = new ArrayList();
            for (Iterator i = declared.iterator(); i.hasNext();)
                declaredPaths.add(((StrutsModuleRef) i.next()).configPath);
            // Every non-derived ref is dropped because the parse supplies them again; a derived
            // ref is dropped too once web.xml declares its path, e.g. a derived
            // /p/WebRoot/WEB-INF/extra.xml named later by "config/extra" is replaced by the
            // declared ref.
            for (Iterator i = list.iterator(); i.hasNext();) {
                StrutsModuleRef ref = (StrutsModuleRef) i.next();
                if (!ref.isDerived || declaredPaths.contains(ref.configPath))
                    i.remove();
            }
            // Declared refs go first, in web.xml order, followed by the surviving derived ones.
            list.addAll(0, declared);
        }
        return list;
    }

    /** The modules the Struts servlet declares in web.xml. */
    private List readModules(IWebProject webProject, IFile webXml) {
        List result = new ArrayList();
        if (!webXml.exists())
            return result;
        // The servlet name comes from the project preferences and defaults to "action".
        String servletName = new StrutsProject(webProject).getServletName();
        try {
            SAXBuilder builder = new SAXBuilder();
            // Every external entity, such as the DTD named in the DOCTYPE, resolves to empty
            // input, so parsing never fetches it.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader("")); //$NON-NLS-1$
                }
            });
            // true forces reading even when the resource is out of sync with the file system.
            InputStream in = webXml.getContents(true);
            Document doc;
            try {
                doc = builder.build(in);
            } finally {
                in.close();
            }
            // Children are looked up in the root's namespace, so both namespace-free and
            // namespaced web.xml files match.
            Namespace ns = doc.getRootElement().getNamespace();
            for (Iterator s = doc.getRootElement().getChildren("servlet", ns).iterator(); s.hasNext();) { //$NON-NLS-1$
                Element servlet = (Element) s.next();
                if (!servletName.equals(servlet.getChildTextTrim("servlet-name", ns))) //$NON-NLS-1$
                    continue;
                for (Iterator p = servlet.getChildren("init-param", ns).iterator(); p.hasNext();) { //$NON-NLS-1$
                    Element param = (Element) p.next();
                    String name = param.getChildTextTrim("param-name", ns); //$NON-NLS-1$
                    if (!name.equals("config") && !name.startsWith("config/")) //$NON-NLS-1$ //$NON-NLS-2$
                        continue;
                    // "config/" is 7 characters: "config/admin" gives module "admin", while
                    // "config" and a bare "config/" give the default module.
                    String module = name.length() > 7 ? name.substring(7) : DEFAULT_MODULE_NAME;
                    // One param may list several comma-separated files; each one becomes a
                    // separate ref of the same module.
                    StringTokenizer files = new StringTokenizer(param.getChildTextTrim("param-value", ns), ","); //$NON-NLS-1$ //$NON-NLS-2$
                    while (files.hasMoreTokens()) {
                        // Values are relative to the web root, so "/WEB-INF/struts-config.xml" is
                        // appended to the project's full web root path.
                        IPath configPath = webProject.getFullWebRootPath().append(files.nextToken().trim());
                        result.add(new StrutsModuleRef(webProject, module, configPath, false));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the refs gathered so far are returned; the stamp is
            // already recorded, so the file is not reread until it changes or registerModules is
            // called.
            J2EECore.getDefault().log("Cannot read the Struts modules of " + webXml.getFullPath(), e); //$NON-NLS-1$
        }
        return result;
    }
}
