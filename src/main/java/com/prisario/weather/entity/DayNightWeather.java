package com.prisario.weather.entity;

/** The daytime or the evening half of a forecast day. */
public class DayNightWeather extends BaseWeather {
    private static final long serialVersionUID = 1L;

    private String weatherDescribeLong;

    public String getWeatherDescribeLong() {
        return weatherDescribeLong;
    }

    public void setWeatherDescribeLong(String weatherDescribeLong) {
        this.weatherDescribeLong = weatherDescribeLong;
    }
}
