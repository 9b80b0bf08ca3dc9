package com.lanvatec.am1000.events;

public class ChangePageEvent {
	private ChangePageType					type;

	/**
	 * ADD and SUB are the only directions a page change can carry.
	 */
	public static enum						ChangePageType {
											ADD, SUB
	}

	public ChangePageEvent(final ChangePageType type) {
		this.setType(type);
	}

	/**
	 * @return the type
	 */
	public ChangePageType getType() {
		return this.type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(final ChangePageType type) {
		this.type = type;
	}
}
