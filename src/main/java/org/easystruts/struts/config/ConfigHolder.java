/*
 * Pairs a parsed config object with the offset and length of its element in the struts-config
 * source, plus a flag for whether that range is known. Only the three-argument constructor sets
 * the flag. The other constructors leave the offset and length at 0 and the flag false.
 */
package org.easystruts.struts.config;

/** A parsed config with the range of its element in the struts-config source. */
public class ConfigHolder {

	private Object config;

	private int srcOffset;

	private int srcLength;

	private boolean locationValid;

	public ConfigHolder() {
	}

	public ConfigHolder(Object config) {
		this.config = config;
	}

	public ConfigHolder(Object config, int srcOffset, int srcLength) {
		this(config);
		this.srcOffset = srcOffset;
		this.srcLength = srcLength;
		this.locationValid = true;
	}

	public boolean hasConfig() {
		return config != null;
	}

	public Object getConfig() {
		return config;
	}

	public void setConfig(Object config) {
		this.config = config;
	}

	public int getSrcOffset() {
		return srcOffset;
	}

	public void setSrcOffset(int srcOffset) {
		this.srcOffset = srcOffset;
	}

	public int getSrcLength() {
		return srcLength;
	}

	public void setSrcLength(int srcLength) {
		this.srcLength = srcLength;
	}

	public void setLocationValid(boolean locationValid) {
		this.locationValid = locationValid;
	}
}
