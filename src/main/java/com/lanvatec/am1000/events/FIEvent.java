package com.lanvatec.am1000.events;

/**
 * Holds a gain and tilt pair; both default to 0.
 */
public class FIEvent {

	private int	gain, tilt;

	/**
	 * @return the gain
	 */
	public int getGain() {
		return this.gain;
	}

	/**
	 * @param gain the gain to set
	 */
	public void setGain(final int gain) {
		this.gain = gain;
	}

	/**
	 * @return the tilt
	 */
	public int getTilt() {
		return this.tilt;
	}

	/**
	 * @param tilt the tilt to set
	 */
	public void setTilt(final int tilt) {
		this.tilt = tilt;
	}

}
