/*
 * Holds the user's chosen display units as one lazily created shared instance and turns metric
 * values into display strings. init stores a Context and calls the load methods, which read each
 * unit index from WeatherPreferences and look up the matching label in a resource string array.
 * The converters take km/h, millimetres, hPa, Celsius or kilometres and scale them by the stored
 * index. The formatters convert, render with a one- or three-decimal DecimalFormat and optionally
 * append the label. Until init runs, the indexes are 0 and the labels are null, so conversions
 * stay metric.
 */
package com.prisario.weather.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.prisario.weather.entity.OneDayWeather;
import com.lb.library.AppContextHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import weather.local.weather.forecast.channel.R;

public class WeatherUnits {

    /**
     * Each table holds 12 upper bounds for one wind unit; getWindSpeedLevel returns the first
     * index whose bound is at least the speed, so levels run from 0 to 12.
     */
    public static final double[] kmhBeaufortLimits = new double[]{3.0d, 6.0d, 12.0d, 20.0d, 29.0d, 39.0d, 50.0d, 62.0d, 75.0d, 89.0d, 103.0d, 118.0d};
    public static final double[] mphBeaufortLimits = new double[]{2.0d, 4.0d, 8.0d, 13.0d, 19.0d, 25.0d, 32.0d, 39.0d, 47.0d, 55.0d, 64.0d, 73.0d};
    public static final double[] msBeaufortLimits = new double[]{0.3d, 1.6d, 3.4d, 5.6d, 8.0d, 10.8d, 13.9d, 17.2d, 20.8d, 24.5d, 28.5d, 32.7d};
    public static final double[] knotBeaufortLimits = new double[]{1.0d, 4.0d, 7.0d, 11.0d, 17.0d, 22.0d, 28.0d, 34.0d, 41.0d, 48.0d, 56.0d, 64.0d};
    public static final double[] ratioWindLimits = new double[]{2.0d, 6.0d, 11.0d, 19.0d, 27.0d, 36.0d, 46.0d, 57.0d, 69.0d, 81.0d, 94.0d, 107.0d};
    /**
     * Returned by getFontScale for any font index outside 1 to 5.
     */
    public static float fontScale = 1.0f;
    /**
     * Volatile so that the double-checked locking in getInstance never exposes a half-built
     * instance to another thread.
     */
    private static volatile WeatherUnits instance;
    /**
     * Both formats drop trailing zeros: 3.0 prints as "3" and 2.26 as "2.3" under "#.#".
     */
    private final DecimalFormat oneDecimalFormat;
    private final DecimalFormat threeDecimalFormat;
    private final String systemTimeFormat;
    /**
     * Each index below is the stored preference value, and each unit string is the entry at that
     * index in the matching resource array; both are refreshed only by the load methods.
     */
    private String dateUnit;
    private int fontSizeIndex;
    private String fontSizeUnit;
    private String precipitationUnit;
    private int precipitationIndex;
    private String temperatureUnit;
    private int temperatureIndex = 0;
    private String pressureUnit;
    private int pressureIndex;
    private String timeUnit;
    private String visibilityUnit;
    private int visibilityIndex;
    private String windSpeedUnit;
    private int windSpeedIndex;
    /**
     * Set by init and used by every load method to reach resources, so a load method called before
     * init fails.
     */
    private Context context;


    public WeatherUnits() {
        // The separator is forced to '.', so output does not follow a locale that uses a decimal
        // comma.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        this.oneDecimalFormat = new DecimalFormat("#.#");
        this.oneDecimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        this.threeDecimalFormat = new DecimalFormat("#.###");
        this.threeDecimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        // Read once per instance, so later changes to the system setting are not seen. A null or
        // empty value is handled in is12HourClock.
        systemTimeFormat = android.provider.Settings.System.getString(AppContextHolder.getInstance().getContext().getContentResolver(), Settings.System.TIME_12_24);
    }


    /**
     * The constructor reads a system setting through AppContextHolder, so that holder must already
     * have a context on the first call.
     */
    public static WeatherUnits getInstance() {
        if (instance == null) {
            synchronized (WeatherUnits.class) {
                if (instance == null) {
                    instance = new WeatherUnits();
                }
            }
        }
        return instance;
    }

    /**
     * Id 1 gives a plain degree sign, 2 gives ℃ or ℉ by temperature unit, and any other id gives
     * no symbol.
     */
    private String getUnitSymbol(int symbolId) {
        switch (symbolId) {
            case 1:
                return "°";
            case 2:
                return this.temperatureIndex == 0 ? "℃" : "℉";
            default:
                return "";
        }
    }

