package com.lanvatec.am1000.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

/**
 * Window size helpers.
 */
public class WindowsSize {

	/**
	 * The window size in px: x is the width, y the height.
	 */
	public static Point getWindowsSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Loads a bitmap resource scaled down by a power of two until it is no larger than the window,
	 * so large images do not run out of memory.
	 */
	public static Drawable ResizeImage(Context context, int resId) {
		Point size = getWindowsSize(context);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);

		int sample = 1;
		while (options.outWidth / sample > size.x || options.outHeight / sample > size.y) {
			sample *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

}
