/*
 * Turns an array of per-input error codes into one report dialog. checkErrors stores the report
 * text builder and the context in static fields, appends one message per input through
 * buildMessage, then hands the text to showDialog. Those two helpers therefore depend on
 * checkErrors having set that state first. Only one report dialog is kept, because the previous
 * one is dismissed before a new one shows.
 */
package com.lanvatec.am1000.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.lanvatec.am1000.AMAplication;
import com.lanvatec.am1000.R;

public class ErrorManager {

	public static final int NO_ERROR = 0;
	public static final int INSOLUBLE_COMBINATION = 1;
	public static final int BIG_LEVEL_DIFFERENCE = 2;
	public static final int CHANNEL_LIST_EMPTY = 3;

	private static StringBuilder reportMessage;
	private static Context context;
	private static AlertDialog mReportDialog;

	public static boolean checkErrors(int[] report, Context c) {

		boolean hasError = false;

		reportMessage = new StringBuilder();

		context = c;

		// hasError is non-null when entry 0 or 1 holds an error or, for a three-entry array, when
		// entry 2 does, so {0,0,3} counts as an error. On AM3100 the report must have three
		// entries, since entry 2 is read there.
		if (hasError(report) != null) {

			// UHF 1
			buildMessage(report[0], 1);

			// UHF 2
			buildMessage(report[1], 2);
			
			// UHF 3, only on the AM3100
			if(AMAplication.deviceType == AMAplication.DeviceType.AM3100) buildMessage(report[2], 3);

			hasError = true;

			showDialog();
		}

		return hasError;
	}
	
	/**
	 * Looks only at entries 0 and 1, so a big level difference on a third input is not reported
	 * here.
	 */
	public static boolean thereIsABigLevelDifferenceError(int report[]){
		
		boolean mResult = false;
		
		if(report[0] == BIG_LEVEL_DIFFERENCE || report[1] == BIG_LEVEL_DIFFERENCE){
			//There is a big level difference error
			mResult = true;
		}
		
		return mResult;
	}

	private static int[] hasError(int[] err) {

		if (err[0] == NO_ERROR && err[1] == NO_ERROR) {
			
			if(err.length == 3){
				
				if(err[2] != NO_ERROR) return err;
			}
			
			return null;
		} else {
			return err;
		}
	}

	private static void buildMessage(int error, int uhfInput) {

		// Separates the UHF 2 text from the UHF 1 text by a blank line.
		if (uhfInput == 2) reportMessage.append("\n\n");

		// Codes outside the four known ones append nothing.
		switch (error) {
			case NO_ERROR:

			break;

			case INSOLUBLE_COMBINATION:
				reportMessage.append(context.getString(R.string.txt_process_interrupted) + "\n(" + context.getString(R.string.txt_insoluble_comb) + " " + context.getString(R.string.txt_uhf) + uhfInput + ")"
								+ context.getString(R.string.txt_remember_cluster_configurations));
			break;

			case BIG_LEVEL_DIFFERENCE:
				String message = context.getString(R.string.txt_uhf) + uhfInput + "\n" + context.getString(R.string.error_during_transmition) + " - " + context.getString(R.string.txt_error) + "\n(E2)";
				reportMessage.append(message);
			break;
				
			case CHANNEL_LIST_EMPTY:
				String message2 = context.getString(R.string.txt_uhf) + uhfInput + "\n" + context.getString(R.string.error_during_transmition) + " - " + context.getString(R.string.txt_error) + "\n(E3)";
				reportMessage.append(message2);
			break;
		}

	}

	private static void showDialog() {
		if (mReportDialog != null) mReportDialog.dismiss();
		AlertDialog.Builder dBuilder = new AlertDialog.Builder(context);
		mReportDialog = dBuilder.setTitle(context.getString(R.string.txt_interrupted_process)).setMessage(reportMessage.toString()).show();
	}
}