    public String formatVisibilityRaw(double km, boolean withUnit) {
        String format = this.oneDecimalFormat.format(convertVisibility(km));
        if (withUnit) {
            format = format + this.visibilityUnit;
        }
        return format;
    }

    /**
     * The nested choice maps index 1 to mph, 2 to m/s, 3 to knots, 4 to ratioWindLimits, and
     * anything else to km/h. Example in km/h: 25 passes 3, 6, 12 and 20 and is at most 29, so the
     * level is 4; anything above 118 returns 12.
     */
    public int getWindSpeedLevel(double kmh) {
        double convertWindSpeed = convertWindSpeed(kmh);
        double[] limits = this.windSpeedIndex != 1 ? this.windSpeedIndex != 2 ? this.windSpeedIndex != 3 ? this.windSpeedIndex != 4 ? kmhBeaufortLimits : ratioWindLimits : knotBeaufortLimits : msBeaufortLimits : mphBeaufortLimits;
        for (int i = 0; i < limits.length; i++) {
            if (convertWindSpeed <= limits[i]) {
                return i;
            }
        }
        return limits.length;
    }

    /**
     * Input is km/h. For example, 36 km/h becomes 10 in m/s, and index 0 or any unknown index
     * returns the value unchanged.
     */
    public double convertWindSpeed(double kmh) {
        switch (this.windSpeedIndex) {
            case 1: //mph
                return kmh * 0.6213712096214294d;
            case 2://ms
                return (kmh * 5.0d) / 18.0d;
            case 3: //knot
                return kmh * 0.5399569869041443d;
            case 4:
                return kmh * 0.9113439917564392d;
            default:
                return kmh;
        }
    }

    public String formatWindSpeed(double kmh, boolean withUnit) {
        return formatWindSpeedFull(kmh, withUnit, true);
    }

    public String formatWindSpeedFull(double kmh, boolean withUnit, boolean roundToInt) {
        double convertWindSpeed = convertWindSpeed(kmh);
        String str;
        if (roundToInt) {
            // Math.round rounds halves up, so 10.5 gives "11".
            str = String.valueOf(Math.round(convertWindSpeed));
        } else {
            str = this.oneDecimalFormat.format(convertWindSpeed);
        }
        if (withUnit) {
            str = str + this.windSpeedUnit;
        }
        return str;
    }


    /**
     * Each load method indexes a resource array with the stored preference, so every stored index
     * must be a valid position in its array.
     */
    public void init(Context mContext) {
        this.context = mContext;
        loadTemperatureUnit();
        loadTimeUnit();
        loadDateUnit();
        loadPrecipitationUnit();
        loadWindSpeedUnit();
        loadPressureUnit();
        loadVisibilityUnit();
        loadFontSizeUnit();
    }

    // Returns true when times are shown in the 12-hour form.
    public boolean is12HourClock() {
        // -1 follows the system: a stored system value of "12" means 12-hour, any other non-empty
        // value means 24-hour, and a null or empty value defers to DateFormat.is24HourFormat.
        // Otherwise 1 means 12-hour and any other value means 24-hour.
        int unitTime = WeatherPreferences.getInstance().getUnitSetting("unit_time");
        if (unitTime == -1) {
            return TextUtils.isEmpty(systemTimeFormat) ? !DateFormat.is24HourFormat(AppContextHolder.getInstance().getContext()) : "12".equals(systemTimeFormat);
        } else {
            return unitTime == 1;
        }
    }

    public void loadDateUnit() {
        int interval = WeatherPreferences.getInstance().getUnitSetting("unit_date");
        // The raw preference is used as the array index, with no shift.
        this.dateUnit = context.getResources().getStringArray(R.array.unit_date)[interval];
    }

    public void loadFontSizeUnit() {
        fontSizeIndex = WeatherPreferences.getInstance().getUnitSetting("unit_font_size");
        fontSizeUnit = context.getResources().getStringArray(R.array.unit_font_size)[fontSizeIndex];
    }

    public void loadPrecipitationUnit() {
        precipitationIndex = WeatherPreferences.getInstance().getUnitSetting("unit_precipitation");
        precipitationUnit = context.getResources().getStringArray(R.array.unit_precipitation)[precipitationIndex];
    }

    public void loadPressureUnit() {
        pressureIndex = WeatherPreferences.getInstance().getUnitSetting("unit_pressure");
        pressureUnit = context.getResources().getStringArray(R.array.unit_pressure)[pressureIndex];
    }

