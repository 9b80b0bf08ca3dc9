/*
 * Holds app-wide constants for channel, gain, output, antenna and cluster-configuration values and
 * two timeouts. It also has two helpers: one reads the installed version name from the package
 * manager, and one picks the cluster count from the static device type in AMAplication.
 */
package com.lanvatec.am1000.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanvatec.am1000.AMAplication;

public class EngelProParams {

	public static final int AUTO = 0;
	public static final int MANUAL = 1;

	/**
	 * Inclusive channel bounds; 69 - 21 + 1 gives the 49 of TOTAL_CHANNELS.
	 */
	public static final int MIN_CHANNEL = 21;
	public static final int MAX_CHANNEL = 69;

	/**
	 * Configuration codes 0 to 6 form one run and 7 to 9 continue the numbering, so every code is
	 * distinct.
	 */
	public static final int CLUSTER_CONFIG_2_5_3 = 0;
	public static final int CLUSTER_CONFIG_2_7_1 = 1;
	public static final int CLUSTER_CONFIG_2_8_0 = 2;
	public static final int CLUSTER_CONFIG_7_0_3 = 3;
	public static final int CLUSTER_CONFIG_9_0_1 = 4;
	public static final int CLUSTER_CONFIG_10_0_0 = 5;
	public static final int CLUSTER_CONFIG_UNKNOWN = 6;

	public static final int CLUSTER_CONFIG_3_3 = 7;
	public static final int CLUSTER_CONFIG_4_2 = 8;
	public static final int CLUSTER_CONFIG_6_0 = 9;
	
	public static final int MAX_CHANNELS_CONSEC = 7;

	public static final int NUM_CLUSTERS_3100 = 10;
	public static final int NUM_CLUSTERS = 6;
	
	public static final int MIN_GAIN = 0;
	public static final int MAX_GAIN = 20;

	public static final int ANTENA_1 = 1;
	public static final int ANTENA_2 = 2;
	public static final int ANTENA_3 = 3;
	
	public static final int MIN_OUTPUT = 90;
	public static final int MAX_OUTPUT = 110;
	
	public static final int TOTAL_CHANNELS = 49;

	public static final long COMMAND_SEND_TIMEOUT = 1000;
	public static final long BLUETOOTH_CONNECTION_TIMEOUT = 10000;

    /**
     * Returns the versionName of this app's own package, or null when the package manager cannot
     * find it.
     */
    public static String getAppVersion(Context mContext){

        String mVersionName = null;

        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mVersionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return mVersionName;
    }
    
    /**
     * AM3100 gives 10 clusters; AM1000 and any other device type fall back to 6.
     */
    public static int getMaxClusters(){
    	
    	int max = NUM_CLUSTERS;
    	
    	if(AMAplication.deviceType == AMAplication.DeviceType.AM1000){
    		max = NUM_CLUSTERS;
    	}else if (AMAplication.deviceType == AMAplication.DeviceType.AM3100) {
    		max = NUM_CLUSTERS_3100;
		}
    	
    	return max;
    }
}
