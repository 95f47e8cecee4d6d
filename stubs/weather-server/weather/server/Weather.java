/*
 * Part of the weather services' stand-in: the weather of a city of cities.txt at an instant or on
 * a day, computed from the city's row (mean temperature, humidity, wind, chance of rain, AQI), its
 * position (season, sunrise and sunset from the latitude and longitude) and the time. Every
 * service's handler formats these same values, so all sources agree. Values are in metric units:
 * °C, km/h, mm, hPa, km; icons in AccuWeather's numbering.
 */
package weather.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

public final class Weather {
    /** A new moon (2000-01-06 18:14 UTC) and the length of the lunar cycle in days. */
    private static final long NEW_MOON = 947182440000L;
    private static final double SYNODIC_MONTH = 29.530588;
    private static final long HOUR = 3600000L;

    /** The weather at one instant. */
    public static final class Hour {
        public long time;
        public ZonedDateTime local;
        public double temperature;
        public double feelTemperature;
        public double dewPoint;
        public int humidity;
        public double windSpeed;
        public double windGust;
        public int windDirection;
        public int pressure;
        public double visibility;
        public int cloudCover;
        public int precipitationProbability;
        /** mm in the hour. */
        public double precipitation;
        public int uvIndex;
        public boolean daylight;
        public int icon;
        public String phrase;
    }

    /** The weather of one day in the city's zone. */
    public static final class Day {
        public LocalDate date;
        /** Local midnight, epoch ms. */
        public long start;
        public double minTemperature;
        public double maxTemperature;
        public double minFeelTemperature;
        public double maxFeelTemperature;
        public long sunrise;
        public long sunset;
        public long moonrise;
        public long moonset;
        /** Days since the new moon. */
        public double moonAge;
        /** AccuWeather's name of the phase: New, WaxingCrescent, First, ... WaningCrescent. */
        public String moonPhase;
        public int humidity;
        public int pressure;
        public int dayPrecipitationProbability;
        public int nightPrecipitationProbability;
        public double dayPrecipitation;
        public double nightPrecipitation;
        public int dayCloudCover;
        public int nightCloudCover;
        public double windSpeed;
        public double windGust;
        public int windDirection;
        public int uvIndex;
        public int dayIcon;
        public int nightIcon;
        public String dayPhrase;
        public String nightPhrase;
    }

    /** A weather alert in force. */
    public static final class Alert {
        public long id;
        /** "Rain", "Heat", "Wind" or "Cold". */
        public String type;
        public String title;
        /** 1 minor .. 3 severe. */
        public int level;
        public long start;
        public long end;
        public int red;
        public int green;
        public int blue;
        public String summary;
        public String text;
    }

    private Weather() {
    }

    /** The weather at the instant (epoch ms). */
    public static Hour at(CityData.Row row, long time) {
        Hour hour = new Hour();
        hour.time = time;
        hour.local = Instant.ofEpochMilli(time).atZone(row.zone);
        LocalDate date = hour.local.toLocalDate();
        double h = hour.local.getHour() + hour.local.getMinute() / 60.0;
        long hourIndex = Math.floorDiv(time, HOUR);
        long dayIndex = date.toEpochDay();

        hour.temperature = round1(dailyMean(row, date) + range(row) / 2 * Math.cos(2 * Math.PI * (h - 15) / 24));
        int dayChance = dayChance(row, date);
        int nightChance = nightChance(row, date);
        int chance = h >= 6 && h < 18 ? dayChance : nightChance;
        hour.precipitationProbability = clamp((int) Math.round(chance + (row.noise(hourIndex * 3 + 1) - 0.5) * 10), 0, 100);
        hour.precipitation = hour.precipitationProbability >= 50 ? round1((hour.precipitationProbability - 40) / 20.0) : 0;
        hour.cloudCover = clamp((int) Math.round(hour.precipitationProbability + 15 + (row.noise(hourIndex * 3 + 2) - 0.5) * 20), 0, 100);
        hour.humidity = clamp((int) Math.round(row.humidity + 12 * Math.cos(2 * Math.PI * (h - 4) / 24)
                + (hour.precipitationProbability - 50) / 5.0), 5, 100);
        hour.windSpeed = round1(windMean(row, date) * (1 + 0.3 * Math.sin(2 * Math.PI * (h - 8) / 24)));
        hour.windGust = round1(hour.windSpeed * 1.5);
        hour.windDirection = (int) Math.round(row.noise(dayIndex * 7 + 4) * 360 + h * 2) % 360;
        hour.pressure = pressure(row, date, hour.precipitationProbability);
        hour.visibility = round1(Math.max(2, 20 - hour.precipitationProbability / 6.0));
        hour.feelTemperature = feel(hour.temperature, hour.humidity, hour.windSpeed);
        hour.dewPoint = round1(hour.temperature - (100 - hour.humidity) / 5.0);

        long[] sun = sun(row, date);
        hour.daylight = time >= sun[0] && time < sun[1];
        if (hour.daylight) {
            double part = (time - sun[0]) / (double) (sun[1] - sun[0]);
            hour.uvIndex = (int) Math.round(uvMax(row, date, hour.cloudCover) * Math.sin(Math.PI * part));
        }
        hour.icon = icon(hour.precipitationProbability, hour.cloudCover, hour.temperature, hour.daylight);
        hour.phrase = phrase(hour.icon);
        return hour;
    }