    public void loadTemperatureUnit() {
        temperatureIndex = WeatherPreferences.getInstance().getUnitSetting("unit_temperature");
        temperatureUnit = context.getResources().getStringArray(R.array.unit_temperature)[temperatureIndex];
    }

    public void loadTimeUnit() {
        int unitTime = WeatherPreferences.getInstance().getUnitSetting("unit_time");
        String[] timeUnits = context.getResources().getStringArray(R.array.unit_time);
        // The preference is shifted by one for the array: -1 (follow system) takes entry 0, 0
        // takes entry 1 and 1 takes entry 2. Other values leave timeUnit as it was.
        switch (unitTime) {
            case -1:
                this.timeUnit = timeUnits[0];
                break;
            case 0:
                this.timeUnit = timeUnits[1];
                break;
            case 1:
                this.timeUnit = timeUnits[2];
                break;
            default:
                break;
        }
    }

    public void loadVisibilityUnit() {
        visibilityIndex = WeatherPreferences.getInstance().getUnitSetting("unit_visibility");
        visibilityUnit = context.getResources().getStringArray(R.array.unit_visibility)[visibilityIndex];
    }

    public void loadWindSpeedUnit() {
        windSpeedIndex = WeatherPreferences.getInstance().getUnitSetting("unit_wind_speed");
        windSpeedUnit = context.getResources().getStringArray(R.array.unit_wind_speed)[windSpeedIndex];
    }

    public String getDateUnit() {
        return dateUnit;
    }

    public float getFontScale() {
        // Index 0 and any unknown index fall back to the static fontScale, 1.0 unless changed
        // elsewhere.
        switch (fontSizeIndex) {
            case 1:
                return 0.8f;
            case 2:
                return 1.0f;
            case 3:
                return 1.1f;
            case 4:
                return 1.2f;
            case 5:
                return 1.3f;
            default:
                return fontScale;
        }
    }

    public String getFontSizeUnit() {
        return fontSizeUnit;
    }

    public String getPrecipitationUnit() {
        return precipitationUnit;
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }


    public String getVisibilityUnit() {
        return visibilityUnit;
    }

    public String getWindSpeedUnit() {
        return windSpeedUnit;
    }

    public int getWindSpeedIndex() {
        return windSpeedIndex;
    }

    public String formatRaw(double d) {
        return oneDecimalFormat.format(d);
    }

    public String formatDailyTemperature(OneDayWeather oneDayWeather) {
        // Maximum first, plain degree sign, whole numbers: a day of 25.4 and 18.6 °C gives
        // "25°/19°".
        return formatDailyRange(oneDayWeather, true, 1, true);
    }

    public String formatDailyTemperatureUnit(OneDayWeather oneDayWeather, boolean maxFirst, int symbolId) {
        return formatDailyRange(oneDayWeather, maxFirst, symbolId, true);
    }

    public String formatDailyRange(OneDayWeather oneDayWeather, boolean maxFirst, int symbolId, boolean rounded) {
        double convertTemperature = convertTemperature(oneDayWeather.getMaxTemperature());
        double convertTemperature2 = convertTemperature(oneDayWeather.getMinTemperature());
        // rounded gives whole degrees. maxFirst puts the maximum first ("25°/18°"); false puts the minimum
        // first ("18°/25°").
        String max = rounded ? String.valueOf(Math.round(convertTemperature)) : this.oneDecimalFormat.format(convertTemperature);
        String min = rounded ? String.valueOf(Math.round(convertTemperature2)) : this.oneDecimalFormat.format(convertTemperature2);
        // The same symbol follows both numbers, and an unknown symbolId leaves them bare.
        String unitSymbol = getUnitSymbol(symbolId);
        if (maxFirst) {
            return max + unitSymbol + "/" + min + unitSymbol;
        }
        return min + unitSymbol + "/" + max + unitSymbol;
    }

    public double convertPrecipitation(double convertMillsToInch) {
        // Input is millimetres: index 1 divides by 10 (12.7 becomes 1.27), index 2 multiplies by
        // 0.03937 (12.7 becomes about 0.5).
        switch (precipitationIndex) {
            case 1:
                return convertMillsToInch / 10.0d;
            case 2:
                return convertMillsToInch * 0.03937d;
            default:
                return convertMillsToInch;
        }
    }

    public String formatPrecipitation(double d) {
        return formatPrecipitationWithUnit(d, true);
    }

