package com.privavik.eclipse.struts.editor.modeler.core;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Colours, fonts and settings of the flow diagram. The colours are the preference defaults until
 * the editor reads the preferences; they need no Display. A null font means the viewer's font.
 */
public class StrutsConstants {
	public static Color GLOBAL_LABEL_COLOR = new Color(255, 204, 153);
	public static Color GLOBAL_DETAIL_COLOR = new Color(255, 255, 255);
	public static Color ACTION_LABEL_COLOR = new Color(153, 204, 255);
	public static Color ACTION_DETAIL_COLOR = new Color(255, 255, 255);
	public static Color ACTION_FORWARD_LABEL_COLOR = new Color(204, 204, 255);
	public static Color ACTION_FORWARD_DETAIL_COLOR = new Color(255, 255, 255);
	public static Color XML_LABEL_COLOR = new Color(204, 255, 204);
	public static Color XML_DETAIL_COLOR = new Color(255, 255, 255);
	public static Color JSP_LABEL_COLOR = new Color(255, 255, 153);
	public static Color JSP_DETAIL_COLOR = new Color(255, 255, 255);
	public static Color HTML_LABEL_COLOR = new Color(255, 204, 204);
	public static Color HTML_DETAIL_COLOR = new Color(255, 255, 255);
	public static Color PAGE_LABEL_COLOR = new Color(224, 224, 224);
	public static Color PAGE_DETAIL_COLOR = new Color(255, 255, 255);
	public static Color CONNECTION_COLOR = new Color(0, 0, 0);
	public static Color GRID_COLOR = new Color(230, 230, 230);

	public static int CONNECTION_WIDTH = 1;
	public static int DEFAULT_ACCONNECT_THRESHOLD = 3;

	public static Font titleFont;
	public static Font detailFont;
	public static Font connectionFont;

	public static boolean DISABLE_DESIGNER = false;

	/** Path of the node that stands for a config the diagram cannot show. */
	public static String errorString = "<error>"; //$NON-NLS-1$
}
