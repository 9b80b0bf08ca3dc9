package com.lanvatec.am1000.utils;

import android.content.Context;
import android.util.Log;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.data.BeanChannel;
import com.lanvatec.am1000.data.BeanCluster;
import com.lanvatec.am1000.data.ConfigInfo;
import com.lanvatec.am1000.data.ExportObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.util.EncodingUtils;

/**
 * @Class : CommandHelper3100
 * @Description : to stablish the functions needed to communicate bluetooth to the arriba module.
 */

public class CommandHelper3100 {

	public static final int CMD_ERROR = 0;

	public static final int CMD_RESET = 100;
	public static final int CMD_READ_CLUSTER = 102;

	public static final int CMD_SET_CONFIG = 103;
	public static final int CMD_READ_CONFIG = 104;

	public static final int CMD_SET_GAIN = 105;
	public static final int CMD_READ_GAIN = 106;

	public static final int CMD_SET_SWITCH = 107;

	public static final int CMD_SET_PASSWORD = 108;

	public static final int CMD_SET_CLUSTER = 200;

	public static final int CMD_CONFIG_BDI_III_FM = 129;

	public static final int CMD_CONFIG_BIII = 142;
	public static final int CMD_CONFIG_BI = 143;

	public static final int CMD_SWITCH_LNB = 146;
	public static final int CMD_SWITCH_LNB_13_18 = 148;
	public static final int CMD_SWITCH_LNB_22khz = 147;

	public static final int CMD_READ_LNB = 149;
	public static final int CMD_READ_LNB_22Khz = 150;
	public static final int CMD_READ_LNB_13_18 = 151;

	/*****************FI GAIN AND TILT *****************/
	public static final int CMD_FI_ATTENUATION = 152;
	public static final int CMD_SET_TILT = 153;
	public static final int CMD_READ_FI_ATTENUATION = 154;
	public static final int CMD_READ_TILT = 155;

	public static final int CMD_AUTOCLUSTER = 110;
	public static final int CMD_AUTO = 127;

	public static final int CMD_AUTOLEVEL = 114;
	public static final int CMD_SET_TARGET_LEVEL = 115;
	public static final int CMD_READ_TARGET_LEVEL = 116;

	public static final int CMD_READ_ANTENA_1 = 117;
	public static final int CMD_READ_ANTENA_2 = 118;
    public static final int CMD_READ_ANTENA_3 = 156;

	public static final int CMD_WRITE_AC_CH_LIST = 111;
	public static final int CMD_READ_AC_CH_LIST = 112;
	public static final int CMD_READ_AC_ERROR = 113;

	public static final int CMD_SET_ANTHENA_12_24 = 126;

	public static final int CMD_READ_AUTOCLUSTER_ERROR = 0x80;// 128d;

	public static final int CMD_READ_AUTOLEVEL_RESULT = 0x7D;// 125d;
	public static final int CMD_READ_SERIAL = 0x77;// 119d;
	public static final int CMD_SOFTWARE_VERSION = 0x78;// 120d;
	/**
	 * This command is used to activate/deactivate the 12V or 24V output
	 */
	public static final int CMD_VOLT_ANTENA = 0x79;// 121d;

	public static final int CMD_APP_VERSION = 0x8D;// 141

	public static final int CMD_IMPORT_CONFIG = 0x8C;

	public static final int CMD_IDENTIFY = 122;
	public static final int CMD_READ_NAME = 123;
	public static final int CMD_SET_NAME = 124;

	public static final int CMD_SWITCH_LTE = 133;
	public static final int CMD_CONFIG_VUHF = 130;

	public static final int CMD_TUTORIAL = 137;
	public static final int CMD_READ_BD_III = 136;
	public static final int CMD_READ_LTE = 134;
	public static final int CMD_READ_VUHF = 135;

	public static final int CMD_READ_BIII = 145;
	public static final int CMD_READ_BI = 144;
	public static final int CMD_READ_VOLTAGE_12 = 138;
	public static final int CMD_READ_VOLTAGE_24 = 139;

	public static final int MANUAL_COMMAND = 1;

	public static final int INPUT_CHANNELS = 2;
	public static final int READ_CONFIG = 3;
	public static final int DO_NOTHING = 4;

	public static final int SEND_END = 10;



	/************************
	 * ENCAPSULATION METHODS ****************************************************************************************
	 ************************************/

	// Prefix definition
	private static final byte[] prefix = { 0x02 };

	// End definition
	private static final byte[] end = { 0x03 };

	/**
	 * private integer to save the mode of the uhf 1 attenuator.
	 */
	private static int attenuator1Mode;

	/**
	 * private integer to save the mode of the uhf 2 attenuator.
	 */
	private static int attenuator2Mode;

	/**
	 * private integer to save the mode of the uhf 3 attenuator.
	 */
	private static int attenuator3Mode;

	/**
	 * function to return an upper case hex string of at least two characters
	 * 
	 * @param number
	 *            number to convert.
	 */
	public static String convertToTwoHex(int number) {

		// The result is exactly two characters only for 0..255. 10 gives "0A", 300 gives "12C",
		// and -1 gives "FFFFFFFF". The fixed size fields in the builders below assume two.
		StringBuilder hex = new StringBuilder();
		hex.append(Integer.toHexString(number));

		while (hex.length() < 2) {
			hex.insert(0, '0');
		}

		return hex.toString().toUpperCase();
	}

