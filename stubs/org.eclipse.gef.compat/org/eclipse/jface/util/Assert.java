package org.eclipse.jface.util;

/**
 * Small stand-in for the JFace 3.x Assert that GEF 3.2 calls and JFace 4.26 no longer has; a fragment of GEF
 * (stubs/org.eclipse.gef.compat, built into target/platform), handing on to org.eclipse.core.runtime.Assert.
 */
public final class Assert {
	private Assert() {
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}
}
