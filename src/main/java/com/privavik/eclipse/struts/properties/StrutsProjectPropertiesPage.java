/*
 * Shows a project's Struts settings on a property page and lets the user edit the base Java
 * package. createContents wraps the selected project in a StrutsProject, builds a three-column
 * grid of read-only labels plus one text field in addFirstSection, then fills them from the model
 * in initialize. Each edit of the package field goes through dialogChanged, which validates the
 * package and writes valid values into the shared strutsProject at once. performOk stores the
 * trimmed text again and calls commitChanges, so nothing reaches the project until the page is
 * confirmed.
 */
package com.privavik.eclipse.struts.properties;

import com.privavik.eclipse.struts.Messages;
import com.privavik.struts.easystruts.core.StrutsProject;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class StrutsProjectPropertiesPage extends PropertyPage {
	private static final String[] STRUTS_VERSION_STRINGS = new String[] {
			Messages.StrutsProjectPropertiesPage_text_jakarta_struts_1_0,
			Messages.StrutsProjectPropertiesPage_struts_jakarta_struts_1_1,
			Messages.StrutsProjectPropertiesPage_struts_jakarta_struts_1_2
    };
	private static final String[] MAPPING_PATTERNS = new String[] {
			"*.do", "/do/*" }; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String OWNER_TITLE = "&Owner:"; //$NON-NLS-1$
	private static final String OWNER_PROPERTY = "OWNER"; //$NON-NLS-1$
	private static final String DEFAULT_OWNER = "John Doe"; //$NON-NLS-1$
	private static final int TEXT_FIELD_WIDTH = 50;

	/**
	 * Created in createContents before any widget exists, and read by initialize, dialogChanged
	 * and performOk, so those methods assume it is non-null.
	 */
	private StrutsProject strutsProject;

	private Text ownerText;

	private Label documentRoot;
	private Label strutConfigPath;
	private Text basePackage;
	private Label strutsVersion;
	private Label servlet;
	private Label pattern;
	private Composite container;
	
	public StrutsProjectPropertiesPage() {
		super();
	}
	
	private void addFirstSection(Composite parent) {
		container = parent;
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Each row holds three cells: a caption, a value control and an empty filler label.
		layout.numColumns = 3;
		layout.verticalSpacing = 9;		
		
		Label webRootLabel = new Label(container, SWT.NULL);
		webRootLabel.setText(Messages.StrutsProjectPropertiesPage_label_web_root_folder);		
		
		documentRoot = new Label(container, SWT.NULL);		
		GridData gdRoot = new GridData(GridData.FILL_HORIZONTAL);
		documentRoot.setLayoutData(gdRoot);
		
		// Filler for the third column; leaving out any filler would push the next caption into
		// column three and misalign every row after it.
		new Label(container, SWT.NULL).setText(""); //$NON-NLS-1$		
		
		Label configPathLabel = new Label(container, SWT.NULL);
		configPathLabel.setText(Messages.StrutsProjectPropertiesPage_label_struts_configuration_path);
		
		strutConfigPath = new Label(container, SWT.NULL);
		GridData gdPath = new GridData(GridData.FILL_HORIZONTAL);
		strutConfigPath.setLayoutData(gdPath);
		
		new Label(container, SWT.NULL);		
				
		Label versionLabel = new Label(container, SWT.NULL);
		versionLabel.setText(Messages.StrutsProjectPropertiesPage_label_struts_version);
		
		strutsVersion = new Label(container, SWT.NULL);
		GridData gdVersion = new GridData(GridData.FILL_HORIZONTAL);
		strutsVersion.setLayoutData(gdVersion);
		
		new Label(container, SWT.NULL);		
				
		Label servletLabel = new Label(container, SWT.NULL);
		servletLabel.setText(Messages.StrutsProjectPropertiesPage_label_struts_servlet);
		
		servlet = new Label(container, SWT.NULL);
		GridData gdServlet = new GridData(GridData.FILL_HORIZONTAL);
		servlet.setLayoutData(gdServlet);		
			
		new Label(container, SWT.NULL);		
		
		Label patternLabel = new Label(container, SWT.NULL);
		patternLabel.setText(Messages.StrutsProjectPropertiesPage_label_action_pattern);
		
		pattern = new Label(container, SWT.NULL);
		GridData gdPatt = new GridData(GridData.FILL_HORIZONTAL);
		pattern.setLayoutData(gdPatt);	
		
		new Label(container, SWT.NULL);		
					

		Label packageLabel = new Label(container, SWT.NULL);
		packageLabel.setText(Messages.StrutsProjectPropertiesPage_label_base_package);
		
		basePackage = new Text(container, SWT.SINGLE | SWT.BORDER);
		GridData gdPackage = new GridData(GridData.FILL_HORIZONTAL);
		basePackage.setLayoutData(gdPackage);
		
		// Runs on every keystroke, and also once when initialize sets the initial package text,
		// which is why strutsProject must exist before initialize is called.
		basePackage.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});		
		
		new Label(container, SWT.NULL).setText(""); //$NON-NLS-1$		
	}

	/**
	 * Initializes this dialog's controls with values from the model.
	 */
	private void initialize() {
		basePackage.setEnabled(true);
		// The web root path is made absolute before display.
		documentRoot.setText(strutsProject.getWebRootPath().makeAbsolute().toString());
		strutConfigPath.setText(Messages.StrutsProjectPropertiesPage_text_see_web_xml);
		basePackage.setText(strutsProject.getBaseJavaPackage());
		try {
			// The version number from the project is used as an index into the label array, so 0,
			// 1 and 2 show the 1.0, 1.1 and 1.2 labels.
			strutsVersion.setText(STRUTS_VERSION_STRINGS[strutsProject.getStrutsVersion()]);
		} catch (NumberFormatException ex) {
			strutsVersion.setText(STRUTS_VERSION_STRINGS[1]);
		}
		servlet.setText(strutsProject.getServletName());
		pattern.setText(strutsProject.getActionPatternString());
	}

	/**
	 * Validates the base package and stores it in the project when valid.
	 */
	private void dialogChanged() {
		String packageName = basePackage.getText().trim();
		// An empty package is accepted and stored as the empty string; only non-empty text is
		// checked against Java package rules, so "com.example.web" passes while "1web" shows the
		// error and leaves the project unchanged.
		if(packageName.length() != 0 && !JavaConventions.validatePackageName(packageName).isOK()) {
			updateStatus(Messages.StrutsProjectPropertiesPage_error_invalid_base_package_specified);
		} else {
			// Written to the model while the page is still open; the value is kept only if
			// performOk later commits it.
			strutsProject.setBaseJavaPackage(packageName);
			updateStatus(null);
		}
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message clears the error and marks the page valid; any non-null message both
		// shows the error and makes the page invalid.
		setValid(message == null);
	}
	
	private void addSeparator(Composite composite) {
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	/**
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		// get project
	    IProject project = (IProject) getElement();
        // The page element is cast to IProject, so the page must only be contributed to projects.
        strutsProject = new StrutsProject(project);
        //create page
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);		
		
		// Widgets must exist before initialize sets their text.
		addFirstSection(composite);
		initialize();
		return composite;
	}

	private Composite createDefaultComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);
		return composite;
	}

	/**
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		dialogChanged();
	}
	/**
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// store the base package and commit the project settings
		strutsProject.setBaseJavaPackage(basePackage.getText().trim());
		strutsProject.commitChanges();
		// Returning true lets the property dialog close.
		return true;
	}

}