	/**
	 * function to return an upper case hex string padded with zeros to the given size
	 * 
	 * @param number
	 *            number to convert.
	 */
	public static String convertToHex(int number, int sizeofhex) {

		// This pads but never truncates: convertToHex(8, 4) gives "0008".
		StringBuilder hex = new StringBuilder();
		hex.append(Integer.toHexString(number));

		while (hex.length() < sizeofhex) {
			hex.insert(0, '0');
		}

		return hex.toString().toUpperCase();
	}

	/**
	 * Function to convert a string array into encapsulated
	 * 
	 * @param payload
	 *            Actual bytes
	 * @param size
	 *            string with hex size
	 * @return encapsulated array
	 */
	public static byte[] encapsulate(byte[] payload, String size) {
		// Convert string to bytes
		byte[] len = convert(size);

		// Prepare and copy new array
		byte[] c = new byte[prefix.length + len.length + payload.length
				+ end.length];
		// The frame is 0x02, the size field as ASCII, the payload, then 0x03. Callers pass the
		// size as four hex digits counting the payload's ASCII characters. For example, "030705"
		// is 6 characters, so the size is "0006".
		System.arraycopy(prefix, 0, c, 0, prefix.length);
		System.arraycopy(len, 0, c, prefix.length, len.length);
		System.arraycopy(payload, 0, c, prefix.length + len.length,
				payload.length);
		System.arraycopy(end, 0, c, prefix.length + len.length + payload.length,
				end.length);

		// Return result
		return c;
	}

	/**
	 * Function to get actual payload from encapsulated data
	 * 
	 * @param packet
	 *            encapsulated data
	 * @return actual payload
	 */
	public static byte[] desencapsulate(byte[] packet) {
		// Prepare result bytes
		byte[] output = null;

		// Check correct length
		if (packet != null && packet[0] == 0x02) {
			// Convert size bytes
			byte[] len = new byte[4];
			// The size is taken as exactly four ASCII hex characters after the 0x02 byte, matching
			// what encapsulate writes. The data starts at index 5.
			System.arraycopy(packet, 1, len, 0, len.length);
			Log.v("MPB", "Size (byte format): " + len.toString());

			// Convert size bytes to hex value
			String size = reconvert(len);
			Log.v("MPB", "Size (string format): " + size);
			try {
				// Convert hex size to decimal
				int length = (int) Long.parseLong(size, 16);
				Log.v("MPB", "Size: " + length);

				// Extract data
				output = new byte[length];
				// A frame shorter than 5 + size bytes, or a size that is not hex, is caught below
				// and gives null. A null frame, or a first byte other than 0x02, also gives null.
				// The trailing 0x03 is not checked.
				System.arraycopy(packet, prefix.length + len.length, output, 0,
						length);
			} catch (Exception e) {
				Log.v("MPB", "Error converting bytes to size");
				e.printStackTrace();
			}
		}

		// return result
		return output;
	}

	/**
	 * Function to convert string to byte array
	 * 
	 * @param s
	 *            string
	 * @return bytes
	 */
	public static byte[] convert(String s) {
		return EncodingUtils.getAsciiBytes(s);
	}

	/**
	 * Function to convert byte array to string
	 * 
	 * @param b
	 *            bytes
	 * @return string
	 */
	public static String reconvert(byte[] b) {
		// Null maps to an empty string rather than throwing.
		return b == null ? "" : EncodingUtils.getAsciiString(b);
	}

	/**************
	 * commands
	 *******************************************************/

	/**
	 * To codify the commands needed to send the commands when we are programming
	 * the module inEXPERT mode.
	 * 
	 * @param clusters
	 *            cluster of the module.
	 * @param config
	 *            data of the application module mode.
	 * @param target
	 *            data of the target level of the programming.
	 * @return an array of commands to execute in order.
	 */
	public static ArrayList<AMCommand> prepareManualModeCommands(ArrayList<BeanCluster> clusters, int config, int target) {
		ArrayList<AMCommand> comands = new ArrayList<AMCommand>();

		// Config
		String uhfCMD = "0307" + convertToTwoHex(config);
		Log.v("MPB","Set config: "+uhfCMD);
		// "0307" plus two digits is 6 characters.
		comands.add(new AMCommand(CMD_SET_CONFIG, "Set Configuration", encapsulate(convert(uhfCMD), "0006")));

		// Clusters
    	//UHF
		for (int i = 0; i < clusters.size(); i++) {
	        if(clusters.get(i)!=null && !clusters.get(i).isNull()){
	            String startCH = convertToTwoHex(clusters.get(i).getStartValue());
	            String endCH = convertToTwoHex(clusters.get(i).getEndValue());
	            // The payload is "0306", the index as one decimal digit, start, end and a gain of
	            // "00". That is 5+1+2+2+2 = 12 characters, hence "000C". The one-digit index keeps
	            // this layout for indices 0..9 only.
	            String cmd = "03060" + i + startCH + endCH + "00";

	            Log.v("MPB","Set cluster " + i  + " " + cmd);

	            comands.add(new AMCommand(CMD_SET_CLUSTER, "Set Cluster " + i, encapsulate(convert(cmd), "000C")));
	        }
	        else{
	            // A null or empty cluster still gets its slot, with "FA" as start, end and gain.
	            // The length stays 12.
	            String cmd = "03060" + i + "FAFAFA";
	            
	            comands.add(new AMCommand(CMD_SET_CLUSTER, "Set Cluster " + i, encapsulate(convert(cmd), "000C")));
	        }
		}


		// Target level
		if (target > 0) {
			// With a target of 0 or below, only the configuration and clusters are queued. No
			// target, LTE, preamp or autolevel start is sent, and the attenuator modes are left as
			// they were.
			Log.v("MPB", "Target: " + target);
			String targetCMD = "030C" + convertToTwoHex(target);
			comands.add(new AMCommand(CMD_SET_TARGET_LEVEL, "Set Target level", encapsulate(convert(targetCMD), "0006")));
	
			// LTE config
			comands.add(prepareCommandToSwitchLTE(AMAplication.lteActive));
	
			// Get config
			comands.addAll(manageConfiguration());
	
			// + Start
			String startCMD = "0B" 
					+ convertToTwoHex(attenuator1Mode)
					+ convertToTwoHex(attenuator2Mode)
					+ convertToTwoHex(attenuator3Mode);
	
			// startCMD is built from the attenuator modes that manageConfiguration() has just set.
			// Building the string before that call would send the modes left by the previous run.
			// "0B" plus three two-digit modes is 8 characters.
			comands.add(new AMCommand(CMD_AUTOLEVEL, "Start autolevel", encapsulate(convert(startCMD), "0008")));
		}

		// Return
		return comands;
	}

