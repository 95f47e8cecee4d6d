package com.prisario.weather.entity;

/** One hour of the OpenWeather forecast, which also reports the pressure. */
public class OneHoursWeatherOpen extends OneHoursWeatherWithPressure {
    private static final long serialVersionUID = 1L;
}
