package com.lanvatec.am1000.data;

/**
 * @brief Auxiliary structure that contains LNB parameters.
 * 
 *        An object of this class is used to manage LNB parameters.
 */
public class LNB {

	/**
	 * All three flags default to false, so a new LNB reports inactive with both other options off
	 * until the setters are called.
	 */
	private boolean	active;
	private boolean	khz22;
	private boolean	v13_18;

	public boolean isActive() {
		return this.active;
	}

	/**
	 * @param active
	 *            the active to set
	 */
	public void setActive(final boolean active) {
		this.active = active;
	}

	public boolean isKhz22() {
		return this.khz22;
	}

	/**
	 * @param khz22
	 *            the khz22 to set
	 */
	public void setKhz22(final boolean khz22) {
		this.khz22 = khz22;
	}

	public boolean isV13_18() {
		return this.v13_18;
	}

	/**
	 * @param v13_18
	 *            the v13_18 to set
	 */
	public void setV13_18(final boolean v13_18) {
		this.v13_18 = v13_18;
	}

}
