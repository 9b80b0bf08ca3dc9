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
 * Builds the commands sent to the device and parses its replies
 */
public class CommandHelper {

	public static final int DO_NOTHING = 4;

	public static final int READ_CONFIG = 3;

	public static final int INPUT_CHANNELS = 2;

	public static final int MANUAL_COMMAND = 1;

	public static final int SEND_END = 10;

	/**
	 * Every frame starts with 0x02 and ends with 0x03. The length field between them is ASCII
	 * text, not binary.
	 */
	private static final byte[] prefix = new byte[] { 0x02 };
	private static final byte[] end = new byte[] { 0x03 };

	/**
	 * These are set by manageConfiguration and read when the autolevel and auto commands are
	 * built, so manageConfiguration must run first.
	 */
	private static int attenuator1Mode = 0;
	private static int attenuator2Mode = 0;

	public static final int CMD_RESET = 100;

	public static final int CMD_READ_CONFIG = 104;
	public static final int CMD_SET_CONFIG = 103;

	public static final int CMD_SET_CLUSTER = 200;

	public static final int CMD_READ_CLUSTER = 102;

	public static final int CMD_IDENTIFY = 122;
	public static final int CMD_SET_PASSWORD = 108;

	public static final int CMD_AUTOLEVEL = 114;

	public static final int CMD_WRITE_AC_CH_LIST = 111;

	public static final int CMD_READ_AC_CH_LIST = 112;
	public static final int CMD_READ_GAIN = 106;
	public static final int CMD_SET_GAIN = 105;
	public static final int CMD_AUTOCLUSTER = 110;

	public static final int CMD_SET_SWITCH = 107;
	public static final int CMD_ERROR = 0;
	public static final int CMD_AUTO = 127;

	public static final int CMD_READ_AUTOCLUSTER_ERROR = 128;
	public static final int CMD_CONFIG_BDI_III_FM = 129;
	public static final int CMD_CONFIG_VUHF = 130;
	public static final int CMD_SWITCH_LTE = 133;
	public static final int CMD_READ_LTE = 134;
	public static final int CMD_READ_VUHF = 135;
	public static final int CMD_READ_BD_III = 136;
	public static final int CMD_TUTORIAL = 137;
	public static final int CMD_READ_AC_ERROR = 113;

	public static final int CMD_READ_VOLTAGE_12 = 138;
	public static final int CMD_READ_VOLTAGE_24 = 139;

	public static final int CMD_READ_ANTENA_1 = 117;
	public static final int CMD_READ_ANTENA_2 = 118;

	public static final int CMD_READ_NAME = 123;
	public static final int CMD_SET_NAME = 124;

	public static final int CMD_READ_SERIAL = 119;

	public static final int CMD_SOFTWARE_VERSION = 120;
	public static final int CMD_VOLT_ANTENA = 121;

	public static final int CMD_SET_ANTHENA_12_24 = 126;
	public static final int CMD_READ_TARGET_LEVEL = 116;

	public static final int CMD_READ_AUTOLEVEL_RESULT = 125;

	public static final int CMD_SET_TARGET_LEVEL = 115;

	public static final int CMD_IMPORT_CONFIG = 140;

	public static final int CMD_APP_VERSION = 141;

	/**
	 * Convert an integer to 2 digits hexadecimal data;
	 * 
	 * @param n
	 *            value to convert
	 * @return hexadecimal 2 digits string
	 */
	public static String convertToTwoHex(int n) {
		StringBuilder sb = new StringBuilder();
		// 10 gives "0A". Values above 255 give three or more digits and negative values give
		// eight, which breaks the fixed payload sizes the callers pass.
		sb.append(Integer.toHexString(n));

		while (sb.length() < 2) {
			sb.insert(0, '0'); // pad with leading zero if needed
		}

		return sb.toString().toUpperCase();
	}

	/**
	 * Converts in to hex string
	 * 
	 * @param n
	 *            the input data
	 * @param sizeofhex
	 *            the hexadecimal pad size
	 * @return the hexadecimal data
	 */
	public static String convertToHex(int n, int sizeofhex) {
		StringBuilder sb = new StringBuilder();
		// convertToHex(12, 4) gives "000C". A value wider than sizeofhex is not cut down.
		sb.append(Integer.toHexString(n));

		while (sb.length() < sizeofhex) {
			sb.insert(0, '0'); // pad with leading zero if needed
		}

		return sb.toString().toUpperCase();

	}

