package com.lanvatec.am1000.utils;

/**
 * This class is used to unify all the configurations available
 */
public enum ConfigType {
	/**
	 * The _NO_SEND_COMMAND values get the same dialog titles as their counterparts.
	 */
	UHF1_PREAMP, UHF2_PREAMP, UHF3_PREAMP, LTE, UHF1_PREAMP_NO_SEND_COMMAND, UHF2_PREAMP_NO_SEND_COMMAND, UHF3_PREAMP_NO_SEND_COMMAND
}
