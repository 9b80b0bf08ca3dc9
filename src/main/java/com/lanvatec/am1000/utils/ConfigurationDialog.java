/*
 * Shows a list dialog for one preamp setting and reports the user's choice through the default
 * EventBus instead of returning it. The title is chosen from the type, the items come from a
 * string-array resource, and a click posts a ConfigEvent carrying the type and chosen index.
 */
package com.lanvatec.am1000.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;
import com.lanvatec.am1000.events.ConfigEvent;

import de.greenrobot.event.EventBus;

public class ConfigurationDialog {
	
	public static final int FROM_AUTO = 0;
	public static final int FROM_MANUAL = 1;

	/**
	 * Shows a dialog for an specific type
	 * @param ConfigType type
	 * @param Context context
	 * @param int from FROM_AUTO or FROM_MANUAL
	 */
	public static void showDialog(final ConfigType type, Context context, final int from) {
		String title = "";
		// Each NO_SEND_COMMAND variant gets the same title as its plain type; LTE matches no case,
		// so its title stays empty.
		switch (type) {
		case UHF1_PREAMP_NO_SEND_COMMAND:			
		case UHF1_PREAMP:
			title = "UHF1 Preamp";		
			break;
		case UHF2_PREAMP_NO_SEND_COMMAND:
		case UHF2_PREAMP:
			title = "UHF2 Preamp";
			break;
		case UHF3_PREAMP_NO_SEND_COMMAND:
		case UHF3_PREAMP:
			title = "UHF3 Preamp";
			break;
		}
		
		
		CharSequence[] values = context.getResources().getStringArray(R.array.config_values);
		// Only an AM3100 opened from the auto screen gets the separate attenuator list.
		if (AMAplication.deviceType == AMAplication.DeviceType.AM3100 && from == FROM_AUTO)
			values = context.getResources().getStringArray(R.array.config_values_attenuators_a3100);
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
		dBuilder.setTitle(title).setItems(values, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The clicked item index is passed for both event values.
				ConfigEvent event = new ConfigEvent(type, which, which);
				
				EventBus.getDefault().post(event);				
			}
			
		}).show();		

	}
}
