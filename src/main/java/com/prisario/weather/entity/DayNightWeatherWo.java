package com.prisario.weather.entity;

/** A day or night half from WorldWeatherOnline. */
public class DayNightWeatherWo extends DayNightWeather {
    private static final long serialVersionUID = 1L;
}
