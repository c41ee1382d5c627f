package org.easystruts;

/** Tree node standing for a project without Struts support. */
public class NoStrutsSupportFound {

	private String projectName;

	public NoStrutsSupportFound(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectName() {
		return projectName;
	}
}
