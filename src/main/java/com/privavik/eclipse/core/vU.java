package com.privavik.eclipse.core;

/** Licence check: there is no licence, so it always refuses. */
public class vU {
	public static boolean A__111164asdfae2342fa(boolean b) {
		return false;
	}
}
