package org.easystruts.jdom;

/** Checks names and paths typed for struts-config.xml entries. */
public class StrutsUtils {

	/** A name is not blank and holds no white space, quote, ampersand or angle bracket. */
	public static boolean validateName(String name) {
		return name != null && name.length() > 0 && !name.matches("(?s).*[\\s<>&\"'].*"); //$NON-NLS-1$
	}

	/** A config path starts with "/" and holds no white space, double quote or angle bracket. */
	public static boolean validateConfigPath(String path) {
		return path != null && path.startsWith("/") && !path.matches("(?s).*[\\s<>\"].*"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