    public String formatPrecipitationWithUnit(double convertPrecipitation, boolean withUnit) {
        convertPrecipitation = convertPrecipitation(convertPrecipitation);
        // Index 2 values are small, so they get three decimals: 0.4 mm becomes 0.015748, printed
        // as "0.016" rather than the "0" one decimal would give.
        DecimalFormat decimalFormat = precipitationIndex == 2 ? this.threeDecimalFormat : this.oneDecimalFormat;
        String str = decimalFormat.format(convertPrecipitation);
        if (withUnit) {
            str = str + this.precipitationUnit;
        }
        return str;
    }

    public String formatPressure(int hPa) {
        StringBuilder sb;
        DecimalFormat decimalFormat;
        float f;
        // Input is hPa; for 1013: index 1 divides by 1013.25 ("1"), index 2 scales by 0.1
        // ("101.3"), index 3 by 0.75 ("759.8"), and index 4 by 0.029529987 ("29.914"). The default
        // appends the integer unchanged.
        switch (pressureIndex) {
            case 1:
                sb = new StringBuilder();
                decimalFormat = this.threeDecimalFormat;
                f = ((float) hPa) / 1013.25f;
                sb.append(decimalFormat.format(f));
                break;
            case 2:
                sb = new StringBuilder();
                decimalFormat = this.oneDecimalFormat;
                f = ((float) hPa) * 0.1f;
                sb.append(decimalFormat.format(f));
                break;
            case 3:
                sb = new StringBuilder();
                decimalFormat = this.oneDecimalFormat;
                f = ((float) hPa) * 0.75f;
                sb.append(decimalFormat.format(f));
                break;
            case 4:
                sb = new StringBuilder();
                decimalFormat = this.threeDecimalFormat;
                f = ((float) hPa) * 0.029529987f;
                sb.append(decimalFormat.format(f));
                break;
            default:
                sb = new StringBuilder();
                sb.append(hPa);
                break;
        }
        sb.append(pressureUnit);
        return sb.toString();
    }

    public double convertTemperature(double celsius) {
        // The factor is 1.8 as widened from a float, so 20 °C gives 67.99999…; the formatters'
        // rounding turns that into 68.
        return temperatureIndex == 1 ?  (1.7999999523162842d * celsius) + 32.0d : celsius;
    }

    public String formatTemperatureDegree(double celsius) {
        // With index 1 the value is (celsius − 4) × 2 + 6, so 20 gives "38°". The int cast
        // truncates toward zero rather than rounding, and index 0 truncates Celsius, so 21.7 gives
        // "21°".
        return ((int) (temperatureIndex == 1 ? (((celsius - 4.0d) * 2.0d) + 6.0d) : celsius)) + "°";
    }

    public String formatTemperature(double celsius, boolean withUnit) {
        return formatTemperatureFull(celsius, withUnit, true);
    }

    public String formatTemperatureFull(double convertTemperature, boolean formatWithUnit, boolean formatAsInteger) {
        // Input is Celsius and is converted first; Math.round rounds halves up, so −0.5 gives "0"
        // and 20.5 gives "21".
        convertTemperature = convertTemperature(convertTemperature);
        String temperatureStr;
        if (formatAsInteger) {
            temperatureStr = String.valueOf(Math.round(convertTemperature));
        } else {
            temperatureStr = this.oneDecimalFormat.format(convertTemperature);
        }
        StringBuilder temperatureStrBuilder;
        // With the unit the label from the resource array is appended, and without it a bare
        // degree sign is used, so the output is never unmarked.
        if (formatWithUnit) {
            temperatureStrBuilder = new StringBuilder();
            temperatureStrBuilder.append(temperatureStr);
            temperatureStrBuilder.append(temperatureUnit);
        } else {
            temperatureStrBuilder = new StringBuilder();
            temperatureStrBuilder.append(temperatureStr);
            temperatureStrBuilder.append("°");
        }
        return temperatureStrBuilder.toString();
    }

    public double convertVisibility(double km) {
        // Input is kilometres: index 1 turns it into miles with the same factor as wind speed, and
        // index 2 multiplies by 1000.
        switch (visibilityIndex) {
            case 1:
                return 0.6213712096214294d * km;
            case 2:
                return km * 1000.0d;
            default:
                return km;
        }
    }

    public String formatVisibilityDecimal(double km) {
        // Unlike formatVisibilityRaw this always shows one decimal and no unit: 10 km gives
        // "10.0", and 1.26 km gives 13 tenths, printed as "1.3".
        long round = Math.round(convertVisibility(km) * 10.0d);
        return "" + (round / 10) + '.' + (round % 10);
    }

    public String formatVisibilityWithUnit(double km) {
        return formatVisibilityRaw(km, true);
    }

}
