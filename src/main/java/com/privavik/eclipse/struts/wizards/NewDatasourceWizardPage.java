/*
 * Page for declaring or editing a data source. The no-argument constructor builds every field with
 * the shared adapter as listener. createControl lays the fields out, puts in the default type, and
 * in edit mode overwrites the fields from the config. Any later edit runs
 * typePageDialogFieldChanged, which recomputes four statuses and passes them together to
 * updateStatus.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts.Messages;

import java.text.MessageFormat;

import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Data-source declaration page: key, type and the connection properties that the wizard writes
 * as set-property entries. It is in edit mode exactly when it was built with a DataSourceConfig.
 */
public class NewDatasourceWizardPage extends NewEasyStrutsWizardPage {

	/**
	 * Also the first key of every toolTip call in createControl.
	 */
	protected static String PAGE_NAME = "data-source"; //$NON-NLS-1$

	/**
	 * Null in create mode; isEditor depends only on this.
	 */
	protected DataSourceConfig dataSourceConfig;

	protected StringDialogField key;
	protected StringButtonDialogField type;
	protected StringDialogField description;
	protected StringDialogField driverClass;
	protected StringDialogField loginTimeout;
	protected StringDialogField maxCount;
	protected StringDialogField minCount;
	protected StringDialogField password;
	protected StringDialogField url;
	protected StringDialogField user;
	protected SelectionButtonDialogFieldGroup datasourceAtt;

	/**
	 * Each starts as an empty StatusInfo, so validation that has not run yet reports no error.
	 */
	protected IStatus keyStatus;
	protected IStatus typeStatus;
	protected IStatus numberStatus;

	/**
	 * this() builds the fields first; the config is only read later, in createControl.
	 */
	public NewDatasourceWizardPage(DataSourceConfig dataSourceConfig) {
		this();
		this.dataSourceConfig = dataSourceConfig;
	}

	public NewDatasourceWizardPage() {
		super(PAGE_NAME);
		key = field(Messages.label_key);
		// Its browse button is handled in typePageChangeControlPressed.
		type = new StringButtonDialogField(adapter);
		type.setDialogFieldListener(adapter);
		type.setLabelText(Messages.common_label_type);
		type.setButtonLabel(Messages.common_button_browse);
		description = field(Messages.label_datasource_description);
		driverClass = field(Messages.label_datasource_driver_class);
		url = field(Messages.label_datasource_url);
		user = field(Messages.label_datasource_user);
		password = field(Messages.label_datasource_password);
		loginTimeout = field(Messages.label_datasource_login_timeout);
		maxCount = field(Messages.label_datasource_max_count);
		minCount = field(Messages.label_datasource_min_count);
		// Checkbox index 0 is autoCommit and index 1 is readOnly, the indexes
		// initFromDataSourceConfig uses.
		datasourceAtt = new SelectionButtonDialogFieldGroup(SWT.CHECK, new String[] {
				Messages.check_datasource_auto_commit, Messages.check_datasource_read_only }, 2);
		datasourceAtt.setDialogFieldListener(adapter);
		datasourceAtt.setLabelText(""); //$NON-NLS-1$

		// The inherited status is set here too, since doStatusUpdate reads all four.
		projectModuleNameStatus = new StatusInfo();
		keyStatus = new StatusInfo();
		typeStatus = new StatusInfo();
		numberStatus = new StatusInfo();
	}

	/**
	 * Every plain text field shares the adapter, so typing in any of them revalidates the whole
	 * page.
	 */
	private StringDialogField field(String label) {
		StringDialogField f = new StringDialogField();
		f.setDialogFieldListener(adapter);
		f.setLabelText(label);
		return f;
	}

	private void doStatusUpdate() {
		updateStatus(new IStatus[] { projectModuleNameStatus, keyStatus, typeStatus, numberStatus });
	}

