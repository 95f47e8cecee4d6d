/*
 * Fetches one WorldWeatherOnline answer for a city and turns it into the city's current weather,
 * up to 24 coming hours and a day-by-day forecast. fetchWeather builds the request, rejects an
 * answer that carries an error, and settles the time zone with zone(). It then wraps each daily
 * entry in a Day, which parses that day's date, sun times and hourly entries into
 * OneHoursWeatherWo objects once. The same hour objects feed both the 24-hour list and the
 * forecast. toForecast needs the following Day to close its night half, and half() condenses a
 * list of hours into a DayNightWeatherWo. setCondition and setWind fill the sky and wind fields
 * that the current, hourly and half objects share.
 */
package app.base.weather.data.source.provider.worldweather;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeatherWo;
import com.prisario.weather.entity.DayNightWeatherWo;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.entity.OneHoursWeatherWo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.base.weather.data.source.provider.BaseProvider;
import app.base.weather.data.source.provider.Conditions;

/**
 * The WorldWeatherOnline source: one request to the premium local weather API (JSON, hourly
 * steps) gives the current condition and 14 days of hours, from which the 24 coming hours and the
 * days with their day (06-18 h) and night (18-06 h) halves are made: CurrentWeatherWo,
 * OneHoursWeatherWo, and OneDayWeather days whose halves are DayNightWeatherWo. The service gives
 * metric values as strings, local times of day, and WorldWeatherOnline weather codes. The key is
 * the system property worldweather.key.
 */
public class WeatherLoader extends BaseProvider {
    public static final String SOURCE_KEY = "WorldWeatherOnlineSource";
    private static final String SERVICE_URL = "https://api.worldweatheronline.com";
    /**
     * HOURS caps the hourly list handed to the city. DAYS is both the num_of_days asked for and a
     * cap on the daily entries read, so a longer answer is cut after 14 days.
     */
    static final int HOURS = 24;
    static final int DAYS = 14;

    @Override
    public String getSourceKey() {
        return SOURCE_KEY;
    }

    @Override
    protected void fetchWeather(City city, String language) throws IOException, JSONException {
        // Coordinates go out with four decimals and Locale.ENGLISH, so the decimal separator is a
        // point whatever the default locale. For example, 48.85661 and 2.35222 become
        // "48.8566,2.3522".
        String position = String.format(Locale.ENGLISH, "%.4f,%.4f", city.getLatitude(), city.getLongitude());
        // tp 1 asks for one-hour steps, which the Day parsing and the 24-hour list rely on.
        // showlocaltime asks for the time_zone block that zone() reads, and lang selects the
        // lang_<language> descriptions that setCondition looks for.
        JSONObject root = new JSONObject(request(SERVICE_URL, "/premium/v1/weather.ashx",
                "q", position, "format", "json", "num_of_days", String.valueOf(DAYS), "tp", "1",
                "showlocaltime", "yes", "mca", "no", "lang", language, "key", apiKey("worldweather.key")));
        // getJSONObject throws a JSONException when "data" is missing, and it propagates out of
        // fetchWeather.
        JSONObject data = root.getJSONObject("data");
        JSONArray error = data.optJSONArray("error");
        if (error != null) {
            // The service answers a refused request with status 200 and an error message.
            JSONObject message = error.optJSONObject(0);
            // Only the first message is reported. An error array without an object still fails,
            // with the text "error".
            throw new IOException("worldweatheronline: " + (message == null ? "error" : message.optString("msg")));
        }
        // The zone is settled before any Day is built, because every date, sun time and hour below
        // is parsed as a local time in it.
        TimeZone zone = zone(data, city);
        JSONArray weather = data.getJSONArray("weather");
        List<Day> days = new ArrayList<>();
        // getJSONArray throws when "weather" is missing. An empty array leaves no days, so no
        // hours and no forecast, but the current condition is still read.
        for (int i = 0; i < weather.length() && i < DAYS; i++) {
            days.add(new Day(weather.getJSONObject(i), zone, language));
        }
        // Taken once, so the hour filter and the current day/night check use the same instant.
        long now = System.currentTimeMillis();
        List<OneHoursWeather> hours = new ArrayList<>();
        for (Day day : days) {
            for (OneHoursWeatherWo hour : day.hours) {
                // An hour is kept while it has not fully ended, that is, while its start plus one
                // hour is still ahead. At 14:20 the 14:00 hour is kept and the 13:00 one is
                // dropped. Hours are taken in answer order until HOURS are collected.
                if (hour.getDate() + 3600000L > now && hours.size() < HOURS) {
                    hours.add(hour);
                }
            }
        }
        List<OneDayWeather> forecast = new ArrayList<>();
        // Each day gets the following Day so its night can borrow that day's early hours. The last
        // day gets null, so its own hours before 06 go into its night instead.
        for (int i = 0; i < days.size(); i++) {
            forecast.add(days.get(i).toForecast(i + 1 < days.size() ? days.get(i + 1) : null));
        }
        // current_condition must hold an object or this throws. The first Day, when there is one,
        // lets parseCurrent tell day from night by sun times if the answer has no isdaytime flag.
        CurrentWeatherWo current = parseCurrent(data.getJSONArray("current_condition").getJSONObject(0),
                days.isEmpty() ? null : days.get(0), now, language);
        // The current condition carries no chance of precipitation nor gust: the coming hour's
        // are shown.
        if (!hours.isEmpty()) {
            current.setPrecipitationProbability(hours.get(0).getPrecipitationProbability());
            // A gust of 0 is treated as absent and replaced by the coming hour's gust, so a
            // reported calm of 0 is replaced too.
            if (current.getWindGust() == 0) {
                current.setWindGust(hours.get(0).getWindGust());
            }
        }
        city.setCurrentWeather(current);
        city.setM24HoursWeather(hours);
        city.setM10DayWeather(forecast);
        // The answer is not read for alerts; the city always gets an empty list.
        city.setAlerts(new ArrayList<>());
    }

