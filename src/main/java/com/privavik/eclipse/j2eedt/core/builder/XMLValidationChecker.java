/*
 * checkFile calls validate and turns each collected problem into a marker with its message,
 * severity and line. validate parses with a validating SAX parser whose handler resolves entities
 * and gathers problems in order. checkFile only adds markers and never removes them.
 */
package com.privavik.eclipse.j2eedt.core.builder;

import com.privavik.eclipse.j2eedt.core.J2EECore;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks an XML file for well-formedness and, when its DOCTYPE names a DTD found in the Struts jar
 * (org/apache/struts/resources), for validity against it. Each problem becomes a problem marker of
 * type MARKER_ID on the file. No DTD is ever fetched from the network.
 */
public class XMLValidationChecker {

    public static final String MARKER_ID = "com.privavik.eclipse.struts.StrutsConfigError"; //$NON-NLS-1$

    public void checkFile(IFile file, boolean fullBuild) {
        XMLProblem[] problems = validate(file);
        for (int i = 0; i < problems.length; i++) {
            try {
                IMarker marker = file.createMarker(MARKER_ID);
                // Error problems map to SEVERITY_ERROR and all others to SEVERITY_WARNING. The
                // column is not stored on the marker.
                marker.setAttributes(new String[] { IMarker.MESSAGE, IMarker.SEVERITY, IMarker.LINE_NUMBER },
                        new Object[] { problems[i].getMessage(),
                                Integer.valueOf(problems[i].isError() ? IMarker.SEVERITY_ERROR : IMarker.SEVERITY_WARNING),
                                Integer.valueOf(problems[i].getLine()) });
            } catch (CoreException e) {
                // A failed marker is logged and the loop goes on to the next problem.
                J2EECore.getDefault().log("Cannot mark " + file.getFullPath(), e); //$NON-NLS-1$
            }
        }
    }

    private XMLProblem[] validate(IFile file) {
        final List problems = new ArrayList();
        DefaultHandler handler = new DefaultHandler() {
            // Set once any entity resolves to a Struts DTD. Until then validity warnings and
            // errors are dropped, because a validating parser also reports a missing grammar as an
            // error.
            boolean grammar;

            public InputSource resolveEntity(String publicId, String systemId) {
                // Only the last path segment of the system id is kept, so an id ending in
                // /dtds/x.dtd looks up the resource org/apache/struts/resources/x.dtd.
                String name = systemId == null ? "" : systemId.substring(systemId.lastIndexOf('/') + 1); //$NON-NLS-1$
                URL dtd = name.endsWith(".dtd") //$NON-NLS-1$
                        ? XMLValidationChecker.class.getClassLoader().getResource("org/apache/struts/resources/" + name) //$NON-NLS-1$
                        : null;
                grammar |= dtd != null;
                // Any entity that matches no DTD resolves to an empty source, so the parser never
                // opens the system id itself.
                return dtd != null ? new InputSource(dtd.toString()) : new InputSource(new StringReader("")); //$NON-NLS-1$
            }

            public void warning(SAXParseException e) {
                if (grammar)
                    add(e, false);
            }

            public void error(SAXParseException e) {
                if (grammar)
                    add(e, true);
            }

            public void fatalError(SAXParseException e) {
                add(e, true);
            }

            private void add(SAXParseException e, boolean error) {
                // SAX reports -1 for an unknown position, and clamping to 1 keeps the marker on a
                // real line.
                problems.add(new XMLProblem(Math.max(e.getLineNumber(), 1), Math.max(e.getColumnNumber(), 1), error,
                        e.getMessage()));
            }
        };
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(true);
            InputStream in = file.getContents(true);
            try {
                InputSource source = new InputSource(in);
                // Giving the source the file's location lets relative system ids resolve against
                // the file's folder.
                source.setSystemId(file.getLocationURI().toString());
                factory.newSAXParser().parse(source, handler);
            } finally {
                in.close();
            }
        } catch (SAXParseException e) {
            // already reported through fatalError
        } catch (Exception e) {
            J2EECore.getDefault().log("Cannot check " + file.getFullPath(), e); //$NON-NLS-1$
        }
        // Problems come back in the order the parser reported them. The array is empty for a
        // well-formed file that has no Struts DTD or is valid against it.
        return (XMLProblem[]) problems.toArray(new XMLProblem[problems.size()]);
    }
}
