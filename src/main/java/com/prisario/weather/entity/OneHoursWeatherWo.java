package com.prisario.weather.entity;

/** One hour of the WorldWeatherOnline forecast, which also reports the pressure. */
public class OneHoursWeatherWo extends OneHoursWeatherWithPressure {
    private static final long serialVersionUID = 1L;
}