    /** The weather of the day (a date in the city's zone). */
    public static Day day(CityData.Row row, LocalDate date) {
        Day day = new Day();
        day.date = date;
        day.start = date.atStartOfDay(row.zone).toInstant().toEpochMilli();
        double mean = dailyMean(row, date);
        day.minTemperature = round1(mean - range(row) / 2);
        day.maxTemperature = round1(mean + range(row) / 2);
        day.dayPrecipitationProbability = dayChance(row, date);
        day.nightPrecipitationProbability = nightChance(row, date);
        day.dayPrecipitation = day.dayPrecipitationProbability >= 50 ? round1((day.dayPrecipitationProbability - 40) / 20.0 * 6) : 0;
        day.nightPrecipitation = day.nightPrecipitationProbability >= 50 ? round1((day.nightPrecipitationProbability - 40) / 20.0 * 6) : 0;
        day.dayCloudCover = clamp(day.dayPrecipitationProbability + 15, 0, 100);
        day.nightCloudCover = clamp(day.nightPrecipitationProbability + 15, 0, 100);
        day.humidity = clamp(row.humidity + (day.dayPrecipitationProbability - 50) / 5, 5, 100);
        day.pressure = pressure(row, date, day.dayPrecipitationProbability);
        day.windSpeed = round1(windMean(row, date) * 1.3);
        day.windGust = round1(day.windSpeed * 1.5);
        day.windDirection = (int) Math.round(row.noise(date.toEpochDay() * 7 + 4) * 360 + 28) % 360;
        day.minFeelTemperature = feel(day.minTemperature, clamp(day.humidity + 12, 5, 100), day.windSpeed / 1.3 * 0.7);
        day.maxFeelTemperature = feel(day.maxTemperature, clamp(day.humidity - 10, 5, 100), day.windSpeed);
        long[] sun = sun(row, date);
        day.sunrise = sun[0];
        day.sunset = sun[1];
        day.uvIndex = (int) Math.round(uvMax(row, date, day.dayCloudCover));
        long noon = day.start + 12 * HOUR;
        day.moonAge = round1(floorMod((noon - NEW_MOON) / 86400000.0, SYNODIC_MONTH));
        day.moonPhase = moonPhase(day.moonAge);
        // The moon rises about 50 minutes later each day: at sunrise at new moon, at sunset at full.
        day.moonrise = day.start + (long) (floorMod(6 + day.moonAge / SYNODIC_MONTH * 24, 24) * HOUR);
        day.moonset = day.moonrise + (long) (12.4 * HOUR);
        day.dayIcon = icon(day.dayPrecipitationProbability, day.dayCloudCover, day.maxTemperature, true);
        day.nightIcon = icon(day.nightPrecipitationProbability, day.nightCloudCover, day.minTemperature, false);
        day.dayPhrase = phrase(day.dayIcon);
        day.nightPhrase = phrase(day.nightIcon);
        return day;
    }

