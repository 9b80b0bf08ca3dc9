package com.lanvatec.am1000.events;

import com.lanvatec.am1000.data.LNB;

/**
 * Wraps one LNB, keeping the reference exactly as passed.
 */
public class LnbEvent {

	LNB	lnb	= null;

	public LnbEvent(final LNB lnb) {
		this.setLnb(lnb);
	}

	/**
	 * @return the lnb
	 */
	public LNB getLnb() {
		return this.lnb;
	}

	/**
	 * @param lnb
	 *            the lnb to set
	 */
	public void setLnb(final LNB lnb) {
		this.lnb = lnb;
	}

}
