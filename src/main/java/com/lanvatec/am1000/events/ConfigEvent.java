/*
 * Turns a selection index into a gain setting with a label and a number. Indexes 0 to 4 give 0, 5,
 * 10, 15 and 20 with the " dB" suffix, and index 5 gives "AUTO" with -1. The ConfigType is stored
 * whatever the index.
 */
package com.lanvatec.am1000.events;

import com.lanvatec.am1000.utils.ConfigType;

public class ConfigEvent {

	private static final String	DB_TAG	= " dB";
	private static final String	AUTO	= "AUTO";
	private static final int	DB0		= 0;
	private static final int	DB5		= 5;
	private static final int	DB10	= 10;
	private static final int	DB15	= 15;
	private static final int	DB20	= 20;

	private ConfigType	type;
	private String		stringValue;
	private int			value;

	public ConfigEvent(final ConfigType configType, final int index, final int value) {
		this.setType(configType);
		switch (index) {
		case 0:
			this.setStringValue(DB0 + DB_TAG);
			this.setValue(DB0);
			break;
		case 1:
			// The int is joined to the suffix as text, so index 1 gives the label "5 dB" and the
			// value 5.
			this.setStringValue(DB5 + DB_TAG);
			this.setValue(DB5);
			break;
		case 2:
			this.setStringValue(DB10 + DB_TAG);
			this.setValue(DB10);
			break;
		case 3:
			this.setStringValue(DB15 + DB_TAG);
			this.setValue(DB15);
			break;
		case 4:
			this.setStringValue(DB20 + DB_TAG);
			this.setValue(DB20);
			break;
		case 5:
			this.setStringValue(AUTO);
			// -1 is the same number ConfigInfo uses for AUTO.
			this.setValue(-1);
			break;
		// Any other index, such as 7, leaves stringValue null and value 0.
		default:
			break;
		}
	}

	/**
	 * @return the type
	 */
	public ConfigType getType() {
		return this.type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(final ConfigType type) {
		this.type = type;
	}

	/**
	 * @return the string value
	 */
	public String getStringValue() {
		return this.stringValue;
	}

	/**
	 * @param stringValue
	 *            the string value to set
	 */
	public void setStringValue(final String stringValue) {
		this.stringValue = stringValue;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return this.value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(final int value) {
		this.value = value;
	}
}
