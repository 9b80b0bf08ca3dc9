package com.lanvatec.am1000.graph;

import android.graphics.Path;
import android.graphics.Region;

/**
 * One bar of BarGraph. The id is the cluster number, the value is the shown height (output or bar
 * gain) and gain is the bar gain, 20 minus the cluster attenuation. Path and region are set while
 * drawing and used to hit-test a long press. isOff marks the placeholder bar, which is never
 * selected.
 */
public class Bar {

    private int id;
    private int color;
    private String name;
    private float value = 0;
    private int gain;
    private int minValue;
    private int maxValue;
    private int maxOutputValue;
    private int position;
    private Path path;
    private Region region;
    private boolean selected = false;

    boolean isOff = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMaxOutputValue() {
        return maxOutputValue;
    }

    public void setMaxOutputValue(int maxOutputValue) {
        this.maxOutputValue = maxOutputValue;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
