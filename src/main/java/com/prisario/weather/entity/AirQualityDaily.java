/*
 * Holds one day's reading for a single pollutant as a serializable bean. It gives value equality
 * over all four fields, so two entries with the same date and numbers compare and hash alike.
 */
package com.prisario.weather.entity;

import java.io.Serializable;
import java.util.Objects;

/** One day of a pollutant's forecast: day as "yyyy-MM-dd", then the average, max and min. */
public class AirQualityDaily implements Serializable {
    private static final long serialVersionUID = 1L;

    private String day;
    private int avg;
    private int max;
    private int min;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getAvg() {
        return avg;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AirQualityDaily)) {
            return false;
        }
        AirQualityDaily other = (AirQualityDaily) o;
        // All four fields count, so two entries that differ only in min are different. The day is
        // compared with Objects.equals, so a null day equals only another null day.
        return avg == other.avg && max == other.max && min == other.min && Objects.equals(day, other.day);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps the rule that equal objects hash alike,
        // so change both together.
        return Objects.hash(day, avg, max, min);
    }
}
