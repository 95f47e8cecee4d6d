/*
 * Carries one weather alert as a serializable bean: its id, texts in one language, area and
 * source, validity window, and the level colour split into three components. Values are stored as
 * given, with no checks. Equality is object identity, since equals is not overridden.
 */
package com.prisario.weather.entity;

import java.io.Serializable;

/**
 * A weather alert. Times are epoch ms (endTime 0 = no end given); the colour is the alert level's
 * colour as 0-255 components.
 */
public class Alert implements Serializable {
    /**
     * Fixed so that stored alerts still deserialize after a recompile. Adding a field keeps that
     * compatibility, but changing a field's type does not.
     */
    private static final long serialVersionUID = 1L;

    private long alertId;
    /** Language of the texts, e.g. "en". */
    private String language;
    /** The headline, e.g. "Severe Thunderstorm Warning". */
    private String description;
    /** Short summary. */
    private String summery;
    /** Full text; may be null (or the text "null" from some feeds). */
    private String text;
    private String area;
    private String source;
    private long startTime;
    /**
     * Because 0 stands for no end, a plain comparison of this value with the current time would
     * make an open-ended alert look long expired.
     */
    private long endTime;
    /**
     * Red, green and blue are kept apart rather than packed. With each in 0-255, the packed opaque
     * colour is (0xFF << 24) | (r << 16) | (g << 8) | b, so 255, 0, 0 gives 0xFFFF0000.
     */
    private int colorRed;
    private int colorGreen;
    private int colorBlue;

    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummery() {
        return summery;
    }

    public void setSummery(String summery) {
        this.summery = summery;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getColorRed() {
        return colorRed;
    }

    public void setColorRed(int colorRed) {
        this.colorRed = colorRed;
    }

    public int getColorGreen() {
        return colorGreen;
    }

    public void setColorGreen(int colorGreen) {
        this.colorGreen = colorGreen;
    }

    public int getColorBlue() {
        return colorBlue;
    }

    public void setColorBlue(int colorBlue) {
        this.colorBlue = colorBlue;
    }
}
