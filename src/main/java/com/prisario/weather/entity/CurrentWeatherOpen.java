package com.prisario.weather.entity;

/** Current weather from OpenWeather. */
public class CurrentWeatherOpen extends CurrentWeather {
    private static final long serialVersionUID = 1L;
}