	/**
	 * To codify the commands needed to send the commands when we are programming
	 * the module in AUTO mode.
	 *
	 * @param channels
	 *            channels to write in the table list.
	 * @param target
	 *            data of the target level of the programming.
	 * @param hasLevelDif
	 *            whether the level difference is activated.
	 * @return an array of commands to execute in order.
	 */
	public static ArrayList<AMCommand> prepareAutoModeCommands(ArrayList<BeanChannel> channels, int target, boolean hasLevelDif) {
		ArrayList<AMCommand> comands = new ArrayList<AMCommand>();

		// Config
		int canales = 0;
		String uhfCMD = "010A";

		// Antennas 1, 2 and 3 are written as "00", "02" and "04" before the channel. Channels on
		// any other antenna are neither written nor counted.
		for (BeanChannel channel : channels) {

			switch (channel.getAntenna()) {
				case EngelProParams.ANTENA_1:
					canales++;
					uhfCMD += "00" + convertToTwoHex(channel.getValue());
					break;
				case EngelProParams.ANTENA_2:
					canales++;
					uhfCMD += "02" + convertToTwoHex(channel.getValue());
					break;
				case EngelProParams.ANTENA_3:
					canales++;
					uhfCMD += "04" + convertToTwoHex(channel.getValue());
					break;
			}
    	}

		// "010A" is 4 characters and each channel adds 4, so three channels give 16, sent as
		// "0010". The field stays four characters only while the total is at most 255, which
		// allows up to 62 channels.
		canales = 4 + 4 * canales;
    	
    	byte[] bs = encapsulate(convert(uhfCMD), "00" + convertToTwoHex(canales));
    	comands.add(new AMCommand(CMD_WRITE_AC_CH_LIST, "Write table list", bs));

		// Set level dif
		int levelDif = hasLevelDif ? 1 : 0;

		// Set target cmd
	    String targetlvl = "030C" + CommandHelper3100.convertToTwoHex(target);
	    // Unlike the manual builder, this sends the target whatever its value. The queue order is:
	    // table list, target, LTE, preamp, start.
	    bs = encapsulate(convert(targetlvl), "0006");
	    comands.add(new AMCommand(CMD_SET_TARGET_LEVEL, "Set Target level", bs));

	    // LTE
	    comands.add(prepareCommandToSwitchLTE(AMAplication.lteActive));

	    // Config
		comands.addAll(manageConfiguration());

    	//Auto
        
        // + Start
        String startCMD = "11" + 
        		convertToTwoHex(attenuator1Mode) + 
        		convertToTwoHex(attenuator2Mode) + 
        		convertToTwoHex(attenuator3Mode) + 
        		convertToTwoHex(levelDif);
        
        // "11", three attenuator modes and the level-difference flag make 10 characters, hence
        // "000A". The modes come from the manageConfiguration() call above, so that call must stay
        // before this string.
        bs = encapsulate(convert(startCMD), "000A");
        comands.add(new AMCommand(CMD_AUTO, "Start Auto", bs));
    	
    	return comands;
    }

	/**
	 * Function to retrieve a cluster based on encapsulated array
	 * 
	 * @param id
	 *            cluster id
	 * @param array
	 *            encapsulated array
	 * @return cluster
	 */
	public static Cluster getCluster(int id, String array) {
		Log.v("MPB", "Array: " + array);
		// Characters 5-6 and 7-8 are read as decimal digits, so hex letters there throw
		// NumberFormatException. A string under 9 characters throws
		// ArrayIndexOutOfBoundsException. Neither exception is caught here.
		char[] cs = array.toCharArray();
		Log.v("MPB", "Array: " + cs.length);

		// Get values
		int start = Integer.parseInt("" + cs[5] + cs[6]);
		int end = Integer.parseInt("" + cs[7] + cs[8]);

		// Return result
		return new Cluster(id, start, end);
	}

