package com.prisario.weather.entity;

/**
 * One hour of a source that also reports the pressure: WeatherBit, OpenWeather and
 * WorldWeatherOnline. Each source keeps its own subclass, which callers tell apart with instanceof.
 */
public class OneHoursWeatherWithPressure extends OneHoursWeather {
    private static final long serialVersionUID = 1L;

    /** hPa. */
    private int pressure;

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }
}
