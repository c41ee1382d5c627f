// Small stand-in for the y.base graph-layout library class, written for this project.
package y.base;

import java.util.HashMap;

/** Associates values with graph elements; unset keys read as null or false. */
public class DataMap {
	private final HashMap values = new HashMap();

	public Object get(Object key) {
		return values.get(key);
	}

	public void set(Object key, Object value) {
		values.put(key, value);
	}

	public boolean getBool(Object key) {
		return Boolean.TRUE.equals(values.get(key));
	}

	public void setBool(Object key, boolean value) {
		values.put(key, Boolean.valueOf(value));
	}
}
