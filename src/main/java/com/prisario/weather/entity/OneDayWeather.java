package com.prisario.weather.entity;

/**
 * One day of the daily forecast. All times are epoch ms (0 = none): date is the start of the day,
 * then sunrise, sunset, moonrise and moonset. Temperatures in °C. The inherited fields describe the
 * day as a whole (icon, phrase, wind...); the day and night halves carry their own.
 */
public class OneDayWeather extends BaseWeather {
    private static final long serialVersionUID = 1L;

    private long date;
    private long sunRise;
    private long sunSet;
    private long moonRise;
    private long moonSet;
    private DayNightWeather daytimeWeather;
    private DayNightWeather eveningWeather;
    private double maxTemperature;
    private double minTemperature;
    private double maxFeelTemperature;
    private double minFeelTemperature;
    /** Phase name: "New Moon", "Waxing Crescent", ... "Waning Crescent"; empty when unknown. */
    private String moonPhaseDescribe;
    /** Fraction of the lunar cycle, 0..1 (0 = new, 0.5 = full); -1 when unknown. */
    private double moonPhaseNumber = -1;
    private int uvIndexValue;
    private String uvIndexCategory;
    /** A one-line summary of the day. */
    private String weatherTip;
    /** When the list holding this day was fetched, epoch ms. */
    private long createTimeMillis;
    /** One-shot flag: set to force the next redraw; cleared by the first reader. */
    private boolean refreshWeather;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getSunRise() {
        return sunRise;
    }

    public void setSunRise(long sunRise) {
        this.sunRise = sunRise;
    }

    public long getSunSet() {
        return sunSet;
    }

    public void setSunSet(long sunSet) {
        this.sunSet = sunSet;
    }

    public long getMoonRise() {
        return moonRise;
    }

    public void setMoonRise(long moonRise) {
        this.moonRise = moonRise;
    }

    public long getMoonSet() {
        return moonSet;
    }

    public void setMoonSet(long moonSet) {
        this.moonSet = moonSet;
    }

    public DayNightWeather getDaytimeWeather() {
        return daytimeWeather;
    }

    public void setDaytimeWeather(DayNightWeather daytimeWeather) {
        this.daytimeWeather = daytimeWeather;
    }

    public DayNightWeather getEveningWeather() {
        return eveningWeather;
    }

    public void setEveningWeather(DayNightWeather eveningWeather) {
        this.eveningWeather = eveningWeather;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public double getMaxFeelTemperature() {
        return maxFeelTemperature;
    }

    public void setMaxFeelTemperature(double maxFeelTemperature) {
        this.maxFeelTemperature = maxFeelTemperature;
    }

    public double getMinFeelTemperature() {
        return minFeelTemperature;
    }

    public void setMinFeelTemperature(double minFeelTemperature) {
        this.minFeelTemperature = minFeelTemperature;
    }

    public String getMoonPhaseDescribe() {
        return moonPhaseDescribe;
    }

    public void setMoonPhaseDescribe(String moonPhaseDescribe) {
        this.moonPhaseDescribe = moonPhaseDescribe;
    }

    public double getMoonPhaseNumber() {
        return moonPhaseNumber;
    }

    public void setMoonPhaseNumber(double moonPhaseNumber) {
        this.moonPhaseNumber = moonPhaseNumber;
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

    public String getWeatherTip() {
        return weatherTip;
    }

    public void setWeatherTip(String weatherTip) {
        this.weatherTip = weatherTip;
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
