package com.privavik.eclipse.modeling.ui;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * JFace's combo field editor that also hands out its combo.
 */
public class ComboFieldEditor extends org.eclipse.jface.preference.ComboFieldEditor {
	private Combo combo;

	public ComboFieldEditor(String name, String labelText, String[][] entryNamesAndValues, Composite parent) {
		super(name, labelText, entryNamesAndValues, parent);
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);
		if (combo == null) {
			Control[] children = parent.getChildren();
			combo = (Combo) children[children.length - 1];
		}
	}

	/** The combo, which lies in the given parent. */
	public Combo getComboBoxControl(Composite parent) {
		return combo;
	}
}
