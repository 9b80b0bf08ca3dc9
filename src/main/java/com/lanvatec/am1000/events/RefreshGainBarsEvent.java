package com.lanvatec.am1000.events;

/**
 * The gain stays 0 unless setGain is called after construction.
 */
public class RefreshGainBarsEvent {

	private int	gain;

	public RefreshGainBarsEvent() {
	}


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

}
