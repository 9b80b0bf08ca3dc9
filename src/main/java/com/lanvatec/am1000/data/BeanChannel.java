package com.lanvatec.am1000.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One UHF channel (21..69) with the antenna it is taken from (0 = none, 1..3 = UHF input) and the
 * cluster it belongs to (1-based, 0 = none). The cluster is kept as a number, not as a reference,
 * so Gson does not recurse through BeanCluster's channel list. The SerializedName annotations fix
 * the JSON keys of the export files.
 */
public class BeanChannel implements Serializable {

	private static final long serialVersionUID = 2208573612447380183L;

	@SerializedName(value = "value")
	private int value;

	@SerializedName(value = "antenna")
	private int antenna;

	@SerializedName(value = "cluster")
	private int cluster;

	/**
	 * Used by Gson.
	 */
	private BeanChannel() {
		this(0);
	}

	public BeanChannel(final int value) {
		this.value = value;
		this.antenna = 0;
		this.cluster = 0;
	}

	public int getValue() {
		return this.value;
	}

	public int getAntenna() {
		return this.antenna;
	}

	public void setAntenna(final int antenna) {
		this.antenna = antenna;
	}

	public int getCluster() {
		return this.cluster;
	}

	public void setCluster(final int cluster) {
		this.cluster = cluster;
	}

	@Override
	public String toString() {
		return "BeanChannel [value=" + this.value + ", antenna=" + this.antenna + ", cluster="
				+ this.cluster + "]";
	}

}
