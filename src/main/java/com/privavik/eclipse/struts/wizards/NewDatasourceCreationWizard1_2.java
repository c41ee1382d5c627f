package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.DataSourceConfig;

/**
 * Data-source wizard fixed to Struts version 2. The version is set before initWebProject runs.
 */
public class NewDatasourceCreationWizard1_2 extends NewDatasourceCreationWizard {
	public NewDatasourceCreationWizard1_2(DataSourceConfig datasource, int srcOffset, int srcLength) {
		super(datasource, srcOffset, srcLength);
		setStrutsVersion(2);
		initWebProject();
	}

	public NewDatasourceCreationWizard1_2() {
		super();
		setStrutsVersion(2);
		initWebProject();
	}
}
