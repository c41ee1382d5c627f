package com.privavik.eclipse.jdom;

import org.jdom.output.Format;

/**
 * Makes the outputters that write config elements into a document: pretty printed, two-space
 * indent, "\n" line ends, no declaration, and empty elements written as start and end tag so that
 * children can be inserted into them.
 */
public class XMLOutputterFactory {
	private static XMLOutputterFactory singleton = new XMLOutputterFactory();

	public static XMLOutputterFactory getSingleton() {
		return singleton;
	}

	public XMLOutputController getOutputter() {
		Format format = Format.getPrettyFormat();
		format.setIndent("  "); //$NON-NLS-1$
		format.setLineSeparator("\n"); //$NON-NLS-1$
		format.setOmitDeclaration(true);
		format.setExpandEmptyElements(true);
		return new XMLOutputController(format);
	}
}
