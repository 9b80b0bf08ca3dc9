package com.lanvatec.am1000.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AM1000Params {

	/**
	 * Ten seconds, in milliseconds.
	 */
	public static final long BLUETOOTH_CONNECTION_TIMEOUT = 10 * 1000;
	
	/**
	 * Timeout for sending a command. All commands have a timeout of 1s.
	 */
	public static final long COMMAND_SEND_TIMEOUT = 1000;

	/**
	 * Minimum gain setting
	 */
	public static final int MIN_GAIN = 0;
	
	/**
	 * Maximum gain setting
	 */
	public static final int MAX_GAIN = 20;
	
	/**
	 * First Channel of UHF Band (21)
	 */
	public static final int MIN_CHANNEL = 21;

	/**
	 * Last Channel of UHF Band (69)
	 */
	public static final int MAX_CHANNEL = 69;
	
	/**
	 * Number of consecutive channels.
	 */
	public static final int MAX_CHANNELS_CONSEC = 7;

	/**
	 * Number of channels of the whole band.
	 */
	public static final int TOTAL_CHANNELS = 1 + (MAX_CHANNEL - MIN_CHANNEL);

	/**
	 * Minimum output level for autolevel
	 */
	public static final int MIN_OUTPUT = 90;
	
	/**
	 * Maximum output level for autolevel
	 */
	public static final int MAX_OUTPUT = 110;
	
	public static final int NUM_CLUSTERS = 6;
	
	public static final int ANTENA_1 = 1;
	public static final int ANTENA_2 = 2;
	
	/**
	 * These values continue after 0 to 5 instead of restarting at 0.
	 */
	public static final int CLUSTER_CONFIG_UNKNOWN = 6;
	public static final int CLUSTER_CONFIG_3_3 = 7;
	public static final int CLUSTER_CONFIG_4_2 = 8;
	public static final int CLUSTER_CONFIG_6_0 = 9;
	
	/**
	 * Returns null if the package info lookup fails. Callers must handle null.
	 */
	public static String getAppVersion(Context context) {
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return version;
	}

}