	/**
	 * Fills the fields from the config without firing the listeners. Set-properties that the page
	 * does not know are left alone.
	 */
	protected void initFromDataSourceConfig(DataSourceConfig cfg) {
		// A null or empty key shows as empty text; setTextWithoutUpdate keeps the listeners quiet
		// while filling.
		key.setTextWithoutUpdate(Util.isNullOrEmpty(cfg.getKey()) ? "" : cfg.getKey()); //$NON-NLS-1$
		type.setTextWithoutUpdate(Util.isNullOrEmpty(cfg.getType()) ? "" : cfg.getType()); //$NON-NLS-1$
		// The loop below also checks for a null array, so a config without set-properties leaves
		// the fields as they are.
		SetPropertyConfig[] props = cfg.findSetPropertyConfigs();
		// fields and names are parallel arrays: names[2] "loginTimeout" fills fields[2],
		// loginTimeout. Adding a property needs an entry at the same index in both.
		StringDialogField[] fields = { description, driverClass, loginTimeout, maxCount, minCount, password, url, user };
		String[] names = { "description", "driverClass", "loginTimeout", "maxCount", "minCount", "password", "url", "user" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		for (int i = 0; props != null && i < props.length; i++) {
			String name = props[i].getProperty();
			// A null value becomes empty text, and for the checkboxes it counts as not selected.
			String value = props[i].getValue() == null ? "" : props[i].getValue(); //$NON-NLS-1$
			for (int j = 0; j < names.length; j++)
				if (names[j].equals(name))
					fields[j].setTextWithoutUpdate(value);
			// "true" in any case ticks the box; any other value clears it.
			if ("autoCommit".equals(name)) //$NON-NLS-1$
				datasourceAtt.setSelection(0, "true".equalsIgnoreCase(value)); //$NON-NLS-1$
			if ("readOnly".equals(name)) //$NON-NLS-1$
				datasourceAtt.setSelection(1, "true".equalsIgnoreCase(value)); //$NON-NLS-1$
		}
	}

	/**
	 * The field gets nColumns - 1 cells and the empty space takes the last one. With 4 columns,
	 * the label takes one cell, the text spans two and one cell stays blank.
	 */
	protected void createFieldControls(StringDialogField field, Composite composite, int nColumns) {
		field.doFillIntoGrid(composite, nColumns - 1);
		DialogField.createEmptySpace(composite);
		LayoutUtil.setWidthHint(field.getTextControl(null), getMaxFieldWidth());
		LayoutUtil.setHorizontalGrabbing(field.getTextControl(null));
	}

	public void createControl(Composite parent) {
		// The version number appears in the title and the description, for example 1 becomes "1".
		String version = Integer.toString(getStrutsVersion());
		setTitle(MessageFormat.format(Messages.NewDatasourceWizardPage_dialog_title_struts_datasource_declaration,
				new Object[] { version }));
		setDescription(MessageFormat.format(Messages.NewDatasourceWizardPage_dialog_description_create_edit_datasource,
				new Object[] { isEditor() ? Messages.NewActionMultipageWizardPage_common_text_edit : Messages.NewActionMultipageWizardPage_common_text_create,
						version }));
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		// Four columns: label, a two-cell text and a last cell for a browse button or blank space.
		int nColumns = 4;
		GridLayout layout = new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);

		createProjectModuleNameControls(composite, nColumns);
		createSeparator(composite, nColumns);
		createFieldControls(key, composite, nColumns);
		// The type field spans all four columns, with its browse button in the last cell.
		type.doFillIntoGrid(composite, nColumns);
		LayoutUtil.setWidthHint(type.getTextControl(null), getMaxFieldWidth());
		createSeparator(composite, nColumns);
		createFieldControls(description, composite, nColumns);
		createFieldControls(driverClass, composite, nColumns);
		createFieldControls(url, composite, nColumns);
		createFieldControls(user, composite, nColumns);
		createFieldControls(password, composite, nColumns);
		password.getTextControl(null).setEchoChar('*');
		createFieldControls(loginTimeout, composite, nColumns);
		createFieldControls(maxCount, composite, nColumns);
		createFieldControls(minCount, composite, nColumns);
		datasourceAtt.doFillIntoGrid(composite, nColumns);
		setControl(composite);

		// The 1.0 DTD default type; later versions keep its property names in the legacy class.
		type.setTextWithoutUpdate(getStrutsVersion() > 1 ? "org.apache.struts.legacy.GenericDataSource" //$NON-NLS-1$
				: "org.apache.struts.util.GenericDataSource"); //$NON-NLS-1$
		// Runs after the default type is set, so a config's type replaces it; a config with an
		// empty type clears the field.
		if (isEditor())
			initFromDataSourceConfig(getDataSourceConfig());

		// Tooltips are looked up by page name and property name.
		toolTip(PAGE_NAME, key, "key"); //$NON-NLS-1$
		toolTip(PAGE_NAME, type, "type"); //$NON-NLS-1$
		toolTip(PAGE_NAME, description, "description"); //$NON-NLS-1$
		toolTip(PAGE_NAME, driverClass, "driverClass"); //$NON-NLS-1$
		toolTip(PAGE_NAME, url, "url"); //$NON-NLS-1$
		toolTip(PAGE_NAME, user, "user"); //$NON-NLS-1$
		toolTip(PAGE_NAME, password, "password"); //$NON-NLS-1$
		toolTip(PAGE_NAME, loginTimeout, "loginTimeout"); //$NON-NLS-1$
		toolTip(PAGE_NAME, maxCount, "maxCount"); //$NON-NLS-1$
		toolTip(PAGE_NAME, minCount, "minCount"); //$NON-NLS-1$
		toolTip(PAGE_NAME, datasourceAtt, new String[] { "autoCommit", "readOnly" }); //$NON-NLS-1$ //$NON-NLS-2$

		key.setFocus();
		// The page starts incomplete, even in edit mode where the fields are already filled.
		setPageComplete(false);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context"); //$NON-NLS-1$
	}

