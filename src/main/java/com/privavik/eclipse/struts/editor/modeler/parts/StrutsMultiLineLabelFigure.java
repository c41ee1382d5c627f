/*
 * Label figure that wraps its text over several lines by placing a TextFlow inside a FlowPage.
 * getText and setText go straight to that TextFlow.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.ParagraphTextLayout;
import org.eclipse.draw2d.text.TextFlow;

public class StrutsMultiLineLabelFigure extends Figure {
	private TextFlow textFlow;

	public StrutsMultiLineLabelFigure() {
		super();
		FlowPage flowpage = new FlowPage();

		textFlow = new TextFlow();

		ParagraphTextLayout paragraphTextLayout = new ParagraphTextLayout(textFlow, 2);
		textFlow.setLayoutManager(paragraphTextLayout);

		flowpage.add(textFlow);

		// StackLayout sizes the page to this figure, so wrapping follows the figure's width.
		this.setLayoutManager(new StackLayout());
		this.add(flowpage);
	}
	
	public String getText() {
		return textFlow.getText();
	}

	public void setText(String text) {
		textFlow.setText(text);
	}
}