    /** The day holding the instant, in the city's zone. */
    public static LocalDate dateAt(CityData.Row row, long time) {
        return Instant.ofEpochMilli(time).atZone(row.zone).toLocalDate();
    }

    /**
     * The alerts in force at the instant, from the day's forecast: a chance of rain of 70% or more
     * (Rain), a high of 35 °C or more (Heat), wind of 40 km/h or more (Wind), a low of -10 °C or
     * less (Cold). Each runs from the day's 06:00 to the next midnight.
     */
    public static List<Alert> alerts(CityData.Row row, long time) {
        LocalDate date = dateAt(row, time);
        Day day = day(row, date);
        List<Alert> alerts = new ArrayList<>();
        if (day.dayPrecipitationProbability >= 70) {
            alerts.add(alert(row, day, "Rain", "Heavy Rain Warning", 2, 255, 165, 0,
                    "Heavy rain expected, up to " + day.dayPrecipitation + " mm."));
        }
        if (day.maxTemperature >= 35) {
            alerts.add(alert(row, day, "Heat", "Excessive Heat Warning", 3, 255, 0, 0,
                    "Temperatures up to " + day.maxTemperature + " °C."));
        }
        if (day.windSpeed >= 40) {
            alerts.add(alert(row, day, "Wind", "Wind Advisory", 1, 255, 255, 0,
                    "Winds up to " + day.windSpeed + " km/h, gusts to " + day.windGust + " km/h."));
        }
        if (day.minTemperature <= -10) {
            alerts.add(alert(row, day, "Cold", "Extreme Cold Warning", 2, 0, 0, 255,
                    "Temperatures down to " + day.minTemperature + " °C."));
        }
        return alerts;
    }

    /** The air quality index at the instant. */
    public static int aqi(CityData.Row row, long time) {
        ZonedDateTime local = Instant.ofEpochMilli(time).atZone(row.zone);
        double h = local.getHour() + local.getMinute() / 60.0;
        return Math.max(1, (int) Math.round(aqiDay(row, local.toLocalDate()) + 8 * Math.sin(2 * Math.PI * (h - 8) / 24)));
    }

    /** The mean air quality index of the day. */
    public static int aqiDay(CityData.Row row, LocalDate date) {
        return Math.max(1, (int) Math.round(row.aqi * (0.85 + 0.3 * row.noise(date.toEpochDay() * 7 + 6))));
    }

    /** Sunrise and sunset of the date, epoch ms (polar day or night: 00:00 and 24:00, or noon twice). */
    public static long[] sun(CityData.Row row, LocalDate date) {
        int n = date.getDayOfYear();
        double declination = declination(date);
        double b = 2 * Math.PI * (n - 81) / 364.0;
        double equationOfTime = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double noonUtc = 12 - row.longitude / 15 - equationOfTime / 60;
        double cosHourAngle = -Math.tan(Math.toRadians(row.latitude)) * Math.tan(Math.toRadians(declination));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 15;
        long midnightUtc = date.toEpochDay() * 86400000L;
        return new long[]{
                midnightUtc + (long) ((noonUtc - halfDay) * HOUR),
                midnightUtc + (long) ((noonUtc + halfDay) * HOUR)};
    }

    /** The sun's declination on the date, degrees. */
    private static double declination(LocalDate date) {
        return 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
    }

