package com.prisario.weather.entity;

/** One hour of the WeatherBit forecast, which also reports the pressure. */
public class OneHoursWeatherBit extends OneHoursWeather {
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
