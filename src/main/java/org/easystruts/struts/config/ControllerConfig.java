/*
 * Writes a controller element from the listed properties through EasyStrutsConfigLoader.write,
 * with the same list for every Struts version.
 */
package org.easystruts.struts.config;

import org.jdom.Element;

/** &lt;controller&gt;. */
public class ControllerConfig extends org.apache.struts.config.ControllerConfig {

	public ControllerConfig() {
	}

	public Element toElement(int strutsVersion) {
		return EasyStrutsConfigLoader.write("controller", this, //$NON-NLS-1$
				"processorClass contentType bufferSize inputForward locale maxFileSize memFileSize multipartClass nocache forwardPattern pagePattern tempDir"); //$NON-NLS-1$
	}
}
