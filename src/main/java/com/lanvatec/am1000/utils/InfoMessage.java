package com.lanvatec.am1000.utils;

import android.content.Context;

import com.lanvatec.am1000.BaseActivity;
import com.lanvatec.am1000.R;

public class InfoMessage {

	/**
	 * MAIN is the connection help and SETTINGS is settings. AUTO and MANUAL choose their text by
	 * subPageId. An unknown page or subpage returns an empty string. The gain text is shared by
	 * AUTO subpage 3 and MANUAL subpage 4.
	 */
	public static String getInfoText(int page, int subPageId, Context context) {

		String message = "";

		switch (page) {
		case BaseActivity.MAIN:
			message = context.getString(R.string.txt_connection_tuto1);
			break;

		case BaseActivity.AUTO:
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

		case BaseActivity.MANUAL:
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

		case BaseActivity.SETTINGS:
			message = context.getString(R.string.txt_settings_tuto);
			break;
		}

		return message;
	}

}