	/**
	 * Encapsulates a command example
	 * 
	 * @param payload
	 *            of the command
	 * @param size
	 *            of the payload
	 * @return a byte array with the command
	 */
	public static byte[] encapsulate(byte[] payload, String size) {
		// size must be four ASCII characters holding the payload length in hex, because
		// desencapsulate reads exactly four bytes after the prefix. Payload "030705" with size
		// "0006" gives a 12-byte frame.
		byte[] len = convert(size);

		byte[] c = new byte[prefix.length + len.length + payload.length + end.length];
		System.arraycopy(prefix, 0, c, 0, prefix.length);
		System.arraycopy(len, 0, c, prefix.length, len.length);
		System.arraycopy(payload, 0, c, prefix.length + len.length,
				payload.length);
		System.arraycopy(end, 0, c, prefix.length + len.length + payload.length,
				end.length);
		return c;
	}

	/**
	 * decapsulates a command example
	 * 
	 * @return byte array with the payload command
	 */
	public static byte[] desencapsulate(byte[] packet) {
		byte[] output = null;
		// The packet must start with the 0x02 prefix and hold at least the four length bytes. The
		// trailing 0x03 is not checked.
		if (packet == null || packet[0] != prefix[0]) {
			return null;
		}

		byte[] len = new byte[4];
		System.arraycopy(packet, 1, len, 0, 4);
		Log.v("MPB", "Size (byte format): " + len.toString());
		String size = reconvert(len);
		Log.v("MPB", "Size (string format): " + size);

		try {

			// The length is hex, so "000C" means 12 payload bytes copied from offset 5. A bad
			// length, or a packet shorter than 5 plus the length, returns null.
			int s = (int) Long.parseLong(size, 16);
			Log.v("MPB", "Size: " + s);
			output = new byte[s];
			System.arraycopy(packet, 5, output, 0, s);

		} catch (Exception e) {
			Log.v("MPB", "Error converting bytes to size");
			e.printStackTrace();
			output = null;
		}

		return output;

	}

	/**
	 * converts string to an ASCII byte array
	 * 
	 * @param string
	 *            the string to convert
	 * @return the byte array
	 */

	public static byte[] convert(String string) {
		return EncodingUtils.getAsciiBytes(string);

	}

	/**
	 * reconverts an ASCII byte array to String, empty if the array is null
	 * 
	 * @param result
	 *            the byte array
	 * @return the string
	 */
	public static String reconvert(byte[] result) {
		if (result == null)
			return "";
		else
			return EncodingUtils.getAsciiString(result);

	}

	/**
	 * Gets an array of commands that will be sent to the device
	 * 
	 * @param clusters
	 *            list
	 * @param config
	 *            value
	 * @param target
	 *            target level, autolevel commands are only added if positive
	 * @return the list of commands
	 */
	public static ArrayList<AMCommand> prepareManualModeCommands(
			ArrayList<BeanCluster> clusters, int config, int target) {
		ArrayList<AMCommand> comands = new ArrayList<AMCommand>();

		// The payload is "0307" plus the config in two hex digits. That makes six characters,
		// matching the "0006" size.
		String uhfCMD = "03" + "07" + CommandHelper.convertToTwoHex(config);
		Log.v("MPB", "Set config: " + uhfCMD);
		AMCommand command = new AMCommand(CMD_SET_CONFIG, "Set Configuration",
				encapsulate(convert(uhfCMD), "0006"));

		comands.add(command);
		// One set-cluster command is built per list index, after the configuration. The index is
		// also the cluster number.
		for (int i = 0; i < clusters.size(); i++) {
			BeanCluster current = clusters.get(i);

			if (current != null && !current.isNull()) {
				String startCH = CommandHelper.convertToTwoHex(clusters.get(i)
						.getStartValue());
				String endCH = CommandHelper.convertToTwoHex(clusters.get(i)
						.getEndValue());

				// '0' + i writes the index as decimal text, so only indexes 0-9 keep the payload
				// at 12 characters. i=3, start 21, end 40 gives "030603152800". The gain is always
				// sent as 00 here.
				uhfCMD = "03" + "06" + '0' + i + startCH + endCH + "00";
				Log.v("MPB", "Set cluster " + i + " " + uhfCMD);
				command = new AMCommand(CMD_SET_CLUSTER, "Set Cluster " + i,
						encapsulate(convert(uhfCMD), "000C"));
				comands.add(command);
			} else {
				// An empty slot sends FA for start, end and gain. FA is also how a missing gain is
				// read back.
				uhfCMD = "03" + "06" + '0' + i + "FAFAFA";
				command = new AMCommand(CMD_SET_CLUSTER, "Set Cluster " + i,
						encapsulate(convert(uhfCMD), "000C"));
				comands.add(command);

			}

		}

		if (target > 0) {
			Log.v("MPB", "Target: " + target);
			// create set target command
			uhfCMD = "03" + "0C" + convertToTwoHex(target);
			comands.add(new AMCommand(CMD_SET_TARGET_LEVEL,
					"Set Target level", encapsulate(convert(uhfCMD), "0006")));

			// LTE and the preamp commands must be added before the autolevel string is built,
			// because manageConfiguration sets the attenuator modes it uses.
			comands.add(prepareCommandToSwitchLTE(AMAplication.lteActive));

			// manage attenuation config
			comands.addAll(manageConfiguration());

			uhfCMD = "0B" + CommandHelper.convertToTwoHex(attenuator1Mode)
					+ CommandHelper.convertToTwoHex(attenuator2Mode);
			// create Auto command
			command = new AMCommand(CMD_AUTOLEVEL, "Start autolevel",
					encapsulate(convert(uhfCMD), "0006"));

			comands.add(command);
		}
		return comands;
	}

