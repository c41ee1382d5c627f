package com.privavik.eclipse.jdom;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/** A JDOM outputter that also tells its indent unit. */
public class XMLOutputController extends XMLOutputter {
	public XMLOutputController(Format format) {
		super(format);
	}

	public String getIndent() {
		return getFormat().getIndent();
	}
}
