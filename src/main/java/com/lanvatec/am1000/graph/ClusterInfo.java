/*
 * Holds one cluster's output, gain, channel range and antenna, and converts it into a Bar for
 * BarGraph. The conversion reverses the gain, so that a bar's gain is 20 minus the cluster gain,
 * and it derives the bar's per-bar limits. nullBar builds the placeholder "OFF" bar that BarGraph
 * shows as "OFF" and will not select.
 */
package com.lanvatec.am1000.graph;

import android.graphics.Color;

import com.lanvatec.am1000.utils.EngelProParams;

/**
 * Class ClusterInfo: save the information of each cluster
 */
public class ClusterInfo {

    private int id, output, gain, channelIni, channelEnd, antena;
    private boolean isUHF1;

    private int barPosition;

    /**
     * Converts a cluster into a bar for the graph.
     */
    public static Bar convertClusterToBarChart(ClusterInfo clusterInfo, int color1, int color2, int color3, boolean showOutput, int antena, int pos) {
        Bar bar = new Bar();
        bar.setId(clusterInfo.getId());
        switch (antena) {
            case EngelProParams.ANTENA_1:
                bar.setColor(color1);
                break;
            case EngelProParams.ANTENA_2:
                bar.setColor(color2);
                break;
            case EngelProParams.ANTENA_3:
                bar.setColor(color3);
                break;
        }

        bar.setName(clusterInfo.getChannelIni() + " - " + clusterInfo.getChannelEnd());
        bar.setGain((20 - clusterInfo.getGain()));
        bar.setValue(showOutput ? clusterInfo.getOutput() : bar.getGain());
        bar.setMinValue((int) bar.getValue() - bar.getGain());
        bar.setMaxValue((int) bar.getValue() + (20 - bar.getGain()));
        bar.setPosition(pos);
        // Only a cluster with gain 0 gets an output ceiling; every other cluster gets -1.
        if (clusterInfo.getGain() == 0) {
            bar.setMaxOutputValue(clusterInfo.getOutput());
        } else {
            bar.setMaxOutputValue(-1);
        }
        return bar;
    }

    /**
     * Value 0.1f and isOff are the markers BarGraph uses to draw "OFF" and to skip the bar on long
     * press; id -1 matches no cluster.
     */
    public static Bar nullBar() {
        Bar bar = new Bar();
        bar.setId(-1);
        bar.setColor(Color.parseColor("#000000"));
        bar.setName("OFF");
        bar.isOff = true;
        bar.setValue(.1f);
        return bar;
    }

    public ClusterInfo(int barPosition, int id, int output, int gain, boolean isUHF1, int channelIni, int channelEnd, int antena) {
        this.id = id;
        this.barPosition = barPosition;
        this.output = output;
        this.gain = gain;
        this.isUHF1 = isUHF1;
        this.channelIni = channelIni;
        this.channelEnd = channelEnd;
        this.antena = antena;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOutput() {
        return output;
    }

    public void setOutput(int output) {
        this.output = output;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public boolean isUHF1() {
        return isUHF1;
    }

    public void setUHF1(boolean isUHF1) {
        this.isUHF1 = isUHF1;
    }

    public int getChannelIni() {
        return channelIni;
    }

    public void setChannelIni(int channelIni) {
        this.channelIni = channelIni;
    }

    public int getChannelEnd() {
        return channelEnd;
    }

    public void setChannelEnd(int channelEnd) {
        this.channelEnd = channelEnd;
    }

    @Override
    public String toString() {
        return "ClusterInfo{" +
                "id=" + id +
                ", output=" + output +
                ", gain=" + gain +
                ", isUHF1=" + isUHF1 +
                ", channelIni=" + channelIni +
                ", channelEnd=" + channelEnd +
                ", antena=" + antena +
                '}';
    }
}