	/**
	 * Create a command list for the Auto Power mode
	 * 
	 * @param channels
	 *            the channel list
	 * @param target
	 *            Target value (example of 10dbuv = 0A)
	 * @return the command list
	 */
	public static ArrayList<AMCommand> prepareAutoModeCommands(
			ArrayList<BeanChannel> channels, int target, boolean activateLevelDif) {
		ArrayList<AMCommand> comands = new ArrayList<AMCommand>();

		String uhfCMD = "01" + "0A";

		AMCommand command;

		int len = 0;
		// Each channel adds four characters: 00 for antenna 1 or 02 for antenna 2, then the
		// channel value. Channels on any other antenna are skipped and not counted.
		for (BeanChannel ch : channels) {
			switch (ch.getAntenna()) {
			case EngelProParams.ANTENA_1:
				len++;
				uhfCMD += "00" + CommandHelper.convertToTwoHex(ch.getValue());
				break;
			case EngelProParams.ANTENA_2:
				len++;
				uhfCMD += "02" + CommandHelper.convertToTwoHex(ch.getValue());
				break;
			}
		}

		// The size counts the "010A" header plus four per channel, so 3 channels give 16, sent as
		// "0010". Above 62 channels the length needs three hex digits and the size field no longer
		// has four characters.
		len = 4 + len * 4;

		byte[] out = encapsulate(convert(uhfCMD),
        		"00" + CommandHelper.convertToTwoHex(len));
         
		command = new AMCommand(CMD_WRITE_AC_CH_LIST, "Write table list", out);

		comands.add(command);

		// create set target command
		uhfCMD = "03" + "0C" + CommandHelper.convertToTwoHex(target);
		out = encapsulate(convert(uhfCMD), "0006");
		command = new AMCommand(CMD_SET_TARGET_LEVEL, "Set Target level", out);

		comands.add(command);

		comands.add(prepareCommandToSwitchLTE(AMAplication.lteActive));
		// manage attenuation config
		comands.addAll(manageConfiguration());

		// create Auto command
		uhfCMD = "11" + CommandHelper.convertToTwoHex(attenuator1Mode)
				+ CommandHelper.convertToTwoHex(attenuator2Mode)
				+ CommandHelper.convertToTwoHex(activateLevelDif ? 1 : 0);
		

		out = encapsulate(convert(uhfCMD), "0008");
		command = new AMCommand(CMD_AUTO, "Start Auto", out);

		comands.add(command);

		return comands;
	}

