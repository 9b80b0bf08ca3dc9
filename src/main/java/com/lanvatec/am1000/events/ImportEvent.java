package com.lanvatec.am1000.events;

import com.lanvatec.am1000.data.ExportObject;

/**
 * Carries an imported ExportObject, keeping the reference exactly as passed.
 */
public class ImportEvent {

	private ExportObject	obj;

	public ImportEvent(final ExportObject obj) {
		this.setObj(obj);
	}

	/**
	 * @return the obj
	 */
	public ExportObject getObj() {
		return this.obj;
	}

	/**
	 * @param obj
	 *            the obj to set
	 */
	public void setObj(final ExportObject obj) {
		this.obj = obj;
	}

}
