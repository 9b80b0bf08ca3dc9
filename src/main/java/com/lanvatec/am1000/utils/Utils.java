/*
 * Offers a list dialog of AM3100 cluster configurations and turns the tapped position into a
 * configuration code, posted on the default EventBus as a ConfigurationEvent. It also has a screen
 * density helper.
 */
package com.lanvatec.am1000.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;

import com.lanvatec.am1000.R;
import com.lanvatec.am1000.events.ConfigurationEvent;

import de.greenrobot.event.EventBus;

public class Utils {

	public static void showConfigurationDialog(Context context){
		
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
		
		CharSequence[] seq = context.getResources().getStringArray(R.array.config3100array);
		
		dBuilder.setItems(seq, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				ConfigurationEvent event = new ConfigurationEvent();
				
				// Positions 0 to 5 map in order to the six codes from 10/0/0 down to 2/5/3; any
				// other position posts the event without calling setType.
				switch (which) {
				case 0:
					//10/0/0
					event.setType(EngelProParams.CLUSTER_CONFIG_10_0_0);
					break;
				case 1:
					//9/0/1
					event.setType(EngelProParams.CLUSTER_CONFIG_9_0_1);
				break;
				case 2:
					//7/0/3
					event.setType(EngelProParams.CLUSTER_CONFIG_7_0_3);
					break;
				case 3:
					//2/8/0
					event.setType(EngelProParams.CLUSTER_CONFIG_2_8_0);
				break;
				case 4:
					//2/7/1
					event.setType(EngelProParams.CLUSTER_CONFIG_2_7_1);
					break;
				case 5:
					//2/5/3
					event.setType(EngelProParams.CLUSTER_CONFIG_2_5_3);
				break;
				}
				
				EventBus.getDefault().post(event);
			}
		}).show();
		
		
		
	}
	
	public static int getScreenDensity(Context context){
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts the density scale to dots per inch, e.g. 1.5 * 160 gives 240.
		return (int) (metrics.density * 160f);
	}
	
}
