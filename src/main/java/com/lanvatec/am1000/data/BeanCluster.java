package com.lanvatec.am1000.data;

import com.google.gson.annotations.SerializedName;
import com.lanvatec.am1000.utils.CommandHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One cluster slot: its number, the channel range start..end (21..69, -1 when unset), the
 * cluster attenuation (gain 0..20, -1 when the device answers FA) and the output level. An empty
 * slot (isNull) is sent to the device as FA and drawn as the OFF bar. The SerializedName
 * annotations fix the JSON keys of the export files.
 */
public class BeanCluster implements Serializable {

	private static final long serialVersionUID = -3541862309551260418L;

	@SerializedName(value = "number")
	private int number;

	@SerializedName(value = "startValue")
	private int startValue = -1;

	@SerializedName(value = "endValue")
	private int endValue = -1;

	@SerializedName(value = "gain")
	private int gain = 0;

	@SerializedName(value = "output")
	private int output = 0;

	@SerializedName(value = "isNull")
	private boolean isNull = true;

	@SerializedName(value = "blocked")
	private boolean blocked = false;

	@SerializedName(value = "channelList")
	private ArrayList<BeanChannel> channelList;

	/**
	 * Used by Gson: the field defaults (an empty slot) apply to keys missing from a file.
	 */
	private BeanCluster() {
		this(0);
	}

	/**
	 * An empty slot: no range, gain 0, not blocked.
	 */
	public BeanCluster(final int number) {
		this.number = number;
	}

	public BeanCluster(final int number, final int start, final int end, final int gain) {
		this.number = number;
		this.startValue = start;
		this.endValue = end;
		this.gain = gain;
		this.isNull = false;
	}

	/**
	 * Decodes the payload (after desencapsulate) of the reply to read-cluster "02060n". Layout:
	 * ASCII hex pairs "SSEEGG", the same as the tail of set-cluster "0306 0n SS EE GG":
	 * start at [0..1], end at [2..3], gain at [4..5]. "FA" as start or end marks an empty slot;
	 * "FA" (or nothing) as gain reads as gain -1. A NAK, short or unreadable payload gives an
	 * empty slot. Never returns null.
	 */
	public static BeanCluster fromAMPayload(final int number, final byte[] payload) {
		final BeanCluster cluster = new BeanCluster(number);
		try {
			final String reply = CommandHelper.reconvert(payload);
			final String start = reply.substring(0, 2);
			final String end = reply.substring(2, 4);
			if (isFA(start) || isFA(end)) {
				return cluster;
			}
			final String gain = reply.length() >= 6 ? reply.substring(4, 6) : "";
			final int startValue = CommandHelper.convertHexToInt(start);
			final int endValue = CommandHelper.convertHexToInt(end);
			final int gainValue = isFA(gain) ? -1 : CommandHelper.convertHexToInt(gain);

			cluster.startValue = startValue;
			cluster.endValue = endValue;
			cluster.gain = gainValue;
			cluster.isNull = false;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return cluster;
	}

	private static boolean isFA(final String value) {
		return value.equals("") || value.equalsIgnoreCase("FA");
	}

	public int getNumber() {
		return this.number;
	}

	public boolean isNull() {
		return this.isNull;
	}

	public void setNull(final boolean isNull) {
		this.isNull = isNull;
	}

	public int getStartValue() {
		return this.startValue;
	}

	public void setStartValue(final int startValue) {
		this.startValue = startValue;
	}

	public int getEndValue() {
		return this.endValue;
	}

	public void setEndValue(final int endValue) {
		this.endValue = endValue;
	}

	public int getGain() {
		return this.gain;
	}

	public void setGain(final int gain) {
		this.gain = gain;
	}

	public int getOutput() {
		return this.output;
	}

	public void setOutput(final int output) {
		this.output = output;
	}

	public boolean isBlocked() {
		return this.blocked;
	}

	public void setBlocked(final boolean blocked) {
		this.blocked = blocked;
	}

	public void setChannelList(final ArrayList<BeanChannel> channelList) {
		this.channelList = channelList;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("BeanCluster [number=");
		builder.append(this.number);
		builder.append(", startValue=");
		builder.append(this.startValue);
		builder.append(", endValue=");
		builder.append(this.endValue);
		builder.append(", gain=");
		builder.append(this.gain);
		builder.append(", output=");
		builder.append(this.output);
		builder.append(", isNull=");
		builder.append(this.isNull);
		builder.append(", blocked=");
		builder.append(this.blocked);
		if (this.channelList != null) {
			builder.append(", channelList=");
			builder.append(this.channelList);
		}
		builder.append("]");
		return builder.toString();
	}

}
