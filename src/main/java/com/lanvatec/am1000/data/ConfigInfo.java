/*
 * Keeps one shared set of vuhfGain, bdIIIFMGain and three UHF preamp values, created on the first
 * getInstance call and reused after. The UHF1 and UHF2 setters keep only values from AUTO (-1) to
 * 20, while the other setters store any int. setAllAuto and setAM3100configAttenuators write their
 * preset values through those same setters.
 */
package com.lanvatec.am1000.data;

public class ConfigInfo {
	public static final int	AUTO	= -1;
	private int		vuhfGain;
	private int		bdIIIFMGain;
	private int		UHF1Preamp;
	private int		UHF2Preamp;
	private int		UHF3Preamp;
	private static ConfigInfo	instance;

	private ConfigInfo() {
	}

	/**
	 * Every caller gets the same object, so a value set anywhere is seen everywhere; until set,
	 * each field is 0, not AUTO.
	 */
	public static ConfigInfo getInstance() {
		if (instance == null) {
			instance = new ConfigInfo();
		}
		return instance;
	}

	public int getVuhfGain() {
		return this.vuhfGain;
	}

	public void setVuhfGain(final int vuhfGain) {
		this.vuhfGain = vuhfGain;
	}

	public int getBdIIIFMGain() {
		return this.bdIIIFMGain;
	}

	public void setBdIIIFMGain(final int bdIIIFMGain) {
		this.bdIIIFMGain = bdIIIFMGain;
	}

	public int getUHF1Preamp() {
		return this.UHF1Preamp;
	}

	public void setUHF1Preamp(final int uHF1Preamp) {
		// A value outside AUTO..20 is ignored and the previous setting kept, so 25 leaves it
		// unchanged.
		if (uHF1Preamp <= 20 && uHF1Preamp >= AUTO) {
			this.UHF1Preamp = uHF1Preamp;
		}
	}

	public int getUHF2Preamp() {
		return this.UHF2Preamp;
	}

	public void setUHF2Preamp(final int uHF2Preamp) {
		if (uHF2Preamp <= 20 && uHF2Preamp >= AUTO) {
			this.UHF2Preamp = uHF2Preamp;
		}
	}

	/**
	 * -1 is the lowest value the UHF1 and UHF2 setters accept, so AUTO always gets stored.
	 */
	public void setAllAuto() {
		this.setVuhfGain(10);
		this.setBdIIIFMGain(10);
		this.setUHF1Preamp(AUTO);
		this.setUHF2Preamp(AUTO);
		this.setUHF3Preamp(AUTO);
	}

	public void setAM3100configAttenuators() {
		this.setUHF1Preamp(10);
		this.setUHF2Preamp(10);
		this.setUHF3Preamp(10);
	}

	/**
	 * @return uHF3Preamp
	 */
	public int getUHF3Preamp() {
		return this.UHF3Preamp;
	}

	/**
	 * @param uHF3Preamp the uHF3Preamp to set
	 */
	public void setUHF3Preamp(final int uHF3Preamp) {
		this.UHF3Preamp = uHF3Preamp;
	}

}
