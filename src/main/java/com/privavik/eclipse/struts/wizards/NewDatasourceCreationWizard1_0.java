package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.DataSourceConfig;

/**
 * Data-source wizard fixed to Struts version 0. The version is set before initWebProject runs.
 */
public class NewDatasourceCreationWizard1_0 extends NewDatasourceCreationWizard {
	public NewDatasourceCreationWizard1_0(DataSourceConfig datasource, int srcOffset, int srcLength) {
		super(datasource, srcOffset, srcLength);
		setStrutsVersion(0);
		initWebProject();
	}

	public NewDatasourceCreationWizard1_0() {
		super();
		setStrutsVersion(0);
		initWebProject();
	}
}
