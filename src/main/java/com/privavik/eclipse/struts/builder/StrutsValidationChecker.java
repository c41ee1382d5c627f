package com.privavik.eclipse.struts.builder;

import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.builder.XMLValidationChecker;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The main responsibility of this class is to check and detect if a Struts issue exists.
 */
public class StrutsValidationChecker extends XMLValidationChecker {

    /**
     * Checks if any problems exist for a given resource.
     * 
     * @param resource
     *            resource to be checked
     * @return true if some problem exist for the given resource; otherwise false
     */
    public static boolean hasProblems(IResource resource) {
        try {
            // DEPTH_ONE covers the resource and its direct children. A CoreException counts as no
            // problems.
            IMarker[] problems = resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);

            /*
             * a null result is treated as one or more marker(s)
             */

            return problems == null || problems.length > 0;
        } catch (CoreException e) {
            // nothing to do
        }
        return false;
    }

    /**
     * is it Struts config file?
     * 
     * @param file
     *            file to be checked
     * @return true if file is Struts config file
     */
    public static boolean isStrutsConfigResource(IFile file) {
        // Accepted only if the extension is xml and the name starts with "struts", both in any
        // case. The validate-all preference then accepts the file outright. Otherwise the file
        // must be in a J2EE project and sit directly in a folder named exactly WEB-INF or
        // META-INF, with xml validation turned on. For example, WEB-INF/Struts-Config.XML
        // qualifies, but struts.xml at the project root qualifies only with validate-all.
        try {
            if (null == file) {
                return false;
            }
            String fileExt = file.getProjectRelativePath().getFileExtension();
            if (fileExt == null) {
                return false;
            }
            if (!"xml".equals(fileExt.toLowerCase())) {
                return false;
            }
            String strutsConfigFileName = file.getProjectRelativePath().lastSegment();
            if (strutsConfigFileName == null) {
                return false;
            }
            if (!strutsConfigFileName.toLowerCase().startsWith("struts")) {
                return false;
            }

            if (J2EECore.getDefault().getPreferenceStore().getBoolean(
                    "j2ee.enable.xml.validation.all")) {
                return true;
            }

            if (J2EECore.getDefault().getJ2EEProject(file.getProject().getName()) == null) {
                return false;
            }

            IContainer parent = file.getParent();
            if (parent == null) {
                return false;
            }

            // The parent is adapted rather than cast, so a project root yields no folder and is
            // rejected.
            IFolder folder = parent.getAdapter(IFolder.class);
            if (folder == null) {
                return false;
            }

            if (J2EECore.getDefault().getPreferenceStore().getBoolean("j2ee.enable.xml.validation")
                    && ("WEB-INF".equals(folder.getName()) || "META-INF".equals(folder
                            .getName()))) {

                return true;

            }
            return false;
        } catch (NullPointerException e) {
            J2EECore.getDefault().log("NPE in isXMLResource when checking " + file.getName()); //$NON-NLS-1$
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privavik.eclipse.j2eedt.core.builder.XMLValidationChecker#checkFile(org.eclipse.core.resources.IFile,
     *      boolean)
     */
    public void checkFile(IFile file, boolean fullBuild) {
        try {
            // Struts config markers are removed before the inherited XML check runs, so each check
            // starts without old ones. A failed deletion is ignored.
            file.deleteMarkers(MARKER_ID, true, IResource.DEPTH_ZERO);
        } catch (CoreException te) {
        }

        super.checkFile(file, fullBuild);

        try {
            file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ONE);
            if (hasProblems(file)) {
                return;
            }

        } catch (CoreException ex) {
        }

    }

}
