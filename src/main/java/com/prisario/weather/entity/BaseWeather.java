package com.prisario.weather.entity;

import java.io.Serializable;

/**
 * Fields shared by every weather record: the current weather, an hour, a day and a day or night
 * half. Units: precipitation in mm, wind speed and gust in km/h, wind direction in degrees.
 */
public class BaseWeather implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Language of the fetched texts (phrase, tips), e.g. "en"; compared with the app language. */
    private String language;
    /** Weather code (AccuWeather icon numbering), mapped to art by the icon sets. */
    private int weatherIcon;
    private String weatherPhrase;
    /** Percent, 0-100. */
    private int precipitationProbability;
    /** mm. */
    private double precipitation;
    /** km/h. */
    private double windSpeed;
    /** km/h. */
    private double windGust;
    /** Degrees, 0 = from the north, clockwise. */
    private double windDirection;
    /** Compass name of the direction, e.g. "NNE". */
    private String windDirectionName;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(int weatherIcon) {
        this.weatherIcon = weatherIcon;
    }

    public String getWeatherPhrase() {
        return weatherPhrase;
    }

    public void setWeatherPhrase(String weatherPhrase) {
        this.weatherPhrase = weatherPhrase;
    }

    public int getPrecipitationProbability() {
        return precipitationProbability;
    }

    public void setPrecipitationProbability(int precipitationProbability) {
        this.precipitationProbability = precipitationProbability;
    }

    public double getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(double precipitation) {
        this.precipitation = precipitation;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public double getWindGust() {
        return windGust;
    }

    public void setWindGust(double windGust) {
        this.windGust = windGust;
    }

    public double getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(double windDirection) {
        this.windDirection = windDirection;
    }

    public String getWindDirectionName() {
        return windDirectionName;
    }

    public void setWindDirectionName(String windDirectionName) {
        this.windDirectionName = windDirectionName;
    }
}
