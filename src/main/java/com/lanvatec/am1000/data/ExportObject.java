package com.lanvatec.am1000.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.lanvatec.am1000.utils.EngelProParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Snapshot of a device configuration. The SerializedName annotations fix the Gson JSON keys of the
 * three annotated fields.
 */
public class ExportObject implements Serializable {

	/**
	 * Values meant for the type field.
	 */
	public static final int	TYPE_AUTO			= 1;
	public static final int	TYPE_MANUAL			= 2;
	/**
	 * Keep unchanged so previously serialized objects still deserialize.
	 */
	private static final long	serialVersionUID	= -9149577117921636602L;

	@SerializedName(value = "channelList")
	private ArrayList<BeanChannel> channelList;

	@SerializedName(value = "clusterConfigState")
	private int clusterConfigState;

	@SerializedName(value = "clusterList")
	private ArrayList<BeanCluster> clusterList;
	private int globalGain;

	private int mAntena1, mAntena2, mAntena3, vuhf, bdiii, bdIII3100, bdI, type, FIGain, tilt, configuration;

	private boolean lteActive;

	/**
	 * @return the channelList
	 */
	public ArrayList<BeanChannel> getChannelList() {
		return this.channelList;
	}

	/**
	 * @param channelList
	 *            the channelList to set
	 */
	public void setChannelList(final ArrayList<BeanChannel> channelList) {
		this.channelList = channelList;
	}

	/**
	 * @return the clusterConfigState
	 */
	public int getClusterConfigState() {
		return this.clusterConfigState;
	}

	/**
	 * @param clusterConfigState
	 *            the clusterConfigState to set
	 */
	public void setClusterConfigState(final int clusterConfigState) {
		this.clusterConfigState = clusterConfigState;
	}

	/**
	 * @return the clusterList
	 */
	public ArrayList<BeanCluster> getClusterList() {
		// Sorts the stored list in place on every call, so the list handed to setClusterList also
		// changes order. A null list throws.
		Collections.sort(this.clusterList, new CustomComparator());
		return this.clusterList;
	}

	/**
	 * @param clusterList
	 *            the clusterList to set
	 */
	public void setClusterList(final ArrayList<BeanCluster> clusterList) {
		this.clusterList = clusterList;
	}

	/**
	 * @return the globalGain
	 */
	public int getGlobalGain() {
		return this.globalGain;
	}

	/**
	 * @param globalGain
	 *            the globalGain to set
	 */
	public void setGlobalGain(final int globalGain) {
		this.globalGain = globalGain;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ExportObject [");
		// A null list is left out of the text rather than printed as null.
		if (this.channelList != null) {
			builder.append("channelList=");
			builder.append(this.channelList);
			builder.append(", ");
		}
		builder.append("clusterConfigState=");
		builder.append(this.clusterConfigState);
		builder.append(", ");
		if (this.clusterList != null) {
			builder.append("clusterList=");
			builder.append(this.clusterList);
			builder.append(", ");
		}
		builder.append("globalGain=");
		builder.append(this.globalGain);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Sample data: six clusters numbered 0 to 5, global gain 5 and cluster state 6/0. The channel
	 * list stays null.
	 */
	public static ExportObject getTest() {
		final ArrayList<BeanCluster> clusters = new ArrayList<BeanCluster>();
		final ExportObject obj = new ExportObject();
		clusters.add(new BeanCluster(0, 20, 22, 10));
		clusters.add(new BeanCluster(1, 30, 40, 10));
		clusters.add(new BeanCluster(2, 41, 50, 10));
		clusters.add(new BeanCluster(3, 51, 60, 10));
		clusters.add(new BeanCluster(4, 61, 70, 10));
		clusters.add(new BeanCluster(5, 80, 850, 5));
		obj.setClusterList(clusters);
		obj.setGlobalGain(5);
		obj.setClusterConfigState(EngelProParams.CLUSTER_CONFIG_6_0);
		return obj;
	}

	/**
	 * The log line shows only whether the level is zero, not the level itself.
	 */
	public void setAntena1(final int antena1) {
		Log.v("MPB", "Antena value: " + (antena1 == 0));
		this.mAntena1 = antena1;

	}

	public int getAntena1() {
		return this.mAntena1;
	}

	/**
	 * @return the mAntena2
	 */
	public int getAntena2() {
		return this.mAntena2;
	}

	/**
	 * @param mAntena2
	 *            the mAntena2 to set
	 */
	public void setAntena2(final int mAntena2) {
		this.mAntena2 = mAntena2;
	}

	/**
	 * Linear search by cluster number. Returns the first match, or null when none matches. Throws
	 * if the cluster list was never set.
	 */
	public BeanCluster getClusterById(final int id) {
		for (final BeanCluster cluster : this.clusterList) {
			if (cluster.getNumber() == id) {
				return cluster;
			}
		}
		return null;
	}

	public boolean isLteActive() {
		return this.lteActive;
	}

	public void setLteActive(final boolean lteActive) {
		this.lteActive = lteActive;
	}

	/**
	 * @return the bdIII3100
	 */
	public int getBdIII3100() {
		return this.bdIII3100;
	}

	/**
	 * @param bdIII3100
	 *            the bdIII3100 to set
	 */
	public void setBdIII3100(final int bdIII3100) {
		this.bdIII3100 = bdIII3100;
	}

	/**
	 * @return the bdI
	 */
	public int getBdI() {
		return this.bdI;
	}

	/**
	 * @param bdI
	 *            the bdI to set
	 */
	public void setBdI(final int bdI) {
		this.bdI = bdI;
	}

	public void setFIGain(final int value) {
		this.FIGain = value;
	}

	public int getFIGain() {
		return this.FIGain;
	}

	public void setTilt(final int value) {
		this.tilt = value;
	}

	public int getTilt() {
		return this.tilt;
	}

	public int getAntena3() {
		return this.mAntena3;
	}

	public void setAntena3(final int mAntena3) {
		this.mAntena3 = mAntena3;
	}

	public int getVuhf() {
		return this.vuhf;
	}

	public void setVuhf(final int vuhf) {
		this.vuhf = vuhf;
	}

	public int getBdiii() {
		return this.bdiii;
	}

	public void setBdiii(final int bdiii) {
		this.bdiii = bdiii;
	}

	public int getType() {
		return this.type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public int getConfiguration() {
		return this.configuration;
	}

	public void setConfiguration(final int configuration) {
		this.configuration = configuration;
	}

	/**
	 * Orders clusters by ascending start value; clusters with a start value of -1 (unset) go after
	 * the others.
	 */
	class CustomComparator implements Comparator<BeanCluster> {
		@Override
		public int compare(final BeanCluster lhs, final BeanCluster rhs) {
			final Integer lhsStart = lhs.getStartValue();
			final Integer rhsStart = rhs.getStartValue();
			Log.i("RBM", "ValueRhs => " + rhsStart);
			// A start value of -1 is not compared by value: it sorts after any other, and two of
			// them are equal
			if (lhsStart != -1 && rhsStart != -1) {
				return lhsStart.compareTo(rhsStart);
			} else {
				return (lhsStart == -1 ? 1 : 0) - (rhsStart == -1 ? 1 : 0);
			}
		}
	}

}
