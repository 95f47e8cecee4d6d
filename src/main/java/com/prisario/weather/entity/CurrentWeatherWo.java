package com.prisario.weather.entity;

/** Current weather from WorldWeatherOnline. */
public class CurrentWeatherWo extends CurrentWeather {
    private static final long serialVersionUID = 1L;
}