    /** Mean temperature of the day: the yearly mean, a season from the latitude, a day's swing. */
    private static double dailyMean(CityData.Row row, LocalDate date) {
        double amplitude = 2 + Math.abs(row.latitude) * 0.12;
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25) * Math.signum(row.latitude);
        return row.meanTemperature + amplitude * season + (row.noise(date.toEpochDay() * 7) - 0.5) * 3;
    }

    /** Difference between the day's high and low: larger where the air is dry. */
    private static double range(CityData.Row row) {
        return 4 + (100 - row.humidity) * 0.12;
    }

    private static int dayChance(CityData.Row row, LocalDate date) {
        return clamp((int) Math.round(row.rain + (row.noise(date.toEpochDay() * 7 + 1) - 0.5) * 30), 0, 100);
    }

    private static int nightChance(CityData.Row row, LocalDate date) {
        return clamp((int) Math.round(row.rain + (row.noise(date.toEpochDay() * 7 + 2) - 0.5) * 30), 0, 100);
    }

    private static double windMean(CityData.Row row, LocalDate date) {
        return row.wind * (0.8 + 0.4 * row.noise(date.toEpochDay() * 7 + 3));
    }

    private static int pressure(CityData.Row row, LocalDate date, int chance) {
        return (int) Math.round(1013 + (row.noise(date.toEpochDay() * 7 + 5) - 0.5) * 20 - (chance - 50) / 10.0);
    }

    /** The highest UV index of the day: from the sun's height at noon, lowered by clouds. */
    private static double uvMax(CityData.Row row, LocalDate date, int cloudCover) {
        double zenith = Math.toRadians(Math.abs(row.latitude - declination(date)));
        return Math.max(0, Math.min(13, 12.5 * Math.cos(zenith) * (1 - cloudCover / 200.0)));
    }

    /** Apparent temperature (Steadman) from temperature °C, humidity % and wind km/h. */
    private static double feel(double temperature, int humidity, double wind) {
        double vapour = humidity / 100.0 * 6.105 * Math.exp(17.27 * temperature / (237.7 + temperature));
        return round1(temperature + 0.33 * vapour - 0.70 * (wind / 3.6) - 4.0);
    }

    /** AccuWeather's icon number for the sky and rain. */
    public static int icon(int chance, int cloudCover, double temperature, boolean daylight) {
        if (chance >= 60) {
            return temperature <= 0 ? 22 : 18;
        }
        if (chance >= 45) {
            if (temperature <= 0) {
                return daylight ? 19 : 43;
            }
            return daylight ? 12 : 40;
        }
        if (cloudCover < 20) {
            return daylight ? 1 : 33;
        } else if (cloudCover < 40) {
            return daylight ? 2 : 34;
        } else if (cloudCover < 60) {
            return daylight ? 3 : 35;
        } else if (cloudCover < 80) {
            return daylight ? 6 : 38;
        }
        return 7;
    }

    /** The English phrase of an icon number. */
    public static String phrase(int icon) {
        switch (icon) {
            case 1:
                return "Sunny";
            case 2:
                return "Mostly sunny";
            case 3:
                return "Partly sunny";
            case 6:
            case 38:
                return "Mostly cloudy";
            case 7:
                return "Cloudy";
            case 12:
                return "Showers";
            case 18:
                return "Rain";
            case 19:
            case 43:
                return "Flurries";
            case 22:
                return "Snow";
            case 33:
                return "Clear";
            case 34:
                return "Mostly clear";
            case 35:
                return "Partly cloudy";
            case 40:
                return "Mostly cloudy w/ showers";
            default:
                return "";
        }
    }

    private static String moonPhase(double age) {
        String[] names = {"New", "WaxingCrescent", "First", "WaxingGibbous", "Full", "WaningGibbous", "Last", "WaningCrescent"};
        int index = (int) Math.floor((age / SYNODIC_MONTH) * 8 + 0.5) % 8;
        return names[index];
    }

    private static Alert alert(CityData.Row row, Day day, String type, String title, int level,
                               int red, int green, int blue, String summary) {
        Alert alert = new Alert();
        alert.id = Math.abs((long) (row.key + day.date + type).hashCode());
        alert.type = type;
        alert.title = title;
        alert.level = level;
        alert.start = day.start + 6 * HOUR;
        alert.end = day.date.plusDays(1).atStartOfDay(row.zone).toInstant().toEpochMilli();
        alert.red = red;
        alert.green = green;
        alert.blue = blue;
        alert.summary = summary;
        alert.text = title + " for " + row.name + ". " + summary;
        return alert;
    }

    private static double floorMod(double value, double modulus) {
        double result = value % modulus;
        return result < 0 ? result + modulus : result;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