	/**
	 * get a cluster from the result of the command CMD_READ_CLUSTER
	 * 
	 * @param number
	 *            of the cluster (used for the command CMD_SET_CLUSTER
	 * @return the value of the array for the cluster in hex format
	 */
	public static Cluster getCluster(int number, String array) {
		Log.v("MPB", "Array: " + array);
		char[] chars = array.toCharArray();
		Log.v("MPB", "Array: " + chars.length);
		// Start and end are read as decimal digits from characters 5-8. The string must hold at
		// least 9 characters, and a hex letter there throws NumberFormatException.
		int start = Integer.parseInt("" + chars[5] + chars[6]);
		int end = Integer.parseInt("" + chars[7] + chars[8]);
		return new Cluster(number, start, end);
	}

	/**
	 * Converts a hexadecimal string to bytes, printing the decoded text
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

	public static String getCommand(int type, String array) {
		return array;
	}

	/**
	 * Extracts the output and gain of every cluster from the payload: 4
	 * characters per cluster, 2 for the output and 2 for the gain. A gain of
	 * FA (or empty) is stored as -1.
	 * 
	 * @param payload
	 *            incoming byte array
	 */
	public static ArrayList<BeanCluster> getGainAndOutputFromPayload(
			byte[] payload, ArrayList<BeanCluster> clusters) {

		try {
			int j = 0;

			Log.v("MPB", "Output: " + payload);
			int i = 0;
			// Slot j is the four characters at offset 4*j, up to the maximum cluster count.
			// Clusters are matched by getNumber, and a cluster with no matching slot is left
			// unchanged.
			while (i < EngelProParams.getMaxClusters() * 4) {

				for (BeanCluster c : clusters) {
					if (c.getNumber() == j) {

						byte[] array = Arrays.copyOfRange(payload, i, i + 2);
						Log.v("MPB", "Output: " + reconvert(array));
						c.setOutput(convertHexToInt(reconvert(array)));

						String gain = reconvert(Arrays.copyOfRange(payload,
								i + 2, i + 4));
						Log.v("MPB", "GOP" + j + ": " + gain + " out: "
								+ c.getOutput());
						if (checkFA(gain))
							c.setGain(-1);
						else {
							c.setGain(convertHexToInt(gain));
						}
					}
				}
				j++;
				i += 4;
			}

		} catch (Exception e) {
			// Any parse failure, including a payload shorter than the slots read, returns null.
			// Beans updated before the failure keep their new values.
			e.printStackTrace();
			clusters = null;
		}

		return clusters;
	}

	/**
	 * Extract the configuration from the incoming payload, returns
	 * CLUSTER_CONFIG_UNKNOWN if there is an error
	 * 
	 * @param payload
	 *            incoming payload
	 */
	public static int getConfigFromPayload(byte[] payload) {
		// CLUSTER_CONFIG_UNKNOWN is returned when the payload has fewer than two bytes or they are
		// not decimal digits.
		int config = EngelProParams.CLUSTER_CONFIG_UNKNOWN;

		try {
			byte[] array = Arrays.copyOfRange(payload, 0, 2);
			Log.v("MPB", "" + new String(array));

			byte[] cfg = new byte[] { payload[0], payload[1] };
			String reply = reconvert(cfg);
			config = Integer.parseInt(reply);

		} catch (Exception e) {

		}

		return config;

	}

	/**
	 * Gets the level from a decapsulated incoming payload
	 * 
	 * @param payload
	 *            incoming payload
	 */
	public static int getLevelFromPayload(byte[] payload) {
		int level = 0;
		try {
			byte[] array = new byte[] { payload[0], payload[1] };
			String targetReply = reconvert(array);
			level = convertHexToInt(targetReply);
		} catch (Exception e) {

		}

		return level;

	}

	/**
	 * Gets the serial from a decapsulated incoming payload
	 * 
	 * @param payload
	 *            incoming payload
	 */
	public static String getSerialFromPayload(byte[] payload) {
		String serial = "UNKOWN";
		try {
			// Twenty hex characters decode to a ten-character serial. Anything after them is
			// ignored.
			if (payload.length < 20) {
				serial = "SERIAL NUMBER TOO SHORT";
			} else {
				byte[] array = Arrays.copyOfRange(payload, 0, 20);
				String hex = new String(array);
				serial = convertHexToString(hex);
			}

		} catch (Exception e) {

		}

		return serial;

	}

