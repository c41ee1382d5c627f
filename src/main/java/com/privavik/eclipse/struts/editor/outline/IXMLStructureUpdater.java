package com.privavik.eclipse.struts.editor.outline;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * Told of every change of the XML document, with the document node.
 */
public interface IXMLStructureUpdater {
	void update(IDOMNode docNode);
}
