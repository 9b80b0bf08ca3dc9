package com.lanvatec.am1000.utils;

import android.content.Context;

import com.lanvatec.am1000.R;

public class InfoMessage {

	/**
	 * Page 0 is the connection help and page 3 is settings. Pages 1 and 2 choose their text by
	 * subPageId. An unknown page or subpage returns an empty string. The gain text is shared by
	 * page 1 subpage 3 and page 2 subpage 4.
	 */
	public static String getInfoText(int page, int subPageId, Context context) {

		String message = "";

		switch (page) {
		case 0:
			message = context.getString(R.string.txt_connection_tuto1);
			break;

		case 1:
			switch (subPageId) {
			case 0:
				message = context.getString(R.string.txt_autocluster_tuto);
				break;
			case 1:
				message = context.getString(R.string.txt_autolevel_tuto);
				break;
			case 2:
				message = context.getString(R.string.txt_level_status_tuto);
				break;
			case 3:
				message = context.getString(R.string.txt_gain_status_tuto_);
				break;
			}
			break;

		case 2:
			switch (subPageId) {
			case 0:
				message = context.getString(R.string.txt_uhf_split_tuto);
				break;
			case 1:
				message = context.getString(R.string.txt_start_stop_tuto);
				break;
			case 2:
				message = context.getString(R.string.txt_autolevel_manual_tuto);
				break;
			case 3:
				message = context
						.getString(R.string.txt_level_status_manual_tuto);
				break;
			case 4:
				message = context.getString(R.string.txt_gain_status_tuto_);
				break;
			}
			break;

		case 3:
			message = context.getString(R.string.txt_settings_tuto);
			break;
		}

		return message;
	}

}