    /** The zone the answer's local times are in: its zone id, else its offset, else the city's. */
    private static TimeZone zone(JSONObject data, City city) {
        JSONArray zones = data.optJSONArray("time_zone");
        JSONObject zone = zones == null ? null : zones.optJSONObject(0);
        if (zone != null) {
            String id = zone.optString("zone");
            // getTimeZone returns GMT for an id it does not recognise, so an id that resolves to
            // GMT is passed over and the offset is tried next. A genuine "GMT" id falls through as
            // well, and its offset gives the same zero.
            if (!id.isEmpty() && !"GMT".equals(TimeZone.getTimeZone(id).getID())) {
                return TimeZone.getTimeZone(id);
            }
            if (zone.has("utcOffset")) {
                // utcOffset is in hours and may be fractional: "5.5" gives Math.round(5.5 *
                // 3600000) = 19800000 ms. A fixed offset like this carries no daylight-saving
                // rules.
                return new SimpleTimeZone((int) Math.round(zone.optDouble("utcOffset", 0) * 3600000d), "UTC");
            }
        }
        return city.getTimeZone();
    }

    /**
     * Numbers missing from the current condition come out as 0 through the opt getters with their
     * defaults.
     */
    private static CurrentWeatherWo parseCurrent(JSONObject item, Day today, long now, String language) {
        CurrentWeatherWo weather = new CurrentWeatherWo();
        boolean day;
        if (item.has("isdaytime")) {
            day = "yes".equals(item.optString("isdaytime"));
        } else {
            // Without the flag it counts as day when there is no first Day or it has no sunrise
            // (0). Otherwise it is day when now lies within [sunrise, sunset) of the answer's
            // first day.
            day = today == null || today.sunRise == 0 || (now >= today.sunRise && now < today.sunSet);
        }
        weather.setDaytime(day);
        setCondition(weather, item, day, language);
        weather.setTemperature(item.optDouble("temp_C", 0));
        weather.setFeelTemperature(item.optDouble("FeelsLikeC", 0));
        weather.setPressure(item.optInt("pressure"));
        weather.setRelativeHumidity(item.optInt("humidity"));
        weather.setCloudCover(item.optInt("cloudcover"));
        weather.setUVIndexValue(item.optInt("uvIndex"));
        weather.setVisibility(item.optDouble("visibility", 0));
        weather.setPrecipitation(item.optDouble("precipMM", 0));
        setWind(weather, item, "WindGustKmph");
        return weather;
    }

    /** One day of the answer: its date, astronomy and hours. */
    private static final class Day {
        /**
         * The raw entry is kept because toForecast and moonTime read its temperatures, UV,
         * astronomy and date again.
         */
        final JSONObject item;
        /**
         * date is midnight of the entry's date in the answer's zone. sunRise and sunSet are epoch
         * ms, or 0 when the entry has no astronomy object.
         */
        final long date;
        final long sunRise;
        final long sunSet;
        /**
         * hours and hoursOfDay are appended together, one element each per hourly entry, so index
         * i of one matches index i of the other.
         */
        final List<OneHoursWeatherWo> hours = new ArrayList<>();
        /** The local hour of day of each of hours. */
        final List<Integer> hoursOfDay = new ArrayList<>();
        /** Local times of this day, "yyyy-MM-dd hh:mm a". */
        private final SimpleDateFormat timeFormat;

