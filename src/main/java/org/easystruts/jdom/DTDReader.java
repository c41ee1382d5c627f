/*
 * Looks up attribute help text in the Struts 1.2 struts-config DTD, which is read once from the
 * classpath and cached. getElementComment returns the comment just before an element's
 * declaration. getStrutsConfigComment then finds the attribute's entry in that comment and joins
 * its continuation lines.
 */
package org.easystruts.jdom;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the attribute descriptions from the comments of the Struts 1.2 struts-config DTD. */
public class DTDReader {

	private static String dtd;

	/** The description the DTD comment before &lt;!ELEMENT elementName&gt; gives for attributeName, or null. */
	public static String getStrutsConfigComment(String elementName, String attributeName) {
		String comment = getElementComment(elementName);
		if (comment == null || attributeName == null)
			return null;
		String[] lines = comment.split("\r?\n"); //$NON-NLS-1$
		// Matches the attribute name at the start of a line, followed by two or more spaces or the
		// line end, so a longer name or a word in prose does not match.
		Pattern entry = Pattern.compile("^(\\s*)" + Pattern.quote(attributeName) + "(\\s{2,}|$)"); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer text = null;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (text == null) {
				Matcher m = entry.matcher(line);
				// Only an indent under 10 characters marks an entry line; deeper lines are
				// continuations.
				if (m.find() && m.group(1).length() < 10)
					text = new StringBuffer(line.substring(m.end()).trim());
			} else if (line.trim().length() > 0 && line.length() - line.replaceAll("^\\s+", "").length() < 10) { //$NON-NLS-1$ //$NON-NLS-2$
				break;
			} else {
				text.append('\n').append(line.trim());
			}
		}
		return text == null ? null : text.toString().trim();
	}

	private static String getElementComment(String elementName) {
		String text = getDTD();
		Matcher m = Pattern.compile("<!ELEMENT\\s+" + Pattern.quote(elementName) + "[\\s(]").matcher(text); //$NON-NLS-1$ //$NON-NLS-2$
		if (text.length() == 0 || !m.find())
			return null;
		// Takes the nearest comment opening before the declaration, and returns null if that
		// comment does not close before the declaration starts.
		int start = text.lastIndexOf("<!--", m.start()); //$NON-NLS-1$
		int end = start < 0 ? -1 : text.indexOf("-->", start); //$NON-NLS-1$
		return end < 0 || end > m.start() ? null : text.substring(start + 4, end);
	}

	private static synchronized String getDTD() {
		if (dtd == null) {
			// Set before reading, so a missing resource or a failed read is cached as empty text
			// and not retried.
			dtd = ""; //$NON-NLS-1$
			InputStream in = DTDReader.class.getResourceAsStream("/org/apache/struts/resources/struts-config_1_2.dtd"); //$NON-NLS-1$
			if (in != null) {
				try {
					dtd = new String(in.readAllBytes(), "UTF-8"); //$NON-NLS-1$
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return dtd;
	}
}
