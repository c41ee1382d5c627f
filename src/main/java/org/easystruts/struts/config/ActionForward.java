package org.easystruts.struts.config;

/** A &lt;forward&gt; read from a struts-config source. */
public class ActionForward extends ForwardConfig {

	public ActionForward() {
	}
}