        Day(JSONObject item, TimeZone zone, String language) throws JSONException {
            this.item = item;
            String text = item.getString("date");
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            dayFormat.setTimeZone(zone);
            date = Conditions.time(dayFormat, text);
            timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);
            timeFormat.setTimeZone(zone);
            JSONArray astronomy = item.optJSONArray("astronomy");
            JSONObject sky = astronomy == null ? null : astronomy.optJSONObject(0);
            // Sun times arrive as clock times such as "01:08 PM" and are joined to the entry's
            // date, so timeFormat parses them as a local instant.
            sunRise = sky == null ? 0 : Conditions.time(timeFormat, text + " " + sky.optString("sunrise"));
            sunSet = sky == null ? 0 : Conditions.time(timeFormat, text + " " + sky.optString("sunset"));
            SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd H", Locale.ENGLISH);
            hourFormat.setTimeZone(zone);
            JSONArray array = item.optJSONArray("hourly");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject entry = array.getJSONObject(i);
                // "time" is the local hour as hmm: "0", "100" ... "2300".
                int hourOfDay = entry.optInt("time") / 100;
                // With pattern H, the date text plus " 13" parses as 13:00 local time on that
                // date.
                long time = Conditions.time(hourFormat, text + " " + hourOfDay);
                OneHoursWeatherWo hour = new OneHoursWeatherWo();
                hour.setDate(time);
                // Without the service's flag, an hour counts as day from sunrise up to sunset. It
                // always counts as day when the day has no sunrise time (0).
                boolean day = entry.has("isdaytime") ? "yes".equals(entry.optString("isdaytime"))
                        : sunRise == 0 || (time >= sunRise && time < sunSet);
                setCondition(hour, entry, day, language);
                hour.setTemperature(entry.optDouble("tempC", 0));
                hour.setFeelTemperature(entry.optDouble("FeelsLikeC", 0));
                hour.setPressure(entry.optInt("pressure"));
                hour.setRelativeHumidity(entry.optInt("humidity"));
                hour.setVisibility(entry.optDouble("visibility", 0));
                hour.setUVIndexValue(entry.optInt("uvIndex"));
                hour.setUVIndexCategory(Conditions.uvCategory(entry.optInt("uvIndex")));
                // The larger of the two chances is taken rather than a combination: rain 20 and
                // snow 65 give 65.
                hour.setPrecipitationProbability(Math.max(entry.optInt("chanceofrain"), entry.optInt("chanceofsnow")));
                hour.setPrecipitation(entry.optDouble("precipMM", 0));
                setWind(hour, entry, "WindGustKmph");
                hours.add(hour);
                hoursOfDay.add(hourOfDay);
            }
        }

        /**
         * next is the following Day, or null for the last one. The icon, phrase, tip and wind come
         * from the daytime half, and the chance of precipitation is the larger of the two halves.
         * The precipitation total sums only this day's own hours, not the early hours borrowed
         * from next.
         */
        OneDayWeather toForecast(Day next) {
            OneDayWeather day = new OneDayWeather();
            day.setDate(date);
            day.setSunRise(sunRise);
            day.setSunSet(sunSet);
            JSONArray astronomy = item.optJSONArray("astronomy");
            JSONObject sky = astronomy == null ? null : astronomy.optJSONObject(0);
            if (sky != null) {
                day.setMoonRise(moonTime(sky.optString("moonrise")));
                day.setMoonSet(moonTime(sky.optString("moonset")));
                String phase = sky.optString("moon_phase");
                day.setMoonPhaseDescribe(phase);
                // A missing moon_illumination defaults to -1, which moonFraction passes back as
                // -1.
                day.setMoonPhaseNumber(moonFraction(phase, sky.optDouble("moon_illumination", -1)));
            }
            day.setMaxTemperature(item.optDouble("maxtempC", 0));
            day.setMinTemperature(item.optDouble("mintempC", 0));
            // The extremes are starting points, so the first hour sets both values. They are
            // stored only when there is at least one hour; otherwise the OneDayWeather keeps its
            // own values.
            double maxFeel = -Double.MAX_VALUE;
            double minFeel = Double.MAX_VALUE;
            double precipitation = 0;
            for (OneHoursWeatherWo hour : hours) {
                maxFeel = Math.max(maxFeel, hour.getFeelTemperature());
                minFeel = Math.min(minFeel, hour.getFeelTemperature());
                precipitation += hour.getPrecipitation();
            }
            if (!hours.isEmpty()) {
                day.setMaxFeelTemperature(maxFeel);
                day.setMinFeelTemperature(minFeel);
            }
            // The daily UV comes from the day entry itself, not from the hours.
            int uv = item.optInt("uvIndex");
            day.setUVIndexValue(uv);
            day.setUVIndexCategory(Conditions.uvCategory(uv));

            List<OneHoursWeatherWo> daytime = new ArrayList<>();
            List<OneHoursWeatherWo> night = new ArrayList<>();
            for (int i = 0; i < hours.size(); i++) {
                int hourOfDay = hoursOfDay.get(i);
                // Hours 06 to 17 form the day half and hours 18 to 23 the night. Hours 00 to 05
                // join this night only on the last day; on other days the previous day's night
                // takes them. The first day's 00 to 05 hours therefore belong to no half.
                if (hourOfDay >= 6 && hourOfDay < 18) {
                    daytime.add(hours.get(i));
                } else if (hourOfDay >= 18 || next == null) {
                    night.add(hours.get(i));
                }
            }
            // The night runs into the next morning.
            for (int i = 0; next != null && i < next.hours.size(); i++) {
                if (next.hoursOfDay.get(i) < 6) {
                    night.add(next.hours.get(i));
                }
            }
            DayNightWeatherWo dayHalf = half(daytime);
            DayNightWeatherWo nightHalf = half(night);
            day.setDaytimeWeather(dayHalf);
            day.setEveningWeather(nightHalf);
            // When no hours fall between 06 and 17, half returns a blank DayNightWeatherWo, and
            // the day's icon, phrase and wind take its unset values.
            day.setWeatherIcon(dayHalf.getWeatherIcon());
            day.setWeatherPhrase(dayHalf.getWeatherPhrase());
            day.setWeatherTip(dayHalf.getWeatherPhrase());
            day.setPrecipitationProbability(Math.max(dayHalf.getPrecipitationProbability(), nightHalf.getPrecipitationProbability()));
            day.setPrecipitation(precipitation);
            day.setWindSpeed(dayHalf.getWindSpeed());
            day.setWindGust(dayHalf.getWindGust());
            day.setWindDirection(dayHalf.getWindDirection());
            day.setWindDirectionName(dayHalf.getWindDirectionName());
            return day;
        }

        /** A moonrise or moonset ("01:08 PM") as a time of this day; 0 for "No moonrise". */
        private long moonTime(String time) {
            // The date is read again from the raw entry, and the moon time is parsed the same way
            // as the sun times, in the answer's zone.
            return Conditions.time(timeFormat, item.optString("date") + " " + time);
        }
    }

    /**
     * A half of a day: the sky of its most frequent hour (the earliest on a tie), the highest
     * chance of precipitation, the summed precipitation, the mean wind and the highest gust.
     */
    private static DayNightWeatherWo half(List<OneHoursWeatherWo> hours) {
        DayNightWeatherWo half = new DayNightWeatherWo();
        // An empty list gets a half with only its own initial values. The early return also keeps
        // the mean wind below from dividing by zero.
        if (hours.isEmpty()) {
            return half;
        }
        Map<Integer, Integer> counts = new HashMap<>();
        OneHoursWeatherWo main = hours.get(0);
        int best = 0;
        double speed = 0;
        for (OneHoursWeatherWo hour : hours) {
            // The icon that first reaches a higher count wins, and a later icon must strictly
            // exceed it. With icons 3, 3, 12, 12, the 3 reaches 2 at the second hour and 12 only
            // ties, so that second hour becomes main.
            int count = counts.containsKey(hour.getWeatherIcon()) ? counts.get(hour.getWeatherIcon()) + 1 : 1;
            counts.put(hour.getWeatherIcon(), count);
            if (count > best) {
                best = count;
                main = hour;
            }
            // Chance and gust keep a running maximum and precipitation a running sum, each
            // starting from the new half's own value.
            half.setPrecipitationProbability(Math.max(half.getPrecipitationProbability(), hour.getPrecipitationProbability()));
            half.setPrecipitation(half.getPrecipitation() + hour.getPrecipitation());
            half.setWindGust(Math.max(half.getWindGust(), hour.getWindGust()));
            speed += hour.getWindSpeed();
        }
        half.setWeatherIcon(main.getWeatherIcon());
        half.setWeatherPhrase(main.getWeatherPhrase());
        half.setWeatherDescribeLong(main.getWeatherPhrase());
        // Mean over the hours: 10, 20 and 30 km/h give 20.
        half.setWindSpeed(speed / hours.size());
        // Direction comes from the chosen hour rather than a mean. An arithmetic mean of 350 and
        // 10 degrees would give 180.
        half.setWindDirection(main.getWindDirection());
        half.setWindDirectionName(main.getWindDirectionName());
        return half;
    }

    /**
     * The fraction of the lunar cycle from the phase name and the lit percentage: lit = (1 -
     * cos(2 pi f)) / 2, waxing in the first half of the cycle.
     */
    static double moonFraction(String phase, double illumination) {
        // A negative illumination means the answer had none, and -1 is returned for it.
        if (illumination < 0) {
            return -1;
        }
        // This inverts lit = (1 - cos 2πf)/2 into f = acos(1 - 2·lit)/2π, with the cosine argument
        // clamped to [-1, 1], giving f in [0, 0.5]. At 50 % lit, acos(0)/2π = 0.25, and a phase
        // starting with "Waning" or "Last" turns this into 1 - 0.25 = 0.75.
        double f = Math.acos(Math.max(-1, Math.min(1, 1 - 2 * illumination / 100d))) / (2 * Math.PI);
        return phase.startsWith("Waning") || phase.startsWith("Last") ? 1 - f : f;
    }

    /** The sky: {"weatherCode": "116", "weatherDesc": [{"value": "Partly cloudy"}]}, "lang_fr"... */
    private static void setCondition(BaseWeather weather, JSONObject item, boolean day, String language) {
        // A missing weatherCode counts as 113, which maps to the same icons as the default branch.
        weather.setWeatherIcon(iconOfCode(item.optInt("weatherCode", 113), day));
        // A description in the requested language, for example lang_fr, is preferred. Without it
        // the plain weatherDesc is used, and with neither the phrase is empty.
        JSONArray texts = item.optJSONArray("lang_" + language);
        if (texts == null) {
            texts = item.optJSONArray("weatherDesc");
        }
        JSONObject text = texts == null ? null : texts.optJSONObject(0);
        weather.setWeatherPhrase(text == null ? "" : text.optString("value").trim());
    }

    /** Wind in km/h and degrees. */
    private static void setWind(BaseWeather weather, JSONObject item, String gustField) {
        // Missing numbers become 0. An empty 16-point name is replaced by one that
        // Conditions.compass derives from the degrees.
        weather.setWindSpeed(item.optDouble("windspeedKmph", 0));
        weather.setWindGust(item.optDouble(gustField, 0));
        double direction = item.optDouble("winddirDegree", 0);
        weather.setWindDirection(direction);
        String name = item.optString("winddir16Point");
        weather.setWindDirectionName(name.isEmpty() ? Conditions.compass(direction) : name);
    }

    /** The AccuWeather icon (1-44, night icons 33-44) of a WorldWeatherOnline weather code. */
    static int iconOfCode(int code, boolean day) {
        // Codes with a single return give the same icon by day and by night. Any code not listed
        // gets the same pair as 113.
        switch (code) {
            case 113:
                return day ? 1 : 33;
            case 116:
                return day ? 3 : 35;
            case 119:
                return 7;
            case 122:
                return 8;
            case 143:
            case 248:
            case 260:
                return 11;
            case 176:
            case 353:
                return day ? 14 : 39;
            case 179:
            case 227:
            case 323:
            case 326:
                return day ? 19 : 43;
            case 368:
                return day ? 21 : 43;
            case 182:
            case 317:
            case 320:
            case 362:
            case 365:
                return 25;
            case 185:
            case 281:
            case 284:
            case 311:
            case 314:
                return 26;
            case 200:
            case 386:
            case 392:
                return day ? 17 : 41;
            case 389:
            case 395:
                return day ? 15 : 42;
            case 263:
            case 266:
            case 293:
            case 296:
                return day ? 12 : 40;
            case 356:
            case 359:
                return day ? 13 : 40;
            case 299:
            case 302:
            case 305:
            case 308:
                return 18;
            case 230:
            case 329:
            case 332:
            case 335:
            case 338:
                return 22;
            case 371:
                return day ? 23 : 44;
            case 350:
            case 374:
            case 377:
                return 24;
            default:
                return day ? 1 : 33;
        }
    }
}
