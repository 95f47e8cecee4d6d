/*
 * Adds to the shared weather fields the readings that only the present moment has, along with a
 * day flag. The per-source subclasses declare nothing but a version UID, so every current-weather
 * field lives here, stored without range checks.
 */
package com.prisario.weather.entity;

/**
 * The weather now. Temperatures in °C, visibility in km, ceiling in m, pressure in hPa.
 */
public class CurrentWeather extends BaseWeather {
    /**
     * Each class in a serializable hierarchy has its own UID, so changing this one or
     * BaseWeather's stops older serialized objects from being read.
     */
    private static final long serialVersionUID = 1L;

    private double temperature;
    private double feelTemperature;
    /** Percent. */
    private int relativeHumidity;
    /** Percent. */
    private int cloudCover;
    /**
     * A bare number. Unlike OneDayWeather, no category string is kept beside it.
     */
    private int uvIndexValue;
    /** hPa. */
    private int pressure;
    /** km. */
    private double visibility;
    /** m. */
    private double ceiling;
    /**
     * Starts true, so a reading whose source never sets the flag counts as daytime. City.isDayTime
     * can work out the real state from sunrise and sunset.
     */
    private boolean daytime = true;

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getFeelTemperature() {
        return feelTemperature;
    }

    public void setFeelTemperature(double feelTemperature) {
        this.feelTemperature = feelTemperature;
    }

    public int getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(int relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(int cloudCover) {
        this.cloudCover = cloudCover;
    }

    public int getUVIndexValue() {
        return uvIndexValue;
    }

    public void setUVIndexValue(int uvIndexValue) {
        this.uvIndexValue = uvIndexValue;
    }

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public double getVisibility() {
        return visibility;
    }

    public void setVisibility(double visibility) {
        this.visibility = visibility;
    }

    public double getCeiling() {
        return ceiling;
    }

    public void setCeiling(double ceiling) {
        this.ceiling = ceiling;
    }

    public boolean isDaytime() {
        return daytime;
    }

    public void setDaytime(boolean daytime) {
        this.daytime = daytime;
    }
}
