package org.easystruts.struts.config;

/** An action shown as a node, labelled by its path. */
public class ActionConfigView {

	private ActionConfig actionConfig;

	public ActionConfigView(ActionConfig actionConfig) {
		this.actionConfig = actionConfig;
	}

	public String getPath() {
		return actionConfig.getPath();
	}
}
