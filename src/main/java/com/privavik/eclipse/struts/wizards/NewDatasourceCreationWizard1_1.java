package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.DataSourceConfig;

/**
 * Data-source wizard fixed to Struts version 1. The version is set before initWebProject runs.
 */
public class NewDatasourceCreationWizard1_1 extends NewDatasourceCreationWizard {
	public NewDatasourceCreationWizard1_1(DataSourceConfig datasource, int srcOffset, int srcLength) {
		super(datasource, srcOffset, srcLength);
		setStrutsVersion(1);
		initWebProject();
	}

	public NewDatasourceCreationWizard1_1() {
		super();
		setStrutsVersion(1);
		initWebProject();
	}
}
