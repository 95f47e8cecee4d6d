package com.prisario.weather.entity;

/** One day of the WeatherBit forecast. */
public class OneDayWeatherBit extends OneDayWeather {
    private static final long serialVersionUID = 1L;
}
