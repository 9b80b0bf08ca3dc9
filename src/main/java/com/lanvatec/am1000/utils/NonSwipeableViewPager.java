package com.lanvatec.am1000.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose finger paging is off unless setSwipe(true) is called. setCurrentItem works in
 * both modes.
 */
public class NonSwipeableViewPager extends ViewPager {

	private boolean swipe = false;

	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipe(boolean enabled) {
		this.swipe = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipe && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipe && super.onTouchEvent(event);
	}

}
