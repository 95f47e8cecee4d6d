package com.prisario.weather.entity;

/**
 * One hour of the hourly forecast. date is the start of the hour in epoch ms; temperatures in °C,
 * visibility in km.
 */
public class OneHoursWeather extends BaseWeather {
    private static final long serialVersionUID = 1L;

    private long date;
    private double temperature;
    private double feelTemperature;
    /** km. */
    private double visibility;
    /** Percent. */
    private int relativeHumidity;
    private int uvIndexValue;
    private String uvIndexCategory;
    /** When the list holding this hour was fetched, epoch ms. */
    private long createTimeMillis;
    /** One-shot flag: set to force the next redraw; cleared by the first reader. */
    private boolean refreshWeather;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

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

    public double getVisibility() {
        return visibility;
    }

    public void setVisibility(double visibility) {
        this.visibility = visibility;
    }

    public int getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(int relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public int getUVIndexValue() {
        return uvIndexValue;
    }

    public void setUVIndexValue(int uvIndexValue) {
        this.uvIndexValue = uvIndexValue;
    }

    public String getUVIndexCategory() {
        return uvIndexCategory;
    }

    public void setUVIndexCategory(String uvIndexCategory) {
        this.uvIndexCategory = uvIndexCategory;
    }

    public long getCreateTimeMillis() {
        return createTimeMillis;
    }

    public void setCreateTimeMillis(long createTimeMillis) {
        this.createTimeMillis = createTimeMillis;
    }

    public boolean isRefreshWeather() {
        return refreshWeather;
    }

    public void setRefreshWeather(boolean refreshWeather) {
        this.refreshWeather = refreshWeather;
    }
}
