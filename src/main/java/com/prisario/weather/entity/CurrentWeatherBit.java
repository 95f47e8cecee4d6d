package com.prisario.weather.entity;

/** Current weather from WeatherBit. */
public class CurrentWeatherBit extends CurrentWeather {
    private static final long serialVersionUID = 1L;
}
