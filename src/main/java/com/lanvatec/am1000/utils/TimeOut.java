/*
 * Runs a runnable once after a fixed delay; startAndReset cancels any pending run and posts again
 * on a new Handler for the calling thread's Looper.
 */
package com.lanvatec.am1000.utils;

import android.os.Handler;
import android.util.Log;

public class TimeOut {

	private Runnable runnable;
	private long delay;
	private Handler handler;
	
	public TimeOut(Runnable r, long delay) {
		this.runnable = r;
		this.delay = delay;
	}
	
	public void startAndReset() {
		
		stop();
		
		handler = new Handler();
		handler.postDelayed(this.runnable, this.delay);
		Log.d("RBM", "Timeout start");
	}
	
	
	
	public void stop(){
		if(handler != null) handler.removeCallbacks(runnable);
		Log.d("RBM", "Timeout stop");
	}
	
}
