/*
 * Shows a modal dialog that holds only a large spinning progress bar. Every overload passes on to
 * the six-argument show, which applies the title, cancelability and cancel listener, adds the bar
 * and shows the dialog before returning it. Overloads without a cancelable argument make it
 * non-cancelable.
 */
package com.lanvatec.am1000.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvatec.am1000.R;

public class SpinnerLoader extends Dialog {

	public static SpinnerLoader show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	public static SpinnerLoader show(Context context) {
		return show(context, null, null, false);
	}
	
	public static SpinnerLoader show(Context context, boolean cancelable){
		return show(context, null, null, false, cancelable, null);
	}

	public static SpinnerLoader show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static SpinnerLoader show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static SpinnerLoader show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

		SpinnerLoader dialog = new SpinnerLoader(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		// Fixed at 200 by 200 pixels, used both on the bar and as its content layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
		progressBar.setLayoutParams(params);
		dialog.addContentView(progressBar, params);

		dialog.show();

		return dialog;
	}

	public SpinnerLoader(Context context) {
		// Every instance uses the SpinnerDialog style from the app resources.
		super(context, R.style.SpinnerDialog);
	}
}
