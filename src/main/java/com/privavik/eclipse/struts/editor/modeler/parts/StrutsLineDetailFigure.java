/*
 * One row of detail text, laid out left to right: a bold property name followed by a colon, then
 * its value in a wrapping multi-line label. The strings are kept so compare can tell whether the
 * row already shows a given pair.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class StrutsLineDetailFigure extends Figure {
	private String property;
	private String value;
	
	/**
	 * One font is shared by all rows and created on the default display when the class loads.
	 */
	private static Font boldFont = new Font(Display.getDefault(), "Trebuchet MS", 8, SWT.BOLD);
	
	public StrutsLineDetailFigure(String property, String value) {
		this.property = property;
		this.value = value;
		
		Label propertyLabel = new Label(property + ":");
		propertyLabel.setFont(boldFont);
		
		StrutsMultiLineLabelFigure valueLabel = new StrutsMultiLineLabelFigure();
		valueLabel.setText(value);
		
		ToolbarLayout layout = new ToolbarLayout(true);
		layout.setStretchMinorAxis(true);
		
		this.setLayoutManager(layout);
		this.add(propertyLabel);
		this.add(valueLabel);
		
	}
	
	public boolean compare(String property, String value) {
		// Returns true only when both strings equal the stored ones; a null argument gives false.
		if (this.property.equals(property) && this.value.equals(value)) {
			return true;
		} else {
			return false;
		}
	}

}
