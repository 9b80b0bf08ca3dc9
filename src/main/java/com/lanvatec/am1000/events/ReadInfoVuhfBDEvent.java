package com.lanvatec.am1000.events;

/**
 * A band attenuation read from the device. type: 0 VUHF, 1 BDIII (AM1000), 2 BIII/DAB (AM3100),
 * 3 BI/FM (AM3100).
 */
public class ReadInfoVuhfBDEvent {

	private int value, type;

	public ReadInfoVuhfBDEvent(final int value, final int type) {
		this.value = value;
		this.type = type;
	}

	public int getValue() {
		return this.value;
	}

	public int getType() {
		return this.type;
	}

}
