package com.prisario.weather.entity;

/** One day of the OpenWeather forecast. */
public class OneDayWeatherOpen extends OneDayWeather {
    private static final long serialVersionUID = 1L;
}
