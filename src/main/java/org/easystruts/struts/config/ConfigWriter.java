package org.easystruts.struts.config;

import org.jdom.Element;

/** A struts-config element that can write itself as XML. */
public interface ConfigWriter {

	/** The value that identifies the element among its siblings (name, path, type, ...). */
	public String getStrutsKeyValue();

	/** The element as the DTD of Struts 1.0, 1.1 or 1.2 (strutsVersion 0, 1 or 2) allows it. */
	public Element toElement(int strutsVersion);
}
