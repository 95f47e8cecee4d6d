package com.prisario.weather.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * A city and, once loaded, its weather. The names come in the app language (localized) and in
 * English; the display getters prefer the localized one. The placeholder city ("current location"
 * before any is known) has an empty key and is the default city.
 *
 * Two cities are equal when they have the same key and are both, or both not, the location city:
 * the location city and the same city saved as a normal entry are two entries of the list (CityDao
 * stores them under two keys).
 */
public class City implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The time offset when none is known. */
    public static final float UNKNOWN_TIME_OFFSET = -100f;

    private String cityKey = "";
    private String localizedCityName;
    private String enCityName;
    private String localParentCityName;
    private String enParentCityName;
    private String localizedAreaName;
    private String enAreaName;
    private String localizedCountryName;
    private String enCountryName;
    /** ISO 3166 country code, e.g. "FR". */
    private String countryId;
    private String localizedRegionName;
    private String enRegionName;
    /** Degrees; (0, 0) means unknown. */
    private double latitude;
    private double longitude;
    /** Time zone id, e.g. "Europe/Paris". */
    private String timeZoneName;
    /** Offset from GMT in hours (5.5 for India); UNKNOWN_TIME_OFFSET when unknown. */
    private float timeOffset = UNKNOWN_TIME_OFFSET;
    /** True for the city found by locating the device. */
    private boolean location;
    /** Search results only: true when the city is already in the user's list. */
    private boolean added;

    private CurrentWeather currentWeather;
    private List<OneDayWeather> m10DayWeather = new ArrayList<>();
    private List<OneHoursWeather> m24HoursWeather = new ArrayList<>();
    private List<Alert> alerts = new ArrayList<>();
    private AirQuality airQuality;
    private List<Indices> indices = new ArrayList<>();

    private transient TimeZone cachedTimeZone;
    private transient String cachedZoneName;
    private transient float cachedZoneOffset;

    public String getCityKey() {
        return cityKey;
    }

    public void setCityKey(String cityKey) {
        this.cityKey = cityKey;
    }

    /** The placeholder city: no key yet. */
    public boolean isDefault() {
        return cityKey == null || cityKey.isEmpty();
    }

    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public String getCityName() {
        return pick(localizedCityName, enCityName);
    }

    /** The city this place belongs to (AccuWeather's ParentCity); a city with none is its own. */
    public String getParentCityName() {
        String parent = pick(localParentCityName, enParentCityName);
        return parent.isEmpty() ? getCityName() : parent;
    }

    public String getAreaName() {
        return pick(localizedAreaName, enAreaName);
    }

    public String getCountryName() {
        return pick(localizedCountryName, enCountryName);
    }

    private static String pick(String localized, String english) {
        if (localized != null && !localized.isEmpty()) {
            return localized;
        }
        return english == null ? "" : english;
    }

    public String getLocalizedCityName() {
        return localizedCityName;
    }

    public void setLocalizedCityName(String localizedCityName) {
        this.localizedCityName = localizedCityName;
    }

    public String getEnCityName() {
        return enCityName;
    }

    public void setEnCityName(String enCityName) {
        this.enCityName = enCityName;
    }

    public String getLocalParentCityName() {
        return localParentCityName;
    }

    public void setLocalParentCityName(String localParentCityName) {
        this.localParentCityName = localParentCityName;
    }

    public String getEnParentCityName() {
        return enParentCityName;
    }

    public void setEnParentCityName(String enParentCityName) {
        this.enParentCityName = enParentCityName;
    }

    public String getLocalizedAreaName() {
        return localizedAreaName;
    }

    public void setLocalizedAreaName(String localizedAreaName) {
        this.localizedAreaName = localizedAreaName;
    }

    public String getEnAreaName() {
        return enAreaName;
    }

    public void setEnAreaName(String enAreaName) {
        this.enAreaName = enAreaName;
    }

    public String getLocalizedCountryName() {
        return localizedCountryName;
    }

    public void setLocalizedCountryName(String localizedCountryName) {
        this.localizedCountryName = localizedCountryName;
    }

    public String getEnCountryName() {
        return enCountryName;
    }

    public void setEnCountryName(String enCountryName) {
        this.enCountryName = enCountryName;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getLocalizedRegionName() {
        return localizedRegionName;
    }

    public void setLocalizedRegionName(String localizedRegionName) {
        this.localizedRegionName = localizedRegionName;
    }

    public String getEnRegionName() {
        return enRegionName;
    }

    public void setEnRegionName(String enRegionName) {
        this.enRegionName = enRegionName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public void setTimeZoneName(String timeZoneName) {
        this.timeZoneName = timeZoneName;
    }

    public float getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(float timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * The city's zone: the zone named by timeZoneName when it is a known id, else a fixed zone at
     * timeOffset hours from GMT, else the device's zone.
     */
    public TimeZone getTimeZone() {
        TimeZone zone = cachedTimeZone;
        if (zone != null && Objects.equals(cachedZoneName, timeZoneName) && cachedZoneOffset == timeOffset) {
            return zone;
        }
        zone = null;
        if (timeZoneName != null && !timeZoneName.trim().isEmpty()) {
            String name = timeZoneName.trim();
            TimeZone named = TimeZone.getTimeZone(name);
            // An unknown id comes back as GMT.
            if (!"GMT".equals(named.getID()) || "GMT".equalsIgnoreCase(name)) {
                zone = named;
            }
        }
        if (zone == null && timeOffset != UNKNOWN_TIME_OFFSET) {
            int offsetMillis = Math.round(timeOffset * 3600000f);
            int minutes = Math.abs(offsetMillis) / 60000;
            String id = String.format(Locale.ENGLISH, "GMT%c%02d:%02d",
                    offsetMillis < 0 ? '-' : '+', minutes / 60, minutes % 60);
            zone = new SimpleTimeZone(offsetMillis, id);
        }
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        cachedTimeZone = zone;
        cachedZoneName = timeZoneName;
        cachedZoneOffset = timeOffset;
        return zone;
    }

    /**
     * Whether the instant is between sunrise and sunset in this city. The sunrise and sunset of
     * the forecast day holding the instant are used (today's when that day is not in the
     * forecast), compared by time of day in the city's zone. Without them, 06:00 to 18:00 counts
     * as day.
     */
    public boolean isDayTime(long timeMillis) {
        TimeZone zone = getTimeZone();
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(timeMillis);
        int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        OneDayWeather day = findDay(timeMillis, zone);
        if (day != null && day.getSunRise() > 0 && day.getSunSet() > 0) {
            calendar.setTimeInMillis(day.getSunRise());
            int sunRise = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            calendar.setTimeInMillis(day.getSunSet());
            int sunSet = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            if (sunRise < sunSet) {
                return minuteOfDay >= sunRise && minuteOfDay < sunSet;
            }
            // Sunset after midnight in the city's zone.
            return minuteOfDay >= sunRise || minuteOfDay < sunSet;
        }
        return minuteOfDay >= 6 * 60 && minuteOfDay < 18 * 60;
    }

    private OneDayWeather findDay(long timeMillis, TimeZone zone) {
        if (m10DayWeather == null || m10DayWeather.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        format.setTimeZone(zone);
        String wanted = format.format(timeMillis);
        String today = format.format(System.currentTimeMillis());
        OneDayWeather todayWeather = null;
        for (OneDayWeather day : m10DayWeather) {
            if (day == null) {
                continue;
            }
            String date = format.format(day.getDate());
            if (date.equals(wanted)) {
                return day;
            }
            if (todayWeather == null && date.equals(today)) {
                todayWeather = day;
            }
        }
        return todayWeather != null ? todayWeather : m10DayWeather.get(0);
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(CurrentWeather currentWeather) {
        this.currentWeather = currentWeather;
    }

    /** The daily forecast, never null (empty until loaded). */
    public List<OneDayWeather> getM10DayWeather() {
        return m10DayWeather;
    }

    public void setM10DayWeather(List<OneDayWeather> m10DayWeather) {
        this.m10DayWeather = copy(m10DayWeather);
    }

    /** The hourly forecast, never null (empty until loaded). */
    public List<OneHoursWeather> getM24HoursWeather() {
        return m24HoursWeather;
    }

    public void setM24HoursWeather(List<OneHoursWeather> m24HoursWeather) {
        this.m24HoursWeather = copy(m24HoursWeather);
    }

    /** The alerts in force, never null. */
    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = copy(alerts);
    }

    public AirQuality getAirQuality() {
        return airQuality;
    }

    public void setAirQuality(AirQuality airQuality) {
        this.airQuality = airQuality;
    }

    /** The lifestyle indices, never null. */
    public List<Indices> getIndices() {
        return indices;
    }

    public void setIndices(List<Indices> indices) {
        this.indices = copy(indices);
    }

    /** Drops all weather (current, forecasts, alerts, air quality, indices); the city info stays. */
    public void reset() {
        currentWeather = null;
        m10DayWeather = new ArrayList<>();
        m24HoursWeather = new ArrayList<>();
        alerts = new ArrayList<>();
        airQuality = null;
        indices = new ArrayList<>();
    }

    /** Keeps the lists serializable whatever list the caller hands in (AirQuality's too). */
    static <T> List<T> copy(List<T> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        return list instanceof ArrayList ? list : new ArrayList<>(list);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof City)) {
            return false;
        }
        City other = (City) o;
        return location == other.location && Objects.equals(cityKey, other.cityKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cityKey, location);
    }
}
