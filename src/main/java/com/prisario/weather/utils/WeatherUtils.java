/*
 * Static helpers for a weather screen. They compare and copy cities, check whether cached weather
 * or alerts match the current locale language, and map AQI, UV index and moon phase values to
 * string or drawable resources. They also decide whether forecast lists need redrawing, order the
 * index cards by a saved sequence, and build the air quality and UV level dialogs. The class keeps
 * no state of its own; the singletons WeatherRepository, WeatherPreferences, TempRemindSwitch and
 * LanguageManager supply the shared state. The moon phase helpers share one 1 to 8 index:
 * getMoonPhaseIndex or getMoonPhaseIndexByName produce it, and getMoonPhaseIconRes and
 * getMoonPhaseStringRes consume it.
 */
package com.prisario.weather.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.prisario.weather.entity.AirQuality;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.Indices;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.view.aqi.DialogAirQIndexView;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StreamUtils;

import app.common.locale.LanguageManager;
import app.city.manager.TempRemindSwitch;
import app.core.weather.module.data.WeatherRepository;

import java.util.Iterator;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class WeatherUtils {

    /**
     * This is the plain negation of isSameCity, so a null city or two cities with empty keys count
     * as different.
     */
    public static boolean isDifferentCity(City city, City otherCity) {
        return !isSameCity(city, otherCity);
    }

    /**
     * Null arguments do nothing. Otherwise the group is emptied and the child is detached from its
     * current parent, then added as the group's only child.
     */
    public static void replaceChildView(ViewGroup group, View child) {
        if (group != null && child != null) {
            if (group.getChildCount() > 0) {
                group.removeAllViews();
            }

            // Clearing the old parent removes every view it holds, not just this child, because
            // addView would reject a view that still has a parent.
            if (child.getParent() != null) {
                ((ViewGroup) child.getParent()).removeAllViews();
            }

            // The add happens only once the child has no parent, so it never hits the exception
            // addView raises for an attached view.
            if (child.getParent() == null) {
                group.addView(child);
            }
        }

    }

    /**
     * Copies the key, every localized and English name, the country id and the time zone fields; a
     * null target or source leaves everything untouched. Example: with overrideLocation false, a
     * target at 0.0, 0.0 takes the source coordinates, while a target at 48.8, 2.3 keeps its own.
     */
    public static void copyCityInfo(City target, City source, boolean overrideLocation) {
        if (target != null && source != null) {
            target.setCityKey(source.getCityKey());
            target.setLocalizedCityName(source.getLocalizedCityName());
            target.setEnCityName(source.getEnCityName());
            target.setLocalParentCityName(source.getLocalParentCityName());
            target.setEnParentCityName(source.getEnParentCityName());
            target.setLocalizedAreaName(source.getLocalizedAreaName());
            target.setEnAreaName(source.getEnAreaName());
            target.setLocalizedCountryName(source.getLocalizedCountryName());
            target.setEnCountryName(source.getEnCountryName());
            target.setCountryId(source.getCountryId());
            target.setLocalizedRegionName(source.getLocalizedRegionName());
            target.setEnRegionName(source.getEnRegionName());
            // Coordinates are only copied when forced or when the target has none yet
            if (overrideLocation || target.getLatitude() == 0.0 && target.getLongitude() == 0.0) {
                target.setLatitude(source.getLatitude());
                target.setLongitude(source.getLongitude());
            }

            target.setTimeZoneName(source.getTimeZoneName());
            target.setTimeOffset(source.getTimeOffset());
        }

    }

    /**
     * Cities match only by key: both must be non-null with non-empty keys that are equal, so two
     * keyless cities are not the same city.
     */
    public static boolean isSameCity(City city, City otherCity) {
        if (city != null && otherCity != null) {
            String cityKey = city.getCityKey();
            String otherCityKey = otherCity.getCityKey();
            return !TextUtils.isEmpty(cityKey) && !TextUtils.isEmpty(otherCityKey) ? cityKey.equals(otherCityKey) : false;
        } else {
            return false;
        }
    }

    /**
     * A null weather object is never current; otherwise its stored language is compared with the
     * app locale.
     */
    public static boolean isWeatherLanguageCurrent(CurrentWeather weather) {
        return weather != null ? isCurrentLanguage(weather.getLanguage()) : false;
    }

    public static boolean isCurrentLanguage(String language) {
        return isSameLanguage(language, LanguageManager.getLocale().getLanguage());
    }

    /**
     * A null and an empty string count as equal to each other. Non-empty values are compared
     * case-sensitively, so "en" and "EN" differ.
     */
    public static boolean isSameLanguage(String language, String otherLanguage) {
        if (TextUtils.isEmpty(language)) {
            return TextUtils.isEmpty(otherLanguage);
        } else if (TextUtils.isEmpty(otherLanguage)) {
            return false;
        } else {
            return language.equals(otherLanguage);
        }
    }

    /**
     * Only the first element decides, and it must be a BaseWeather or an Alert. Any other type, an
     * empty list or a null list gives false, which callers read as out of date.
     */
    public static <T> boolean isListLanguageCurrent(List<T> list) {
        if (ListUtils.getSize(list) > 0) {
            Object first = list.get(0);
            String language;
            if (first instanceof BaseWeather) {
                language = ((BaseWeather) first).getLanguage();
            } else {
                if (!(first instanceof Alert)) {
                    return false;
                }

                language = ((Alert) first).getLanguage();
            }

            return isCurrentLanguage(language);
        } else {
            return false;
        }
    }

    /**
     * Uses the bands 0-50, 51-100, 101-150, 151-200 and 201-300, and anything else falls into
     * level 6. Example: 120 gives aqi_title3 or aqi_tip3, while -5 and 350 both give level 6.
     */
    public static int getAqiLevelStringRes(int aqi, boolean title) {
        if (aqi >= 0 && aqi <= 50) {
            return title ? R.string.aqi_title1 : R.string.aqi_tip1;
        } else if (aqi >= 51 && aqi <= 100) {
            return title ? R.string.aqi_title2 : R.string.aqi_tip2;
        } else if (aqi >= 101 && aqi <= 150) {
            return title ? R.string.aqi_title3 : R.string.aqi_tip3;
        } else if (aqi >= 151 && aqi <= 200) {
            return title ? R.string.aqi_title4 : R.string.aqi_tip4;
        } else {
            return aqi >= 201 && aqi <= 300 ? (title ? R.string.aqi_title5 : R.string.aqi_tip5) : (title ? R.string.aqi_title6 : R.string.aqi_tip6);
        }
    }

    public static float getBitmapSizeMb(Bitmap bitmap) {
        // The product is taken in long so large bitmaps cannot overflow int. Example: 4320 row
        // bytes times 1920 rows is 8294400 bytes, which is about 7.91 MB.
        long byteCount = (long) bitmap.getRowBytes() * (long) bitmap.getHeight();
        return (float) byteCount / 1024.0F / 1024.0F;
    }

    // Maps the active weather source to the number of forecast days it provides
    public static int getForecastDayCount() {
        // A null key would make the string switch throw NullPointerException. Any unrecognized key
        // falls through to 10 days.
        String sourceName = WeatherRepository.getInstance().getCurrentSourceKey();
        switch (sourceName) {
            case "OpenWeatherSource":
                return 8;
            case "WeatherBitSource":
                return 16;
            case "WorldWeatherOnlineSource":
                return 14;
            default:
                return 10;
        }
    }


    /**
     * Index 5 and every value outside 1 to 8 share the full moon icon.
     */
    public static int getMoonPhaseIconRes(int phase) {
        switch (phase) {
            case 1:
                return R.drawable.ic_moon_new_moon;
            case 2:
                return R.drawable.ic_moon_crescent_moon;
            case 3:
                return R.drawable.ic_moon_first_quarter_moon;
            case 4:
                return R.drawable.ic_moon_waxing_gibbous;
            case 5:
            default:
                return R.drawable.ic_moon_full_moon;
            case 6:
                return R.drawable.ic_moon_waning_gibbous;
            case 7:
                return R.drawable.ic_moon_last_quarter_moon;
            case 8:
                return R.drawable.ic_moon_waning_moon;
        }
    }

    /**
     * The phase is a fraction of the lunar cycle. Values at or beyond 0 or 1 give the new moon
     * (1), and only the exact values 0.25, 0.5 and 0.75 give the quarters and the full moon.
     * Example: 0.1 gives 2, 0.3 gives 4, 0.5 gives 5 and 0.9 gives 8.
     */
    public static int getMoonPhaseIndex(double phase) {
        if (!(phase <= 0.0D) && !(phase >= 1.0D)) {
            if (phase < 0.25D) {
                return 2;
            } else if (phase == 0.25D) {
                return 3;
            } else if (phase < 0.5D) {
                return 4;
            } else if (phase == 0.5D) {
                return 5;
            } else if (phase < 0.75D) {
                return 6;
            } else if (phase == 0.75D) {
                return 7;
            } else {
                return phase < 1.0D ? 8 : 5;
            }
        } else {
            return 1;
        }
    }

    /**
     * Names must match the English phase names exactly, including case. Unknown names give 5, the
     * full moon, and a null name throws from the switch.
     */
    public static int getMoonPhaseIndexByName(String phaseName) {
        switch (phaseName) {
            case "New Moon":
                return 1;
            case "Waxing Crescent":
                return 2;
            case "Waxing Gibbous":
                return 4;
            case "First Quarter":
                return 3;
            default:
                return 5;
            case "Waning Gibbous":
                return 6;
            case "Last Quarter":
                return 7;
            case "Waning Crescent":
                return 8;
        }
    }

    /**
     * Unlike the icon lookup, an out-of-range index here falls back to the generic moon phase
     * label rather than the full moon.
     */
    public static int getMoonPhaseStringRes(int phase) {
        switch (phase) {
            case 1:
                return R.string.co_moon_phase_new_moon;
            case 2:
                return R.string.co_moon_phase_waxing_crescent;
            case 3:
                return R.string.co_moon_phase_1st_quarter;
            case 4:
                return R.string.co_moon_phase_waxing_gibbous;
            case 5:
                return R.string.co_moon_phase_full_moon;
            default:
                return R.string.co_moon_phase;
            case 6:
                return R.string.co_moon_phase_waning_gibbous;
            case 7:
                return R.string.co_moon_phase_last_quarter;
            case 8:
                return R.string.co_moon_phase_waning_crescent;
        }
    }

    /**
     * Uses the bands up to 2 low, 3-5 moderate, 6-7 high and 8-10 very high, with everything above
     * extreme. Negative values read as low.
     */
    public static String getUviLevelText(Context context, int uvi) {
        if (uvi <= 2) {
            return context.getResources().getString(R.string.uvi_level_low);
        } else if (uvi <= 5) {
            return context.getResources().getString(R.string.uvi_level_Moderate);
        } else if (uvi <= 7) {
            return context.getResources().getString(R.string.uvi_level_high);
        } else {
            return uvi <= 10 ? context.getResources().getString(R.string.uvi_level_very_high) : context.getResources().getString(R.string.uvi_level_extreme_danger);
        }
    }

    /**
     * True when there is more than one city, or when the single city is not the default one.
     */
    public static boolean hasCustomCities(List<City> cities) {
        return !isCityListEmptyOrDefault(cities);
    }



    public static boolean isNotTabletDevice() {
        return !DeviceUtils.isTablet();
    }

    /**
     * Scans from the last character toward the first and stops at the first non-digit. An empty
     * string returns true, a null one throws, and signs or decimal points fail. Character.isDigit
     * also accepts non-ASCII Unicode digits.
     */
    public static boolean isNumeric(String text) {
        int index = text.length();

        do {
            if (--index < 0) {
                return true;
            }
        } while (Character.isDigit(text.charAt(index)));

        return false;
    }

    /**
     * A null or empty list on either side counts as changed. A set refresh flag on the first new
     * item is cleared here, so only the first call after a refresh reports it. Otherwise the
     * creation times of the two first items are compared.
     */
    public static boolean isDailyWeatherChanged(List<OneDayWeather> oldList, List<OneDayWeather> newList) {
        if (ListUtils.getSize(oldList) <= 0 || ListUtils.getSize(newList) <= 0) {
            return true;
        } else if (newList.get(0).isRefreshWeather()) {
            newList.get(0).setRefreshWeather(false);
            return true;
        } else {
            return oldList.get(0).getCreateTimeMillis() != newList.get(0).getCreateTimeMillis();
        }
    }

    /**
     * Works the same way as isDailyWeatherChanged, including clearing the refresh flag on the new
     * list's first item.
     */
    public static boolean isHourlyWeatherChanged(List<OneHoursWeather> oldList, List<OneHoursWeather> newList) {
        if (ListUtils.getSize(oldList) <= 0 || ListUtils.getSize(newList) <= 0) {
            return true;
        } else if (newList.get(0).isRefreshWeather()) {
            newList.get(0).setRefreshWeather(false);
            return true;
        } else {
            return oldList.get(0).getCreateTimeMillis() != newList.get(0).getCreateTimeMillis();
        }
    }

    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String readRawText(Context context, int rawResId) {
        // The raw resource stream is handed to StreamUtils, which reads it into one string.
        return StreamUtils.readString(context.getResources().openRawResource(rawResId));
    }

    public static boolean isCityListEmptyOrDefault(List<City> cities) {
        // A list holding exactly one default city counts the same as an empty list.
        return cities == null || cities.size() == 0 || cities.size() == 1 && cities.get(0).isDefault();
    }

    /**
     * The reading for the given pollutant type drives the title, the level text and the animated
     * index view. Both text colors follow the TempRemindSwitch flag, which also selects the night
     * background in showUviLevelDialog.
     */
    public static void showAirQualityDialog(Context context, AirQuality quality, int type) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_airq_index_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        int value = quality.getValueByType(type);
        TextView textView = (TextView) contentView.findViewById(com.google.android.material.R.id.title);
        int titleColor;
        if (TempRemindSwitch.getInstance().getEnabled()) {
            titleColor = -1;
        } else {
            titleColor = -16777216;
        }

        textView.setTextColor(titleColor);
        textView.setText(AqiTextUtil.getPollutantTitle(context, type));
        textView = (TextView) contentView.findViewById(R.id.aiq_condition);
        int conditionColor;
        if (TempRemindSwitch.getInstance().getEnabled()) {
            conditionColor = -1;
        } else {
            conditionColor = -16777216;
        }

        textView.setTextColor(conditionColor);
        textView.setText(AqiTextUtil.getAqiLevelTitle(context, type, value));
        DialogAirQIndexView indexView = (DialogAirQIndexView) contentView.findViewById(R.id.dialog_air_q_index_view);
        indexView.setData(value, type);
        builder.setCancelable(true);
        builder.show();
        // The animation is queued with post, so it starts after this call returns and the shown
        // dialog has had a chance to attach and lay out the view.
        indexView.post(() -> {
            indexView.startAnimation();
        });
    }

    /**
     * The dialog is shown before its window is sized and given a background, so those settings
     * apply to the window show() has set up.
     */
    public static void showUviLevelDialog(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_uvi_level_tip_layout, null);
        AlertDialog dialog = (new AlertDialog.Builder(context)).setView(contentView).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // A fixed 360dp width in landscape, and 90% of the screen width otherwise.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                attributes.width = DensityUtils.dp2px(context, 360.0F);
            } else {
                attributes.width = ScreenUtils.getScreenWidth(context, 0.9F);
            }

            // The new width takes effect only once the changed attributes are written back to the
            // window.
            window.setAttributes(attributes);
            int backgroundRes;
            // The same flag that picks the light text colors selects the night background here.
            if (TempRemindSwitch.getInstance().getEnabled()) {
                backgroundRes = R.drawable.dialog_fillet_bg_night;
            } else {
                backgroundRes = R.drawable.dialog_fillet_bg;
            }

            window.setBackgroundDrawableResource(backgroundRes);
        }

        TextView titleView = (TextView) contentView.findViewById(com.google.android.material.R.id.title);
        int titleColor;
        if (TempRemindSwitch.getInstance().getEnabled()) {
            titleColor = -1;
        } else {
            titleColor = -16777216;
        }

        titleView.setTextColor(titleColor);
        // All five level labels use the same color rule: one color when the flag is on and another
        // when it is off.
        TextView levelView = (TextView) contentView.findViewById(R.id.level_1);
        int levelColor;
        if (TempRemindSwitch.getInstance().getEnabled()) {
            levelColor = -1;
        } else {
            levelColor = -10066330;
        }

        levelView.setTextColor(levelColor);
        levelView = (TextView) contentView.findViewById(R.id.level_2);
        if (TempRemindSwitch.getInstance().getEnabled()) {
            levelColor = -1;
        } else {
            levelColor = -10066330;
        }

        levelView.setTextColor(levelColor);
        levelView = (TextView) contentView.findViewById(R.id.level_3);
        if (TempRemindSwitch.getInstance().getEnabled()) {
            levelColor = -1;
        } else {
            levelColor = -10066330;
        }

        levelView.setTextColor(levelColor);
        levelView = (TextView) contentView.findViewById(R.id.level_4);
        if (TempRemindSwitch.getInstance().getEnabled()) {
            levelColor = -1;
        } else {
            levelColor = -10066330;
        }

        levelView.setTextColor(levelColor);
        TextView lastLevelView = (TextView) contentView.findViewById(R.id.level_5);
        if (TempRemindSwitch.getInstance().getEnabled()) {
            levelColor = -1;
        } else {
            levelColor = -10066330;
        }
        lastLevelView.setTextColor(levelColor);

        TextView confirmButton = (TextView) contentView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception thrown by dismiss is swallowed, so a click never lets one escape.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

            }
        });
    }

    // Orders indices by the saved id sequence ("id.id.id"), then appends the remaining ones
    public static void sortIndicesByOrder(List<Indices> source, List<Indices> target) {
        // Items are appended to whatever target already holds; target is never cleared. Example:
        // the saved order "3.1" with source ids 1, 2 and 3 yields 3, 1, 2.
        try {
            String sortOrder = WeatherPreferences.getInstance().getIndicesSort();
            if (!TextUtils.isEmpty(sortOrder)) {
                // The dot is escaped because split takes a regular expression.
                String[] orderIds = sortOrder.split("\\.");
                int count = orderIds.length;

                // Ids with no matching item are skipped, and a repeated id adds the same item
                // again.
                for (int i = 0; i < count; ++i) {
                    String orderId = orderIds[i];
                    Iterator<Indices> iterator = source.iterator();

                    while (iterator.hasNext()) {
                        Indices indices = iterator.next();

                        try {
                            // A non-numeric id stops the search for that id only; the outer loop
                            // moves on to the next id.
                            if (Integer.parseInt(orderId) == indices.getId()) {
                                target.add(indices);
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                }

                // The contains check, which relies on Indices equality, keeps items placed by the
                // saved order from being added twice.
                Iterator<Indices> remaining = source.iterator();

                while (remaining.hasNext()) {
                    Indices indices = remaining.next();
                    if (!target.contains(indices)) {
                        target.add(indices);
                    }
                }
            } else {
                // With no saved order, the source order is kept as it is.
                target.addAll(source);
            }
        } catch (Exception e) {
            // On any other failure the stack trace is printed, and target keeps whatever was added
            // before the exception.
            e.printStackTrace();
        }

    }
}
