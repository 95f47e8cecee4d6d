package com.prisario.weather.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Air quality of a city: the AQI, one value per pollutant (-1 = none) and the daily forecasts.
 * Pollutant types, as getValueByType and the AQI texts number them: 0 PM2.5, 1 PM10, 2 SO2,
 * 3 NO2, 4 O3, 5 CO. Two reports are equal when every value is, so a reload that brings the same
 * numbers is not redrawn.
 */
public class AirQuality implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean loadSuccessful;
    private int aqi = -1;
    private int pm25 = -1;
    private int pm10 = -1;
    private int so2 = -1;
    private int no2 = -1;
    private int o3 = -1;
    private int co = -1;
    /** The measuring station, handed to the station page. */
    private String station;
    private List<AirQualityDaily> pm25Daily = new ArrayList<>();
    private List<AirQualityDaily> pm10Daily = new ArrayList<>();
    private List<AirQualityDaily> o3Daily = new ArrayList<>();
    private List<AirQualityDaily> uviDaily = new ArrayList<>();

    public boolean isLoadSuccessful() {
        return loadSuccessful;
    }

    public void setLoadSuccessful(boolean loadSuccessful) {
        this.loadSuccessful = loadSuccessful;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    /** The value of pollutant type 0..5 (see the class comment); -1 when absent or unknown. */
    public int getValueByType(int type) {
        switch (type) {
            case 0:
                return pm25;
            case 1:
                return pm10;
            case 2:
                return so2;
            case 3:
                return no2;
            case 4:
                return o3;
            case 5:
                return co;
            default:
                return -1;
        }
    }

    /** Sets the value of pollutant type 0..5; other types are ignored. */
    public void setValueByType(int type, int value) {
        switch (type) {
            case 0:
                pm25 = value;
                break;
            case 1:
                pm10 = value;
                break;
            case 2:
                so2 = value;
                break;
            case 3:
                no2 = value;
                break;
            case 4:
                o3 = value;
                break;
            case 5:
                co = value;
                break;
            default:
                break;
        }
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public List<AirQualityDaily> getPm25Daily() {
        return pm25Daily;
    }

    public void setPm25Daily(List<AirQualityDaily> pm25Daily) {
        this.pm25Daily = City.copy(pm25Daily);
    }

    public List<AirQualityDaily> getPm10Daily() {
        return pm10Daily;
    }

    public void setPm10Daily(List<AirQualityDaily> pm10Daily) {
        this.pm10Daily = City.copy(pm10Daily);
    }

    public List<AirQualityDaily> getO3Daily() {
        return o3Daily;
    }

    public void setO3Daily(List<AirQualityDaily> o3Daily) {
        this.o3Daily = City.copy(o3Daily);
    }

    public List<AirQualityDaily> getUviDaily() {
        return uviDaily;
    }

    public void setUviDaily(List<AirQualityDaily> uviDaily) {
        this.uviDaily = City.copy(uviDaily);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AirQuality)) {
            return false;
        }
        AirQuality other = (AirQuality) o;
        return loadSuccessful == other.loadSuccessful
                && aqi == other.aqi
                && pm25 == other.pm25
                && pm10 == other.pm10
                && so2 == other.so2
                && no2 == other.no2
                && o3 == other.o3
                && co == other.co
                && Objects.equals(station, other.station)
                && Objects.equals(pm25Daily, other.pm25Daily)
                && Objects.equals(pm10Daily, other.pm10Daily)
                && Objects.equals(o3Daily, other.o3Daily)
                && Objects.equals(uviDaily, other.uviDaily);
    }

    @Override
    public int hashCode() {
        return Objects.hash(loadSuccessful, aqi, pm25, pm10, so2, no2, o3, co, station);
    }
}
