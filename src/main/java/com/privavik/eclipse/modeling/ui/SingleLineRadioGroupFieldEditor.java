/*
 * Builds the label and radio buttons inside one extra two-column composite with no margins. The
 * parent's grid sees that composite as a single control spanning all its columns.
 */
package com.privavik.eclipse.modeling.ui;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A radio group field editor without a group box whose label and buttons share one line.
 */
public class SingleLineRadioGroupFieldEditor extends RadioGroupFieldEditor {
	private Composite line;

	public SingleLineRadioGroupFieldEditor(String name, String labelText, int numColumns,
			String[][] labelAndValues, Composite parent) {
		// The false asks the superclass for plain buttons with no group box around them.
		super(name, labelText, numColumns, labelAndValues, parent, false);
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// The line composite is created only on the first call; later calls only reapply the
		// column span.
		if (line == null) {
			line = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			line.setLayout(layout);
			// Creating label and buttons with line as parent makes them its two columns, side by
			// side.
			getLabelControl(line);
			getRadioBoxControl(line);
			line.setLayoutData(new GridData());
		}
		adjustForNumColumns(numColumns);
	}

	/**
	 * Relies on doFillIntoGrid having already created line and given it a GridData.
	 */
	protected void adjustForNumColumns(int numColumns) {
		((GridData) line.getLayoutData()).horizontalSpan = numColumns;
	}

	/**
	 * Reporting one control, the line composite, keeps the preference page from counting label and
	 * buttons as separate columns.
	 */
	public int getNumberOfControls() {
		return 1;
	}
}
