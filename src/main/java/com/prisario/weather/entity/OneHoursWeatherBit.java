package com.prisario.weather.entity;

/** One hour of the WeatherBit forecast, which also reports the pressure. */
public class OneHoursWeatherBit extends OneHoursWeatherWithPressure {
    private static final long serialVersionUID = 1L;
}