	/**
	 * Gets the error lists from the auto cluster command
	 * 
	 * @param payload
	 *            payload
	 */
	public static int[] getAutoclusterErrors(byte[] payload) {
		if (payload == null)
			return null;

		int[] errors = new int[2];

		try {

			// The payload holds two errors of two hex characters each. The result is null for a
			// null payload, fewer than four bytes or non-hex text.
			byte[] array = Arrays.copyOfRange(payload, 0, 2);
			String reply = new String(array);

			errors[0] = convertHexToInt(reply);

			array = Arrays.copyOfRange(payload, 2, 2 + 2);
			reply = new String(array);
			errors[1] = convertHexToInt(reply);

		} catch (Exception e) {
			errors = null;
		}

		return errors;
	}

	/**
	 * converts hexadecimal data to string
	 * 
	 * @param value
	 *            in hex
	 * @return the string
	 */
	public static String convertHexToString(String hex) {

		// The input must have an even length, or the last substring throws
		// StringIndexOutOfBoundsException. "4142" gives "AB".
		StringBuilder sb = new StringBuilder();

		// 49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for (int i = 0; i < hex.length(); i += 2) {

			// grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);
		}
		System.out.println(sb);

		return sb.toString();

	}

	/**
	 * converts hexadecimal data number to decimal
	 * 
	 * @param value
	 *            in hex
	 * @return the decimal value
	 */
	public static int convertHexToInt(String hex) {

		// Each pair is converted on its own and the decimal results are joined as text. "0A" gives
		// 10, but "0A0B" gives 1011, not 2571. A trailing odd character is ignored, and an empty
		// string throws NumberFormatException.
		StringBuilder sb = new StringBuilder();
		StringBuilder temp = new StringBuilder();
		int decimal = 0;
		// 49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for (int i = 0; i < hex.length() - 1; i += 2) {

			// grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			// convert hex to decimal
			decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);

			temp.append(decimal);
		}
		System.out.println("Decimal : " + temp.toString());

		return Integer.parseInt(temp.toString());

	}

	/**
	 * Check if the value is FA
	 * 
	 * @param value
	 *            in hex
	 * @return true if the value is null, empty or FA
	 */
	private static boolean checkFA(String value) {
		if (value == null || value.equals(""))
			return true;
		else {
			return value.equalsIgnoreCase("FA");
		}
	}

	/**
	 * Prepares an attenuation command
	 * 
	 * @param number
	 *            of the attenuator
	 * @param value
	 *            of the attenuator
	 * @return the AM command with the attenuation
	 */
	public static AMCommand prepareAttenuation(int number, int value) {

		// The payload is eight characters: "0302", the attenuator number, then its value. Callers
		// use 17 and 16 for the two UHF preamps and 18 for the global gain.
		String uhfCMD = "03" + "02" + CommandHelper.convertToTwoHex(number)
				+ CommandHelper.convertToTwoHex(value);
		return new AMCommand(CMD_SET_GAIN, "Set gain",
				encapsulate(convert(uhfCMD), "0008"));
	}

	/**
	 * Prepares an attenuation command
	 * 
	 * @param number
	 *            of the attenuator
	 * @param value
	 *            of the attenuator
	 * @return the AM command with the attenuation
	 */
	public static AMCommand prepareAttenuation(int number, int value,
			boolean getInfo) {

		String uhfCMD = "03" + "02" + CommandHelper.convertToTwoHex(number)
				+ CommandHelper.convertToTwoHex(value);
		AMCommand command = new AMCommand(CMD_SET_GAIN, "Set gain",
				encapsulate(convert(uhfCMD), "0008"));
		command.setGetInfo(getInfo);
		return command;
	}

	/**
	 * Prepares a command to change the BT device name
	 * 
	 * @param name
	 *            name
	 * @param c
	 *            c for string translations
	 * @return the AM command with the name
	 */
	public static AMCommand setBTDeviceName(String name, Context c) {
		String cmd = "030F";
		String value = "";
		for (int i = 0; i < name.length(); i++) {
			// Each character becomes its code in two hex digits. The size is taken from the built
			// string, so "AB" gives "030F4142" with size "0008".
			value += convertToTwoHex(name.charAt(i));
		}
		int size = 4 + value.length();
		cmd += value;

		return new AMCommand(CommandHelper.CMD_SET_NAME, c.getString(R.string.txt_change_bluetooth_device_name),
				encapsulate(convert(cmd), convertToHex(size, 4)));
	}

	/**
	 * Get a list of settings commands
	 * 
	 * @param c
	 *            c for translations
	 * @return a list of commands to ba executed in series
	 */
	public static ArrayList<AMCommand> getSettingsCommands(Context c) {
		ArrayList<AMCommand> comands = new ArrayList<AMCommand>();
		byte[] out;
		AMCommand command;

		// The list runs in series in this order, so the reset goes out before the reads.
		out = encapsulate(convert("04"), "0002");
		command = new AMCommand(CMD_RESET, c.getString(R.string.txt_set_default_values), out);
		comands.add(command);

		out = encapsulate(convert("0205"), "0004");
		command = new AMCommand(CMD_READ_SERIAL, c.getString(R.string.txt_read_serial_number), out);
		comands.add(command);

		out = encapsulate(convert("0208"), "0004");
		command = new AMCommand(CMD_SOFTWARE_VERSION, c.getString(R.string.txt_read_sw_version), out);
		comands.add(command);

		out = encapsulate(convert("0F"), "0002");
		command = new AMCommand(CMD_IDENTIFY, c.getString(R.string.txt_device_type), out);
		comands.add(command);

		out = encapsulate(convert("020F"), "0004");
		command = new AMCommand(CMD_READ_NAME, c.getString(R.string.txt_bt_device_name), out);
		comands.add(command);

		out = encapsulate(convert("0304"), "0004");

		command = new AMCommand(CMD_SET_ANTHENA_12_24, c.getString(R.string.txt_set_antena12_24), out);
		comands.add(command);

		return comands;

	}

	public static AMCommand getIdentifyCommand(Context c) {

		byte[] out = encapsulate(convert("0F"), "0002");
		return new AMCommand(CMD_IDENTIFY, c.getString(R.string.txt_device_type), out);

	}

	/**
	 * Extracts the Bluetooth name from the payload
	 * 
	 * @param payload
	 *            payload
	 */
	public static String getBTNameFromPayload(byte[] payload) {
		String btName = "UNKOWN";
		try {

			// The whole payload is hex-encoded text. An odd length or non-hex text leaves
			// "UNKOWN".
			String name = new String(payload);
			btName = convertHexToString(name);

		} catch (Exception e) {

		}

		return btName;

	}

	/**
	 * Extracts the LTE state from the payload
	 * 
	 * @param payload
	 *            payload
	 */
	public static int getLTEStateFromPayload(byte[] payload) {
		int state = -1;
		if (payload != null) {
			try {
				byte[] array = Arrays.copyOfRange(payload, 0, 2);
				state = convertHexToInt(new String(array));

			} catch (Exception e) {

			}

		}
		return state;

	}

	/**
	 * Extracts the software from the payload
	 * 
	 * @param payload
	 *            payload
	 */
	public static String getSWFromPayload(byte[] payload) {
		String software = "UNKOWN";
		try {
			// At least 18 bytes are required, but only the first eight hex characters are decoded,
			// giving four characters.
			if (payload.length < 18) {
				software = "SERIAL NUMBER TOO SHORT";
			} else {
				byte[] array = Arrays.copyOfRange(payload, 0, 8);
				String hex = new String(array);
				String sw_package = convertHexToString(hex);
				software = "Software: " + sw_package;

			}

		} catch (Exception e) {

		}

		return software;

	}

	public static AMCommand getVoltageCmd(int selection, boolean activate) {
		// Selection 0 targets 09 and anything else 0A. These are the same codes
		// prepareReadVoltageCMD reads for 12 and 24 volts.
		String uhfCMD = "03"
				+ "04"
				+ CommandHelper.convertToTwoHex(selection == 0 ? 9 : 10)
				+ CommandHelper.convertToTwoHex(activate ? 1 : 0);
		return new AMCommand(CMD_VOLT_ANTENA, "SET voltage",
				encapsulate(convert(uhfCMD), "0008"));
	}

	public static AMCommand prepareReadVoltageCMD(int selection) {
		// Returns null for any selection other than 0 or 1.
		return selection == 0 ? new AMCommand(CMD_READ_VOLTAGE_12, "Read Volt 12",
				encapsulate(convert("020409"), "0006")) : selection == 1 ? new AMCommand(
				CMD_READ_VOLTAGE_24, "Read Volt 24",
				encapsulate(convert("02040A"), "0006")) : null;
	}

	public static int getVoltageFromPayload(byte[] payload) {
		int response = 0;
		if (payload != null) {
			try {
				// The whole payload goes through convertHexToInt, so a reply longer than two
				// characters is read as joined decimals. The result is 0 on null or a parse
				// failure.
				response = convertHexToInt(new String(payload));

			} catch (Exception e) {

			}

		}
		return response;
	}

	public static int getVUHFFromPayload(byte[] payload) {
		int response = 0;
		if (payload != null) {
			try {
				response = convertHexToInt(new String(payload));

			} catch (Exception e) {

			}

		}
		return response;
	}

	public static int getBDIIIFromPayload(byte[] payload) {
		int response = 0;
		if (payload != null) {
			try {
				response = convertHexToInt(new String(payload));

			} catch (Exception e) {

			}

		}
		return response;
	}

	public static int getAttenuationFromPayload(byte[] payload) {
		int response = 0;
		if (payload != null) {
			try {
				response = convertHexToInt(new String(payload));

			} catch (Exception e) {

			}

		}
		return response;
	}

	public static ArrayList<AMCommand> manageConfiguration() {
		ConfigInfo configInfo = ConfigInfo.getInstance();
		ArrayList<AMCommand> result = new ArrayList<AMCommand>();
		Log.d("RBM",
				"UHF1 on commandhelper => "
						+ ConfigInfo.getInstance().getUHF1Preamp());
		// AUTO means no preamp setting: no command is sent and the attenuator mode becomes 1.
		// Otherwise the mode is 0 and the value goes to address 17, or 16 for UHF2.
		if (configInfo.getUHF1Preamp() != ConfigInfo.AUTO) {
			attenuator1Mode = 0;
			String cmd = "03" + "02"
					+ CommandHelper.convertToTwoHex(17)
					+ CommandHelper.convertToTwoHex(configInfo.getUHF1Preamp());
			result.add(new AMCommand(CMD_CONFIG_VUHF, "set UHF1 preamp config",
					encapsulate(convert(cmd), "0008")));
		} else {
			attenuator1Mode = 1;
		}

		if (configInfo.getUHF2Preamp() != ConfigInfo.AUTO) {
			attenuator2Mode = 0;
			String cmd = "03" + "02"
					+ CommandHelper.convertToTwoHex(16)
					+ CommandHelper.convertToTwoHex(configInfo.getUHF2Preamp());
			result.add(new AMCommand(CMD_CONFIG_VUHF, "set UHF2 preamp config",
					encapsulate(convert(cmd), "0008")));
		} else {
			attenuator2Mode = 1;
		}

		return result;
	}

	public static AMCommand prepareCommandToSwitchLTE(boolean turnOn) {
		// This uses address 14 in the "04" group. prepareCommandToReadLte reads it with "0204" and
		// the same address.
		String cmd = "03" + "04" + CommandHelper.convertToTwoHex(14) + (turnOn ? "01" : "00");
		return new AMCommand(CMD_SWITCH_LTE, "set LTE",
				encapsulate(convert(cmd), "0008"));
	}

	public static AMCommand prepareCommandToReadLte() {
		String cmd = "02" + "04" + CommandHelper.convertToTwoHex(14);
		return new AMCommand(CMD_READ_LTE, "read LTE",
				encapsulate(convert(cmd), "0006"));
	}
	

	public static AMCommand prepareCommandBDIIIFM(int value) {
		String cmd = "03" + "02" + convertToTwoHex(21) + convertToTwoHex(value);
		return new AMCommand(CMD_CONFIG_BDI_III_FM, "set BDI/III FM config",
				encapsulate(convert(cmd), "0008"));
	}
	
	public static AMCommand prepareCommandVUHF(int value) {
		// This is the same address 14 as LTE, but in the "02" group.
		String cmd = "03" + "02" + convertToTwoHex(14) + convertToTwoHex(value);
		return new AMCommand(CMD_CONFIG_VUHF, "set VUHF config",
				encapsulate(convert(cmd), "0008"));
	}
	
	public static AMCommand prepareCommandToReadVUHF() {
		String cmd = "02" + "02" + convertToTwoHex(14);
		return new AMCommand(CMD_READ_VUHF, "read VUHF",
				encapsulate(convert(cmd), "0006"));
	}
	
	public static AMCommand prepareCommandToReadBDIII() {
		String cmd = "02" + "02" + convertToTwoHex(21);
		return new AMCommand(CMD_READ_BD_III, "read BDIII",
				encapsulate(convert(cmd), "0006"));
	}
	
	/**
	 * Gets an array of commands that will be sent to the device
	 * 
	 * @param object
	 *            object
	 * @return the list of commands
	 */
	public static ArrayList<AMCommand> prepareCommandsToImportConfiguration(
			ExportObject object) {
		ArrayList<AMCommand> comands = new ArrayList<AMCommand>();
		ArrayList<BeanChannel> channelList = new ArrayList<BeanChannel>();

		AMCommand command;
		byte[] out;

		ArrayList<BeanCluster> clusters = object.getClusterList();

		// write channel list in case the type is auto power

		String uhfCMD;
		Log.d("RBM", " OBject configuration ===> " + object.toString());
		Log.d("RBM", " TYP3 ==> " + object.getType());
		// TYPE_AUTO writes the channel list and TYPE_MANUAL sets the cluster configuration. Any
		// other type sends neither, but the clusters are sent in every case.
		if (object.getType() == ExportObject.TYPE_AUTO) {
			uhfCMD = "01" + "0A";

			int len = 0;
			for (BeanChannel ch : object.getChannelList()) {
				switch (ch.getAntenna()) {
				case EngelProParams.ANTENA_1:
					len++;
					uhfCMD += "00"
							+ CommandHelper.convertToTwoHex(ch.getValue());
					break;
				case EngelProParams.ANTENA_2:
					len++;
					uhfCMD += "02"
							+ CommandHelper.convertToTwoHex(ch.getValue());
					break;
				}
			}

			len = 4 + len * 4;

			out = encapsulate(convert(uhfCMD),
					"00" + CommandHelper.convertToTwoHex(len));
			command = new AMCommand(CMD_WRITE_AC_CH_LIST, "Write table list",
					out);

			comands.add(command);
		
			
		} else if (object.getType() == ExportObject.TYPE_MANUAL) {

			// set configuration for manual mode

			uhfCMD = "03" + "07"
					+ CommandHelper.convertToTwoHex(object
							.getClusterConfigState());
			Log.v("MPB", "Set config: " + uhfCMD);
			out = encapsulate(convert(uhfCMD), "0006");
			command = new AMCommand(CMD_SET_CONFIG, "Set Configuration", out);

			comands.add(command);
		}

		// Slot i gets the cluster numbered i: the list comes sorted by start channel.
		for (int i = 0; i < clusters.size(); i++) {
			BeanCluster current = object.getClusterById(i);

			if (current != null && !current.isNull()) {
				String startCH = CommandHelper.convertToTwoHex(current
						.getStartValue());
				String endCH = CommandHelper.convertToTwoHex(current
						.getEndValue());
				String gain = CommandHelper.convertToTwoHex(current
						.getGain());

				// Unlike manual mode, the stored gain is sent. The 12-character layout is the same
				// and holds only for indexes 0-9.
				uhfCMD = "03" + "06" + '0' + i + startCH + endCH + gain;
				Log.v("MPB", "Set cluster " + i + " " + uhfCMD);
				command = new AMCommand(CMD_SET_CLUSTER, "Set Cluster " + i,
						encapsulate(convert(uhfCMD), "000C"));
				comands.add(command);
			} else {
				uhfCMD = "03" + "06" + '0' + i + "FAFAFA";
				command = new AMCommand(CMD_SET_CLUSTER, "Set Cluster " + i,
						encapsulate(convert(uhfCMD), "000C"));
				comands.add(command);

			}
		}

		// Apply all the attenuation/other configuration from the imported object
		comands.add(prepareAttenuation(18, object.getGlobalGain()));
		// BD III/FM at address 21 and VUHF at 14 follow the global gain, then both antennas and
		// LTE, in this fixed order.
		comands.add(prepareCommandBDIIIFM(object.getBdiii()));
		comands.add(prepareCommandVUHF(object.getVuhf()));
		comands.add(prepareAttenuation(17, object.getAntena1()));
		comands.add(prepareAttenuation(16, object.getAntena2()));
		comands.add(prepareCommandToSwitchLTE(object.isLteActive()));
		
		// These statics are set when the list is built, before any command has been sent.
		AMAplication.mAutoListChannels = object.getChannelList();
		AMAplication.isFromImportConfig = true;
		return comands;

	}
}
