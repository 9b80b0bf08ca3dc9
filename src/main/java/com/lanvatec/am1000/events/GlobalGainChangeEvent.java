package com.lanvatec.am1000.events;

/**
 * The shown global gain (0..20) after a change.
 */
public class GlobalGainChangeEvent {

	private int gain;

	public GlobalGainChangeEvent(final int gain) {
		this.gain = gain;
	}

	public int getGain() {
		return this.gain;
	}

}
