package com.lanvatec.am1000.events;

import com.lanvatec.am1000.utils.AMCommand;

/**
 * Carries a single AMCommand, stored by reference exactly as passed.
 */
public class VUHFBDIIIEvent {

	private AMCommand	command;

	public VUHFBDIIIEvent(final AMCommand cmd) {
		this.setCommand(cmd);
	}

	/**
	 * @return the command
	 */
	public AMCommand getCommand() {
		return this.command;
	}

	/**
	 * @param command
	 *            the command to set
	 */
	public void setCommand(final AMCommand command) {
		this.command = command;
	}

}
