/*
 * AsyncTask base whose subclasses take reply bytes through setResult.
 */
package com.lanvatec.am1000.bttask;

import android.os.AsyncTask;

public abstract class SuperTask extends AsyncTask<Void, String, Boolean> {

	public abstract void setResult(byte[] result);

}