	public boolean isEditor() {
		return getDataSourceConfig() != null;
	}

	public DataSourceConfig getDataSourceConfig() {
		return dataSourceConfig;
	}

	public void init(IStructuredSelection selection) {
	}

	/**
	 * An empty key means the default key. The type is checked as a class name only: the data
	 * source class usually lives on the server, not on the project's build path.
	 */
	protected void typePageDialogFieldChanged(DialogField field) {
		projectModuleNameStatus = projectModuleNameChanged();
		// A blank key gives an OK status and counts as the default key; any other key goes through
		// nameChanged.
		keyStatus = "".equals(key.getText().trim()) ? new StatusInfo() : nameChanged(key); //$NON-NLS-1$
		typeStatus = typeNameChanged(type);
		// Reset on each change, so correcting a bad number clears its old error.
		numberStatus = new StatusInfo();
		StringDialogField[] numbers = { loginTimeout, maxCount, minCount };
		for (int i = 0; i < numbers.length; i++) {
			String text = numbers[i].getText().trim();
			// Only digits pass after trimming, so "-1" and "1.5" fail and empty passes. The error
			// shows the label with ':' turned into a closing quote, so a label "Max count:"
			// becomes 'Max count'. Because of the break, only the first bad field is reported.
			if (text.length() > 0 && !text.matches("\\d+")) { //$NON-NLS-1$
				((StatusInfo) numberStatus).setError(MessageFormat.format(Messages.error_invalid,
						new Object[] { "'" + numbers[i].getLabelControl(null).getText().replace(':', '\'') })); //$NON-NLS-1$
				break;
			}
		}
		doStatusUpdate();
	}

	protected void listAdapterSelectionChanged(DialogField field) {
	}

	protected void typePageChangeControlPressed(DialogField field) {
		if (field == projectModuleName)
			chooseStrutsModuleRef(getStrutsVersion());
		if (field == type) {
			// chooseType returns null on cancel and leaves the field as it is; setText, unlike
			// setTextWithoutUpdate, notifies the listener and so revalidates the page.
			IType res = chooseType();
			if (res != null)
				type.setText(res.getFullyQualifiedName());
		}
	}

	protected void typePageCustomButtonPressed(DialogField field, int index) {
	}
}
