/*
 * Two-character hexadecimal code strings held as public constants, with no behaviour of their own.
 */
package com.lanvatec.am1000.utils;

public class AMCode {
	
	/**
	 * Several names share one value, such as Autocluster_Channel_List and
	 * Erase_Selected_Autocluster both being "0A", or Switch and Reset both being "04", so a value
	 * alone cannot tell which of its names was meant.
	 */
	public final static String Table = "00";
	public final static String Write = "01";
	public final static String Read = "02";
	public final static String Target_Level = "0C";
	public final static String Autocluster = "09";
	public final static String Autocluster_Channel_List = "0A";
	public final static String Set_password = "05";
	public final static String Erase_Selected_Autocluster = "0A";
	public final static String Clear_All_Location = "08";
	public final static String Switch = "04";
	public final static String Reset = "04";
	public final static String Autolevel = "0B";
	public final static String Check_Autolevel_Status = "0C";
	public final static String Abort_Process = "0D";
	public final static String Check_Task_Status = "0E";
	public final static String Serial = "05";
	public final static String Identify = "0F";
	public final static String Measure_Output_Level = "10";
	public final static String Auto = "11";
	public final static String Set = "03";
	public final static String Cluster = "06";
	public final static String Configuration = "07";
	public final static String Varicap = "01";
	
	/**
	 * This group also reuses values from the list above: Reserved equals Table at "00",
	 * Attenuation equals Read at "02", and Level equals Set at "03".
	 */
	public final static String Reserved = "00";
	public final static String Attenuation = "02";
	public final static String Level = "03";
	
	public final static String Autolevel_result = "0D";
	public final static String Calibration_started = "06";
	public final static String Calibration_complete = "07";
	public final static String Autocluster_Error = "0B";

}
