package com.lanvatec.am1000.utils;

/**
 * One device command: its code (the CMD_* constants), a human label and the whole frame built by
 * CommandHelper.encapsulate(). The frame may be null for local menu entries that are never sent.
 */
public class AMCommand {

	private int id;
	private String name;
	private byte[] command;

	/**
	 * When true, the device state is read again after this command is sent.
	 */
	private boolean getInfo = false;

	public AMCommand(int id, String name, byte[] command) {
		this.id = id;
		this.name = name;
		this.command = command;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public byte[] getCommand() {
		return command;
	}

	public boolean isGetInfo() {
		return getInfo;
	}

	public void setGetInfo(boolean getInfo) {
		this.getInfo = getInfo;
	}

}
