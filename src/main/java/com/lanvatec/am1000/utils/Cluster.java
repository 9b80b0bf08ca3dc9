package com.lanvatec.am1000.utils;

/**
 * A cluster id with its start and end channel (21..69).
 */
public class Cluster {

	private int id;
	private int startValue;
	private int endValue;

	public Cluster(int id, int start, int end) {
		this.id = id;
		this.startValue = start;
		this.endValue = end;
	}

	public int getId() {
		return id;
	}

	public int getStartValue() {
		return startValue;
	}

	public int getEndValue() {
		return endValue;
	}

}