	/**
	 * function to return a Byte array from the command
	 * 
	 * @param hex
	 *            command to convert in array.
	 */
	private static byte[] hexToBytes(String hex) {

		StringBuilder output = new StringBuilder();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < hex.length(); i += 2) {
			String str = hex.substring(i, i + 2);
			output.append((char) Integer.parseInt(str, 16));
			out.write(Byte.parseByte(str, 16));
		}
		System.out.println(output);
		return out.toByteArray();
	}

	/**
	 * function to return a command based on the command asked.
	 * 
	 * @param cmd
	 *            code of the command.
	 * @param info
	 *            data of the command asked.
	 */
	public static String getCommand(int cmd, String info) {
		// The info text is returned unchanged whatever the code.
		return info;

	}

	/**
	 * Reads output and gain of each cluster from the payload.
	 *
	 * @param payload
	 * @param clusters
	 * @return the updated clusters, or null on error
	 */
	public static ArrayList<BeanCluster> getGainAndOutputFromPayload(byte[] payload, ArrayList<BeanCluster> clusters) {

		try {
			Log.v("MPB", "Output: " + payload);
			// There are six 4-character slots (i = 0, 4, ..., 20). Slot clusterNumber holds two
			// characters of output and two of gain for the cluster with that number; for example,
			// slot 2 is bytes 8..11. Clusters numbered outside 0..5 are left untouched.
			int clusterNumber = 0;

			// Loop through positions on payload
			for (int i = 0; i < 8 * 3; i += 4) {
				for (BeanCluster cluster : clusters) {
					if (cluster.getNumber() == clusterNumber) {
						// Output
						byte[] aux = Arrays.copyOfRange(payload, i, i + 2);
						Log.v("MPB", "Output: " + reconvert(aux));
						cluster.setOutput(convertHexToInt(reconvert(aux)));

						// Gain
						String gain = reconvert(Arrays.copyOfRange(payload, i + 2, i + 4));
						Log.v("MPB", "GOP" + clusterNumber + ": " + gain+ " out: " + cluster.getOutput());

						// Check if gain is FA
						if (checkFA(gain)) {
							// A gain of "FA", or an empty one, is stored as -1.
							cluster.setGain(-1);
						} else {
							cluster.setGain(convertHexToInt(gain));
						}
					}
				}

				// Increase counter for next position
				clusterNumber++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, but clusters matched before the failure have already been
			// changed in place. A payload under 24 bytes fails this way once a matched slot lies
			// past its end, because copyOfRange pads with zero bytes that do not parse.
			clusters = null;
		}

		// return data
		return clusters;
	}

	/**
	 * Reads the configuration state from the payload.
	 * 
	 * @param payload
	 * @return the configuration state, CLUSTER_CONFIG_UNKNOWN if it cannot be read
	 */
	public static int getConfigFromPayload(byte[] payload) {

		int state = EngelProParams.CLUSTER_CONFIG_UNKNOWN;// by default
		try {
			// This value is used only for the log line.
			String reply = new String(Arrays.copyOfRange(payload, 0, 2));
			Log.v("MPB", "" + reply);

			byte[] b = { payload[0], payload[1] };
			reply = CommandHelper3100.reconvert(b);
			// The two characters are parsed as decimal, not hex. A null, short or non-numeric
			// payload keeps the default.
			state = Integer.parseInt(reply);

		} catch (Exception e) {
		}

		return state;

	}

	/**
	 * Reads the level from the payload.
	 * 
	 * @param payload
	 * @return the level, 0 if it cannot be read
	 */
	public static int getLevelFromPayload(byte[] payload) {

		int level = 0;// by default
		try {
			byte[] b = { payload[0], payload[1] };
			String reply = CommandHelper3100.reconvert(b);
			// Any failure, including a null or one-byte payload, keeps the default 0.
			level = convertHexToInt(reply);

		} catch (Exception e) {
		}
		return level;

	}

	/**
	 * Reads the serial number from the payload.
	 * 
	 * @param payload
	 * @return the serial number
	 */
	public static String getSerialFromPayload(byte[] payload) {

		String serial = "UNKOWN";
		try {

			if (payload.length < 20) {
				serial = "SERIAL NUMBER TOO SHORT";
			} else {

				// The 20 bytes are ten hex pairs, decoded to ten characters. Bytes past 20 are
				// ignored, and a null payload keeps "UNKOWN".
				String hex = new String(Arrays.copyOfRange(payload, 0, 20));

				serial = convertHexToString(hex);
			}

		} catch (Exception e) {
		}
		return serial;

	}

	/**
	 * Reads the three autocluster error values from the payload.
	 * 
	 * @param payload
	 * @return the errors, or null if they cannot be read
	 */
	public static int[] getAutoclusterErrors(byte[] payload) {

		if (payload != null) {

			int[] answer = new int[3];

			try {
				// These are three two-character fields at offsets 0, 2 and 4. A payload under 6
				// bytes, or a bad pair, gives null rather than a partial array.
				answer[0] = convertHexToInt(new String(Arrays.copyOfRange(payload, 0,
						2)));
				answer[1] = convertHexToInt(new String(Arrays.copyOfRange(payload, 2,
						4)));
				answer[2] = convertHexToInt(new String(Arrays.copyOfRange(payload, 4,
						6)));

			} catch (Exception e) {

				answer = null;
			}

			return answer;
		} else {
			return null;
		}
	}

	/**
	 * Converts a string of hex pairs into the characters they encode.
	 * 
	 * @param hex
	 * @return the decoded string
	 */
	public static String convertHexToString(String hex) {

		// Odd-length input throws StringIndexOutOfBoundsException on the last pair. The payload
		// readers catch it and keep their default text.
		StringBuilder sb = new StringBuilder();

		// 49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for (int i = 0; i < hex.length(); i += 2) {
			// grab the hex in pairs
			String output = hex.substring(i, i + 2);
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);
		}

		System.out.println(sb.toString());

		return sb.toString();
	}

	/**
	 * Converts each hex pair to decimal and parses the concatenated decimals.
	 * 
	 * @param hex
	 * @return the resulting integer
	 */
	public static int convertHexToInt(String hex) {
		// Each pair is read as hex, but its decimal value is appended as text, so the result is
		// not the hex number. "0A" gives 10, "0102" gives "1"+"2" = 12, and "1E0A" gives "30"+"10"
		// = 3010. A trailing odd character is ignored.
		StringBuilder sb = new StringBuilder();
		StringBuilder temp = new StringBuilder();

		// 49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for (int i = 0; i < hex.length() - 1; i += 2) {

			// grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);

			temp.append(decimal);
		}
		System.out.println("Decimal : " + temp.toString());
		// An empty or one-character input leaves temp empty, and parseInt throws
		// NumberFormatException. The payload readers catch it and fall back to their defaults.
		return Integer.parseInt(temp.toString());
	}

	/**
	 * Checks whether a value is empty or the "FA" marker.
	 * 
	 * @param value
	 * @return true if empty or FA
	 */
	private static boolean checkFA(String value) {

		// Null and empty count as the "FA" marker.
		if (value == null || value.equals(""))
			return true;

		return value.equalsIgnoreCase("FA");

	}

	/**
	 * Prepares the command to set the gain of an element.
	 * 
	 * @return the set gain command
	 */
	public static AMCommand prepareAttenuation(int number, int gain) {
        // The payload is "0302", the element number and the gain, 8 characters in all. The import
        // builder uses number 18 for the global gain and 17, 16, 15 for antennas 1 to 3.
        String gainCMD = "0302" + CommandHelper3100.convertToTwoHex(number);
	    gainCMD += CommandHelper3100.convertToTwoHex(gain);
		return new AMCommand(CMD_SET_GAIN, "Set gain", encapsulate(convert(gainCMD), "0008"));
	}

    public static AMCommand prepareAttenuation(int number, int gain, boolean getInfo) {
        String gainCMD = "0302" + CommandHelper3100.convertToTwoHex(number);
        gainCMD += CommandHelper3100.convertToTwoHex(gain);
        AMCommand c = new AMCommand(CMD_SET_GAIN, "Set gain", encapsulate(convert(gainCMD), "0008"));
        // This is the same command as the overload above, with the info flag set for the caller.
        c.setGetInfo(getInfo);
        return c;
    }

	/**
	 * Prepares the command to change the bluetooth device name.
	 * 
	 * @param newName
	 * @return the set name command
	 */
	public static AMCommand setBTDeviceName(String newName, Context c) {

		// convert to hex
		String hexName = "";
		// Each character becomes its code in hex, so "AB" gives "4142". Codes above 0xFF give more
		// than two digits.
		for (int i = 0; i < newName.length(); i++)
			hexName += CommandHelper3100.convertToTwoHex(newName.charAt(i));

		// The size counts the "030F" prefix plus the hex name. For "AB" that is 4 + 4 = 8, sent as
		// "0008".
		return new AMCommand(CommandHelper3100.CMD_SET_NAME, c
				.getString(R.string.txt_change_bluetooth_device_name), CommandHelper3100.encapsulate(CommandHelper3100
				.convert("030F" + hexName), CommandHelper3100
				.convertToHex(hexName.length() + 4, 4)));
	}

	/**
	 * function to return an array of commands needed when we want to check the
	 * arriba3100 data of a config.
	 * 
	 * @param c
	 *            Context of activity requesting settings commands
	 * @return an array of commands to execute.
	 */
	public static ArrayList<AMCommand> getSettingsCommands(Context c) {

		ArrayList<AMCommand> comands = new ArrayList<AMCommand>();

		// Reset to default values is queued first, ahead of the reads.
		comands.add(new AMCommand(CMD_RESET, c
				.getString(R.string.txt_set_default_values), encapsulate(
				convert("04"), "0002")));

		comands.add(new AMCommand(CMD_READ_SERIAL, c
				.getString(R.string.txt_read_serial_number), encapsulate(
				convert("0205"), "0004")));

		comands.add(new AMCommand(CMD_SOFTWARE_VERSION, c
				.getString(R.string.txt_read_sw_version), encapsulate(
				convert("0208"), "0004")));

		comands.add(new AMCommand(CMD_IDENTIFY, c
				.getString(R.string.txt_device_type), encapsulate(
				convert("0F"), "0002")));

		comands.add(new AMCommand(CMD_READ_NAME, c
				.getString(R.string.txt_bt_device_name), encapsulate(
				convert("020F"), "0004")));

		comands.add(new AMCommand(CMD_SET_ANTHENA_12_24, c.getString(R.string.txt_set_antena12_24),
				encapsulate(convert("0304"), "0004")));

		return comands;
	}

	/**
	 * to return the command needed to read the information of the apparatus.
	 * 
	 * @return comand to execute
	 */
	public static AMCommand getIdentifyCommand(Context c) {
		return new AMCommand(CMD_IDENTIFY, c.getString(R.string.txt_device_type),
				encapsulate(convert("0F"), "0002"));
	}

	/**
	 * to read the bluetooth device name from the payload.
	 * 
	 * @return String that represents the name of bluetooth device
	 */
	public static String getBTNameFromPayload(byte[] payload) {

		String btName = "UNKOWN";
		try {

			// The whole payload is decoded as hex pairs. A null or odd-length payload keeps
			// "UNKOWN".
			String name = new String(payload);

			btName = convertHexToString(name);

		} catch (Exception e) {
		}
		return btName;
	}

	/**
	 * Reads a switch state from the payload.
	 * 
	 * @param payload
	 * @return the state, -1 if it cannot be read
	 */
	public static int getSWITCHStateFromPayload(byte[] payload) {

		int state = -1;// by default
		if (payload != null) {
			try {
				// Only the first two characters count. Null or unparsable input keeps -1.
				state = convertHexToInt(new String(Arrays.copyOfRange(payload, 0, 2)));

			} catch (Exception e) {
			}
		}

		return state;

	}

	/**
	 * Reads the software version from the payload.
	 * 
	 * @param payload
	 * @return the software version text
	 */
	public static String getSWFromPayload(byte[] payload) {

		String software = "UNKOWN";
		try {

			// At least 18 bytes are required, but only the first 8 are decoded, into four
			// characters. A short payload returns the same text as the serial reader.
			if (payload.length < 18) {
				software = "SERIAL NUMBER TOO SHORT";
			} else {

				String hex = new String(Arrays.copyOfRange(payload, 0, 8));

				software = "Software: " + convertHexToString(hex);
			}

		} catch (Exception e) {
		}
		return software;

	}

	/**
	 * Prepares the command to switch the 12V (0) or 24V output.
	 * 
	 * @param selection
	 * @param activate
	 * @return the voltage command
	 */
	public static AMCommand getVoltageCmd(int selection, boolean activate) {
		// selection == 0 selects "09" for 12V, and any other value selects "0A". This never returns
		// null, unlike prepareReadVoltageCMD.
		String voltCmd = "0304" + (selection == 0 ? "09" : "0A") + (activate ? "01" : "00");
		return new AMCommand(CMD_VOLT_ANTENA,
				"SET voltage", encapsulate(convert(voltCmd), "0008"));
	}

	/**
	 * Prepares the command to read the 12V (0) or 24V (1) output.
	 * 
	 * @param selection
	 * @return the read command, or null for other values
	 */
	public static AMCommand prepareReadVoltageCMD(int selection) {

		AMCommand command = null;
		// Callers must handle null for any selection other than 0 or 1.
		if (selection == 0) {
			// get 12 voltage command
			command = new AMCommand(CMD_READ_VOLTAGE_12,
					"Read Volt 12", encapsulate(convert("020409"), "0006"));

		} else if (selection == 1) {
			// get 24 voltage command
			command = new AMCommand(CMD_READ_VOLTAGE_24,
					"Read Volt 24", encapsulate(convert("02040A"), "0006"));

		}

		return command;
	}

	/**
	 * Reads the voltage value from the payload.
	 * 
	 * @param payload
	 * @return the voltage, 0 if it cannot be read
	 */
	public static int getVoltageFromPayload(byte[] payload) {

		int volt = 0;// by default
		if (payload != null) {
			try {
				// The whole payload goes through convertHexToInt. Null or unparsable input keeps
				// 0, and the VUHF and BDIII readers below behave the same way.
				volt = convertHexToInt(new String(payload));

			} catch (Exception e) {
			}
		}

		return volt;

	}

	/**
	 * Reads the VUHF value from the payload.
	 * 
	 * @param payload
	 * @return the value, 0 if it cannot be read
	 */
	public static int getVUHFFromPayload(byte[] payload) {

		int value = 0;// by default
		if (payload != null) {
			try {
				value = convertHexToInt(new String(payload));

			} catch (Exception e) {
			}
		}

		return value;

	}

	/**
	 * Reads the BDIII value from the payload.
	 * 
	 * @param payload
	 * @return the value, 0 if it cannot be read
	 */
	public static int getBDIIIFromPayload(byte[] payload) {

		int value = 0;// by default
		if (payload != null) {
			try {
				value = convertHexToInt(new String(payload));
			} catch (Exception e) {
			}
		}

		return value;
	}

	public static ArrayList<AMCommand> manageConfiguration() {
		// This builds the preamp commands and also sets the static attenuator modes that the start
		// commands read. Those fields are shared by every caller. A preamp set to AUTO gives mode 1
		// and no command. Any other value gives mode 0 and one command.
		ConfigInfo config = ConfigInfo.getInstance();
		ArrayList<AMCommand> result = new ArrayList<>();

		Log.d("RBM", "UHF1 on commandhelper => " + ConfigInfo.getInstance().getUHF1Preamp() );
		if (config.getUHF1Preamp() != ConfigInfo.AUTO) {
			CommandHelper3100.attenuator1Mode = 0;
			String cmdPreamp = "030211" + CommandHelper3100.convertToTwoHex(config.getUHF1Preamp());

			// "030211" plus two digits is 8 characters, hence "0008". UHF2 uses "10" and UHF3 uses
			// "0F" in the same position.
			result.add(new AMCommand(CMD_CONFIG_VUHF,
					"set UHF1 preamp config", CommandHelper3100.encapsulate(CommandHelper3100.convert(cmdPreamp), "0008")));
		} else {
			attenuator1Mode = 1;
		}

		if (config.getUHF2Preamp() != ConfigInfo.AUTO) {
			CommandHelper3100.attenuator2Mode = 0;

			String cmdPreamp = "030210" + CommandHelper3100.convertToTwoHex(config.getUHF2Preamp());

			result.add(new AMCommand(CMD_CONFIG_VUHF,
					"set UHF2 preamp config", CommandHelper3100.encapsulate(CommandHelper3100.convert(cmdPreamp), "0008")));
		} else {
			attenuator2Mode = 1;
		}

		if (config.getUHF3Preamp() != ConfigInfo.AUTO) {
			CommandHelper3100.attenuator3Mode = 0;

			String cmdPreamp = "03020F" + CommandHelper3100.convertToTwoHex(config.getUHF3Preamp());

			result.add(new AMCommand(CMD_CONFIG_VUHF,
					"set UHF3 preamp config", CommandHelper3100.encapsulate(CommandHelper3100.convert(cmdPreamp), "0008")));
		}else{
			attenuator3Mode = 1;
		}

		return result;
	}

	/*******************************************TILT AND FI GAIN ******************************************************************************/

	/**
	 * Prepares the command to switch LTE on or off.
	 * 
	 * @param isActive
	 * @return the LTE command
	 */
	public static AMCommand prepareCommandToSwitchLTE(boolean isActive) {
		String cmd = "03040E" + ((isActive) ? "01" : "00");

		return new AMCommand(CommandHelper3100.CMD_SWITCH_LTE, "set LTE", CommandHelper3100.encapsulate(CommandHelper3100
				.convert(cmd), "0008"));

	}

	/**
	 * Prepares the command to read the LTE state.
	 * 
	 * @return the read LTE command
	 */
	public static AMCommand prepareCommandToReadLte() {

		return new AMCommand(CommandHelper3100.CMD_READ_LTE,
				"read LTE", CommandHelper3100.encapsulate(CommandHelper3100
						.convert("02040E"), "0006"));

	}

	/**
	 * Prepares the command to set the BDI/III FM configuration.
	 * 
	 * @return the command
	 */
	public static AMCommand prepareCommandBDIIIFM(int value) {

		String cmd = "030215" + convertToTwoHex(value);
		return new AMCommand(CommandHelper3100.CMD_CONFIG_BDI_III_FM,
				"set BDI/III FM config", CommandHelper3100.encapsulate(
						CommandHelper3100.convert(cmd), "0008"));
	}


    /**
     * Prepares the command to set BIII/DAB.
     *
     * @param value
     * @return the command
     */
    public static AMCommand prepareCommandBDIII(int value) {

        String cmd = "03020D" + convertToTwoHex(value);
        return new AMCommand(CommandHelper3100.CMD_CONFIG_BIII,
                "set BIII/DAB", CommandHelper3100.encapsulate(
                CommandHelper3100.convert(cmd), "0008"));
    }



    /**
     * Prepares the command to set BDI.
     *
     * @param value
     * @return the command
     */
    public static AMCommand prepareCommandBDI(int value) {

        String cmd = "03020C" + convertToTwoHex(value);
        return new AMCommand(CommandHelper3100.CMD_CONFIG_BI,
                "set BDI", CommandHelper3100.encapsulate(
                CommandHelper3100.convert(cmd), "0008"));
    }
    /**
     * Prepares the command to set the VUHF configuration.
     * 
     * @param value
     * @return the command
     */
    public static AMCommand prepareCommandVUHF(int value) {

        String cmd = "03020E" + convertToTwoHex(value);
        return new AMCommand(CommandHelper3100.CMD_CONFIG_VUHF,
                "set VUHF config", CommandHelper3100.encapsulate(
                CommandHelper3100.convert(cmd), "0008"));
    }

    /**
     * Prepares the command to read BIII/DAB.
     * 
     * @return the command
     */
    public static AMCommand prepareCommandToReadBDIII() {
        return new AMCommand(CommandHelper3100.CMD_READ_BIII,
                "read BIII/DAB", CommandHelper3100.encapsulate(
                CommandHelper3100.convert("02020D"), "0006"));
    }

    /**
     * Prepares the command to read BI/FM.
     * 
     * @return the command
     */
    public static AMCommand prepareCommandToReadBI() {
        return new AMCommand(CommandHelper3100.CMD_READ_BI,
                "read BI/FM", CommandHelper3100.encapsulate(
                CommandHelper3100.convert("02020C"), "0006"));
    }

	/**
	 * Prepares the command to switch the LNB on or off.
	 * 
	 * @param isActivate
	 * @return the command
	 */
	public static AMCommand prepareCommandToSwitchLNB(boolean isActivate) {

		String cmd = "030403" + ((isActivate) ? "01" : "00");

		return new AMCommand(CMD_SWITCH_LNB,
				" switch " + (isActivate ? "ON" : "OFF") + " LNB", encapsulate(
						convert(cmd), "0008"));
	}

	/**
	 * Prepares the command to switch the LNB 22Khz tone.
	 * 
	 * @param isActivate
	 * @return the command
	 */
	public static AMCommand prepareCommandToSwitchLNB22Khz(boolean isActivate) {

		String cmd = "030401" + ((isActivate) ? "01" : "00");
		return new AMCommand(CMD_SWITCH_LNB_22khz,
				" switch " + (isActivate ? "22khz" : "0Khz") + " LNB ",
				encapsulate(convert(cmd), "0008"));
	}

	/**
	 * Prepares the command to switch the LNB between 13v and 18v.
	 * 
	 * @param isActivate
	 * @return the command
	 */
	public static AMCommand prepareCommandToSwitch13_18(boolean isActivate) {

		String cmd = "030402" + ((isActivate) ? "01" : "00");

		return new AMCommand(CMD_SWITCH_LNB_13_18,
				" switch " + (isActivate ? "18v" : "13v") + " LNB", encapsulate(
						convert(cmd), "0008"));
	}

	/**
	 * Prepares the command to read the LNB on/off state.
	 * 
	 * @return the command
	 */
	public static AMCommand prepareCommandToReadLNB() {
		return new AMCommand(CMD_READ_LNB, "read LNB ON OFF",
				encapsulate(convert("020403"), "0006"));
	}

	/**
	 * Prepares the command to read the LNB 22Khz state.
	 * 
	 * @return the command
	 */
	public static AMCommand prepareCommandToReadLNB22Khz() {
		return new AMCommand(CMD_READ_LNB_22Khz, "read LNB 22Khz",
				encapsulate(convert("020401"), "0006"));
	}

	/**
	 * Prepares the command to read the LNB 13/18v state.
	 *
	 * @return the command
	 */
	public static AMCommand prepareCommandToReadLNB13_18() {
		return new AMCommand(CMD_READ_LNB_13_18, "read LNB 13/18v",
				encapsulate(convert("020402"), "0006"));
	}


	/**
	 * Prepares the command to set the FI attenuation.
	 * @param value
	 * @return the command
	 */
	public static AMCommand prepareCommandFIGainAttenuation(int value) {
		String cmd = "03020B" + convertToTwoHex(value);
		return new AMCommand(CMD_FI_ATTENUATION,
				"set FI ATTENUATION", CommandHelper3100.encapsulate(
				CommandHelper3100.convert(cmd), "0008"));
	}

	/**
	 * Prepares the command to set the tilt.
	 * @param value
	 * @return the command
	 */
	public static AMCommand prepareCommandTilt(int value) {
		String cmd = "03020A" + convertToTwoHex(value);
		return new AMCommand(CMD_SET_TILT, "set TILT",
				CommandHelper3100.encapsulate(CommandHelper3100.convert(cmd),
						"0008"));
	}

	/**
	 * Prepares the command to read the FI attenuation.
	 * @return the command
	 */
	public static AMCommand prepareCommandToReadFIAttenuation() {
		return new AMCommand(CMD_READ_FI_ATTENUATION,
				"read FI Attenuation", encapsulate(convert("02020B"), "0006"));
	}

	/**
	 * Prepares the command to read the tilt.
	 * @return the command
	 */
	public static AMCommand prepareCommandToReadTilt() {
		return new AMCommand(CMD_READ_TILT, "read Tilt",
				encapsulate(convert("02020A"), "0006"));
	}


	/**
	 *
	 * * To codify the commands needed to send the import settings to the module.
	 *
	 * @param object
	 *            data of the import object.
	 * @return an array of commands to execute in order.
	 */
	public static ArrayList<AMCommand> prepareCommandsToImportConfiguration(ExportObject object) {

		ArrayList<AMCommand> comands = new ArrayList<AMCommand>();
		ArrayList<BeanChannel> channels = new ArrayList<>();
		ArrayList<BeanCluster> clusters = object.getClusterList();
		Log.d("RBM", " OBject configuration ===> " + object.toString());

		Log.d("RBM", " TYP3 ==> " + object.getType() );
		// TYPE_AUTO writes the channel table and TYPE_MANUAL the cluster configuration. Any other
		// type sends neither and goes straight to the clusters.
		if (object.getType() == ExportObject.TYPE_AUTO){
			int canales = 0;
			String uhfCMD = "010A";
			channels = object.getChannelList();
			for (BeanChannel channel : channels) {
                switch (channel.getAntenna()) {
                    case EngelProParams.ANTENA_1:
                        canales++;
                        uhfCMD += "00" + convertToTwoHex(channel.getValue());
                        break;
                    case EngelProParams.ANTENA_2:
                        canales++;
                        uhfCMD += "02" + convertToTwoHex(channel.getValue());
                        break;
                    case EngelProParams.ANTENA_3:
                        canales++;
                        uhfCMD += "04" + convertToTwoHex(channel.getValue());
                        break;
                }
            }

			// This uses the same length rule as prepareAutoModeCommands: 4 plus 4 per counted
			// channel.
			canales = 4 + 4 * canales;
			byte[] bs = encapsulate(convert(uhfCMD), "00" + convertToTwoHex(canales));
			comands.add(new AMCommand(CMD_WRITE_AC_CH_LIST, "Write table list", bs));
		}
		else if(object.getType() == ExportObject.TYPE_MANUAL){
			String uhfCMD = "0307" + convertToTwoHex(object.getClusterConfigState());
			Log.v("MPB","Set config: "+uhfCMD);
			byte[] bs = encapsulate(convert(uhfCMD), "0006");
			comands.add(new AMCommand(CMD_SET_CONFIG, "Set Configuration", bs));
		}
		// Clusters
		//UHF
		// Slot i gets the cluster numbered i: the list comes sorted by start channel.
		for (int i = 0; i < clusters.size(); i++) {
			BeanCluster current = object.getClusterById(i);
			if(current!=null && !current.isNull()){
				String startCH = convertToTwoHex(current.getStartValue());
				String endCH = convertToTwoHex(current.getEndValue());
				String gain = convertToTwoHex(current.getGain());
				// Unlike the manual builder, this sends the stored gain. It must be 0..255 for the
				// payload to stay at 12 characters.
				String cmd = "03060" + i + startCH + endCH + gain;

				Log.v("MPB","Set cluster " + i  + " " + cmd);

				comands.add(new AMCommand(CMD_SET_CLUSTER, "Set Cluster " + i, encapsulate(convert(cmd), "000C")));
			}
			else{
				String cmd = "03060" + i + "FAFAFA";

				comands.add(new AMCommand(CMD_SET_CLUSTER, "Set Cluster " + i, encapsulate(convert(cmd), "000C")));
			}
		}

		// The remaining settings follow in a fixed order, with LTE last.
		comands.add(prepareAttenuation(18, object.getGlobalGain()));
		comands.add(prepareCommandBDI(object.getBdI()));
		comands.add(prepareCommandBDIII(object.getBdiii()));
		comands.add(prepareCommandTilt(object.getTilt()));
		comands.add(prepareCommandFIGainAttenuation(object.getFIGain()));
		comands.add(prepareCommandVUHF(object.getVuhf()));
		comands.add(prepareAttenuation(17, object.getAntena1()));
		comands.add(prepareAttenuation(16, object.getAntena2()));
		comands.add(prepareAttenuation(15, object.getAntena3()));
		comands.add(prepareCommandToSwitchLTE(object.isLteActive()));

		// The imported channel list is stored in application-wide state whatever the type, and the
		// flag marks the session as coming from an import.
		AMAplication.mAutoListChannels = object.getChannelList();
		AMAplication.isFromImportConfig = true;

		return comands;
	}


}
