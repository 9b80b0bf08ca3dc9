package com.lanvatec.am1000.utils;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * A TextView that shrinks its text to fit its width (the tutorial titles).
 */
public class AutoResizeTev extends AutofitTextView {

	public AutoResizeTev(Context context) {
		super(context);
	}

	public AutoResizeTev(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoResizeTev(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
