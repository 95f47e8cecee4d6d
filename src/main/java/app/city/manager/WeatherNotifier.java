/*
 * Builds the app's ongoing weather notification and a separate daily push notification, both from
 * a City's current, hourly and daily weather. buildNotification sets up the "weather_channel_id"
 * channel and fills the title, text and icon. It then attaches a custom small view and, depending
 * on the stored notification type, one of three big views (hourly, six days, or tomorrow and the
 * day after). Every custom view first picks a dark or light layout, then gets the shared header
 * from fillCommonViews. showDailyPush posts under its own id through the same channel and small
 * view. The single shared instance keeps one NotificationManager, which both public methods fetch
 * again from their context when it is null.
 */
package app.city.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.prisario.weather.entity.BaseWeather;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.DeviceUtils;
import com.prisario.weather.utils.NotificationPermissionUtil;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.AppContextHolder;
import com.lb.library.ListUtils;

import app.core.weather.module.data.WeatherRepository;
import app.weather.icon.IconManager;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class WeatherNotifier {

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile WeatherNotifier instance;
    /**
     * Taken from the application context at construction; each public method fetches it again from
     * its own context if it is still null.
     */
    private NotificationManager notificationManager;
    /**
     * The four arrays describe the same six forecast columns: index i in each one targets column
     * i. The length of dateViewIds sets how many columns the hourly and daily builders fill.
     */
    private final int[] dateViewIds = new int[]{R.id.notification_date1, R.id.notification_date2, R.id.notification_date3, R.id.notification_date4, R.id.notification_date5, R.id.notification_date6};
    private final int[] rainViewIds = new int[]{R.id.notifation_rain1, R.id.notifation_rain2, R.id.notifation_rain3, R.id.notifation_rain4, R.id.notifation_rain5, R.id.notifation_rain6};
    private final int[] iconViewIds = new int[]{R.id.notification_icon1, R.id.notification_icon2, R.id.notification_icon3, R.id.notification_icon4, R.id.notification_icon5, R.id.notification_icon6};
    private final int[] tempViewIds = new int[]{R.id.notification_temp1, R.id.notification_temp2, R.id.notification_temp3, R.id.notification_temp4, R.id.notification_temp5, R.id.notification_temp6};


    private WeatherNotifier() {
        notificationManager = (NotificationManager) AppContextHolder.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls cheap, and the check
     * inside the lock stops two threads from both creating an instance.
     */
    public static WeatherNotifier getInstance() {
        if (instance == null) {
            synchronized (WeatherNotifier.class) {
                if (instance == null) {
                    instance = new WeatherNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Fills the six-column daily forecast layout, starting from the first day after today. A null
     * city returns the layout with its defaults untouched.
     */
    private RemoteViews buildDaysBigViews(Context context, City city) {
        RemoteViews remoteViews;
        if (NotificationPermissionUtil.isDarkMode(context)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_days_big_dark);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_days_big);
        }
        if (city != null) {
            fillCommonViews(context, remoteViews, city);
            List<OneDayWeather> oneDayWeatherList = city.getM10DayWeather();
            if (ListUtils.getSize(oneDayWeatherList) > 0) {
                // Works on a copy, so removing today's entry below leaves the city's own list
                // unchanged.
                List<OneDayWeather> days = new ArrayList<>(oneDayWeatherList);
                // Today is already in the header, so it is dropped when it is the first entry,
                // judged by the city's date. Example: a 10-day list starting today leaves 9 days,
                // and the columns show days 1 to 6. With fewer than six days left, the remaining
                // columns keep the layout's defaults.
                if (days.size() >= 1 && DateUtils.isSameDay(days.get(0).getDate(), city)) {
                    days.remove(0);
                }
                for (int i = 0; i < dateViewIds.length; i++) {
                    if (i < days.size()) {
                        OneDayWeather weather = days.get(i);
                        remoteViews.setTextViewText(dateViewIds[i], DateUtils.formatWeekday(weather.getDate(), city));
                        BaseWeather daytimeWeather = weather.getDaytimeWeather();
                        if (daytimeWeather != null) {
                            int iconRes = IconManager.getInstance().getWidgetIconResource(daytimeWeather.getWeatherIcon());
                            remoteViews.setImageViewResource(iconViewIds[i], iconRes);
                        }
                        remoteViews.setTextViewText(tempViewIds[i], WeatherUnits.getInstance().formatDailyTemperature(weather));

                        // Before that entry's sunset timestamp, the daytime half decides the rain
                        // badge; otherwise the evening half does.
                        boolean isDaytime = System.currentTimeMillis() < weather.getSunSet();
                        BaseWeather baseWeather;
                        if (isDaytime) {
                            baseWeather = weather.getDaytimeWeather();
                        } else {
                            baseWeather = weather.getEveningWeather();
                        }

                        boolean isImportantWeather = CityManager.getInstance().isSevereWeather(baseWeather.getWeatherIcon(), baseWeather.getPrecipitationProbability());
                        // INVISIBLE rather than GONE keeps the badge's space, so the six columns
                        // stay aligned whether or not a column shows rain.
                        remoteViews.setViewVisibility(rainViewIds[i], isImportantWeather ? View.VISIBLE : View.INVISIBLE);
                        String text = String.format(context.getResources().getString(R.string.percent_format), baseWeather.getPrecipitationProbability());
                        remoteViews.setTextViewText(rainViewIds[i], isImportantWeather ? text : "");
                    }
                }
            }
        }
        return remoteViews;
    }

    /**
     * Fills the hourly forecast layout from the current hour of the city's hourly list.
     */
    private RemoteViews buildHoursBigViews(Context context, City city) {
        RemoteViews remoteViews;
        if (NotificationPermissionUtil.isDarkMode(context)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_hours_big_dark);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_hours_big);
        }
        if (city != null) {
            fillCommonViews(context, remoteViews, city);
            List<OneHoursWeather> hoursWeatherList = city.getM24HoursWeather();
            // The columns start at the current hour, as the hourly list on the main page does: the
            // list may have been loaded hours before this rebuild.
            int currentHour = CityManager.getInstance().getCurrentHourIndex(city);
            // Hour columns are filled only when there are more than six hourly entries from the
            // current one, and then all six columns. Otherwise they keep the layout's defaults.
            if (ListUtils.getSize(hoursWeatherList) > currentHour + dateViewIds.length) {
                for (int i = 0; i < dateViewIds.length; i++) {
                    // Example: with currentHour 3, the columns show entries 3 to 8, which the size
                    // check above guarantees exist.
                    OneHoursWeather weather = hoursWeatherList.get(currentHour + i);
                    String date = DateUtils.formatTimeWithAmPm(weather.getDate(), city, true, true);
                    remoteViews.setTextViewText(dateViewIds[i], date);
                    int iconRes = IconManager.getInstance().getWidgetIconResource(weather.getWeatherIcon());
                    remoteViews.setImageViewResource(iconViewIds[i], iconRes);
                    remoteViews.setTextViewText(tempViewIds[i], WeatherUnits.getInstance().formatTemperature(weather.getTemperature(), false));
                    boolean isImportantWeather = CityManager.getInstance().isSevereWeather(weather.getWeatherIcon(), weather.getPrecipitationProbability());
                    remoteViews.setViewVisibility(rainViewIds[i], isImportantWeather ? View.VISIBLE : View.INVISIBLE);
                    String text = String.format(context.getResources().getString(R.string.percent_format), weather.getPrecipitationProbability());
                    remoteViews.setTextViewText(rainViewIds[i], isImportantWeather ? text : "");
                }
            }
        }
        return remoteViews;
    }

    /**
     * Fills the two-row layout for tomorrow and the day after. It needs a city with at least one
     * daily entry, and otherwise returns the bare layout.
     */
    private RemoteViews buildTwoDaysBigViews(Context context, City city) {
        RemoteViews remoteViews;
        if (NotificationPermissionUtil.isDarkMode(context)) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_two_days_big_dark);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_two_days_big);
        }
        if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
            fillCommonViews(context, remoteViews, city);
            OneDayWeather todayWeather = CityManager.getInstance().getTodayWeather(city);
            List<OneDayWeather> oneDayWeatherList = city.getM10DayWeather();
            // startIndex is the entry after today's. If today's entry is the last one, it wraps to
            // 0. If today is not found, indexOf gives -1, so it also becomes 0. Example: today at
            // index 0 of 10 gives 1; today at index 9 gives 0.
            int startIndex = oneDayWeatherList.indexOf(todayWeather) + 1 >= oneDayWeatherList.size() ? 0 : oneDayWeatherList.indexOf(todayWeather) + 1;
            OneDayWeather tomorrowWeather = oneDayWeatherList.get(startIndex);
            remoteViews.setTextViewText(R.id.notification_tomorrow_weather, tomorrowWeather.getDaytimeWeather().getWeatherPhrase());
            remoteViews.setTextViewText(R.id.notification_tomorrow_date, context.getString(R.string.tomorrow_date_format, DateUtils.formatWeekday(tomorrowWeather.getDate(), city), DateUtils.formatDayMonthSlash(tomorrowWeather.getDate(), city)));
            remoteViews.setTextViewText(R.id.notification_tomorrow_temp, WeatherUnits.getInstance().formatDailyTemperature(tomorrowWeather));
            remoteViews.setImageViewResource(R.id.notification_tomorrow_icon, IconManager.getInstance().getWidgetIconResource(tomorrowWeather.getDaytimeWeather().getWeatherIcon()));

            boolean isDaytime = System.currentTimeMillis() < tomorrowWeather.getSunSet();
            BaseWeather baseWeather;
            if (isDaytime) {
                baseWeather = tomorrowWeather.getDaytimeWeather();
            } else {
                baseWeather = tomorrowWeather.getEveningWeather();
            }

            boolean isImportantWeather = CityManager.getInstance().isSevereWeather(baseWeather.getWeatherIcon(), baseWeather.getPrecipitationProbability());
            // GONE here, unlike the column layouts, so a day without severe weather takes no space
            // for the rain row.
            remoteViews.setViewVisibility(R.id.ll_tomorrow_rain, isImportantWeather ? View.VISIBLE : View.GONE);
            String text = String.format(context.getResources().getString(R.string.percent_format), baseWeather.getPrecipitationProbability());
            remoteViews.setTextViewText(R.id.txt_tomorrow_rain, isImportantWeather ? text : "");


            // Past the end of the list, the day after tomorrow falls back to the second entry
            OneDayWeather afterTomorrowWeather = oneDayWeatherList.get((startIndex + 1 >= oneDayWeatherList.size() ? 0 : startIndex) + 1);
            remoteViews.setTextViewText(R.id.notification_after_date, context.getString(R.string.tomorrow_date_format, DateUtils.formatWeekday(afterTomorrowWeather.getDate(), city), DateUtils.formatDayMonthSlash(afterTomorrowWeather.getDate(), city)));
            remoteViews.setTextViewText(R.id.notification_after_weather, afterTomorrowWeather.getDaytimeWeather().getWeatherPhrase());
            remoteViews.setTextViewText(R.id.notification_after_temp, WeatherUnits.getInstance().formatDailyTemperature(afterTomorrowWeather));
            remoteViews.setImageViewResource(R.id.notification_after_icon, IconManager.getInstance().getWidgetIconResource(afterTomorrowWeather.getDaytimeWeather().getWeatherIcon()));

            boolean isDaytime2 = System.currentTimeMillis() < afterTomorrowWeather.getSunSet();
            BaseWeather baseWeather2;
            if (isDaytime2) {
                baseWeather2 = afterTomorrowWeather.getDaytimeWeather();
            } else {
                baseWeather2 = afterTomorrowWeather.getEveningWeather();
            }

            boolean isImportantWeather2 = CityManager.getInstance().isSevereWeather(baseWeather2.getWeatherIcon(), baseWeather2.getPrecipitationProbability());
            remoteViews.setViewVisibility(R.id.ll_after_rain, isImportantWeather2 ? View.VISIBLE : View.GONE);
            // The percentage is written whether or not the row is shown; only the row's visibility
            // depends on the severe-weather check.
            remoteViews.setTextViewText(R.id.txt_after_rain, baseWeather2.getPrecipitationProbability() + "%");
        }
        return remoteViews;
    }

    /**
     * True only for a non-null city with current weather and non-empty hourly and daily lists.
     * Both public methods require this before they build weather content.
     */
    private boolean hasWeatherData(City city) {
        return city != null && city.getCurrentWeather() != null && ListUtils.getSize(city.getM24HoursWeather()) > 0 && ListUtils.getSize(city.getM10DayWeather()) > 0;
    }

    /**
     * Fills the header that every small and big layout shares. Icon, temperature, phrase and city
     * name are set only when current weather exists. The min/max line comes from today's daily
     * entry, and the alert badge is visible only when the city has alerts.
     */
    private void fillCommonViews(Context context, RemoteViews remoteViews, City city) {
        if (city != null) {
            CurrentWeather currentWeather = city.getCurrentWeather();
            if (currentWeather != null) {
                int iconRes = IconManager.getInstance().getWidgetIconResource(currentWeather.getWeatherIcon());
                remoteViews.setImageViewResource(R.id.notification_weather_icon, iconRes);
                remoteViews.setTextViewText(R.id.notification_temperature, WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false));
                remoteViews.setTextViewText(R.id.notification_weather, currentWeather.getWeatherPhrase());
                remoteViews.setTextViewText(R.id.notification_city, city.getCityName());
            }
            if (ListUtils.getSize(city.getM10DayWeather()) > 0) {
                OneDayWeather weather = CityManager.getInstance().getTodayWeather(city);
                remoteViews.setTextViewText(R.id.notification_min_max_temp, WeatherUnits.getInstance().formatDailyTemperature(weather));
            }
            if (ListUtils.getSize(city.getAlerts()) > 0) {
                remoteViews.setViewVisibility(R.id.notification_alert, View.VISIBLE);
            } else {
                remoteViews.setViewVisibility(R.id.notification_alert, View.GONE);
            }
        }
    }

    /**
     * Type 1 selects the hourly view, 2 the six-day view and 3 the two-day view. Any other value,
     * including 0, leaves no custom big view, so the notification expands with its standard
     * content.
     */
    private void applyBigViews(Context context, NotificationCompat.Builder builder, City city, int notificationType) {
        RemoteViews bigViews = null;
        switch (notificationType) {
            case 1:
                bigViews = buildHoursBigViews(context, city);
                break;
            case 2:
                bigViews = buildDaysBigViews(context, city);
                break;
            case 3:
                bigViews = buildTwoDaysBigViews(context, city);
                break;
        }
        if (bigViews != null) {
            builder.setCustomBigContentView(bigViews);
        }
    }

    /**
     * The collapsed view: only the shared header, in the dark or light layout.
     */
    private void applySmallViews(Context context, NotificationCompat.Builder builder, City city) {
        RemoteViews smallViews;
        if (NotificationPermissionUtil.isDarkMode(context)) {
            smallViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_small_dark);
        } else {
            smallViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_small);
        }
        fillCommonViews(context, smallViews, city);
        builder.setCustomContentView(smallViews);
    }

    /**
     * The daily push (NotificationService's "action_show_daily_push"): the push city's weather, as
     * the ongoing notification's title, text and small view show it, under an id of its own and
     * cleared by the tap that opens the app. A city without weather gets its cached weather first;
     * still without, nothing is posted.
     */
    public void showDailyPush(Context context, City city) {
        // The null check keeps a null city from reaching the repository; such a city still returns
        // at the next check.
        if (city != null && !hasWeatherData(city)) {
            WeatherRepository.getInstance().loadCityWeather(city);
        }
        // Checked again because loading may still leave the city without current weather or with
        // an empty list.
        if (!hasWeatherData(city)) {
            return;
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The channel is the ongoing notification's, which the service has built on its start.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "weather_channel_id");
        CurrentWeather currentWeather = city.getCurrentWeather();
        builder.setContentTitle(city.getParentCityName() + " " + WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false));
        builder.setContentText(currentWeather.getWeatherPhrase());
        builder.setSmallIcon(IconManager.getInstance().getWidgetIconResource(currentWeather.getWeatherIcon()));
        applySmallViews(context, builder, city);
        builder.setContentIntent(PendingIntentFactory.createLauncherPendingIntent(context));
        builder.setAutoCancel(true);
        // Id 90328 differs from the 90327 that buildNotification cancels, so the two calls never
        // replace or clear each other's notification.
        notificationManager.notify(90328, builder.build());
    }

    /**
     * Builds, but does not post, the ongoing notification for the city from WidgetUtils.getCity().
     * It also creates the channel that showDailyPush relies on.
     */
    public Notification buildNotification(Context context) {


        NotificationCompat.Builder builder;

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        String channelId = "weather_channel_id";
        builder = new NotificationCompat.Builder(context, channelId);

        // Channels exist only from Android O; older versions use builder defaults instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = null;
            if (notificationManager != null) {
                // An existing channel is reused. A new one is created only the first time, with
                // low importance and the name "weather_channel_name".
                channel = notificationManager.getNotificationChannel(channelId);
                // Runs on every build on O and later, whenever a manager is available.
                notificationManager.cancel(90327);
            }
            if (channel == null) {
                channel = new NotificationChannel(channelId, "weather_channel_name", NotificationManager.IMPORTANCE_LOW);
            }
            channel.enableLights(false);
            channel.setLightColor(Color.TRANSPARENT);
            channel.setShowBadge(false);
            // For a channel that already exists, the system keeps the importance the user may have
            // changed, so this call does not raise or lower it.
            notificationManager.createNotificationChannel(channel);
        } else {
            // Before O there is no channel, so 0 turns off the default sound, vibration and lights
            // for this notification.
            builder.setDefaults(0);
        }

        City currentCity = WidgetUtils.getCity();
        if (hasWeatherData(currentCity)) {
            CurrentWeather currentWeather = currentCity.getCurrentWeather();
            // hasWeatherData has already required current weather, so this check always passes
            // here.
            if (currentWeather != null) {
                String temperatureText = WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false);
                builder.setContentTitle(currentCity.getParentCityName() + " " + temperatureText);
                builder.setContentText(currentWeather.getWeatherPhrase());
                int iconRes = IconManager.getInstance().getWidgetIconResource(currentWeather.getWeatherIcon());
                builder.setSmallIcon(iconRes);
            }
            int notificationType = WeatherPreferences.getInstance().getNotificationType();
            // Any exception while building the custom views is swallowed, so a notification is
            // still returned with the title, text and icon set above. If the small view threw,
            // neither custom view is attached.
            try {
                applySmallViews(context, builder, currentCity);
                applyBigViews(context, builder, currentCity, notificationType);
            } catch (Exception ignored) {
            }
            // The system decoration (app name, expand control) wraps the custom views only on N
            // and later, for a non-zero type, on devices where DeviceUtils allows it. Otherwise
            // the custom views are shown undecorated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && notificationType != 0 && !DeviceUtils.isCustomStyleUnsupported()) {
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }
        } else {
            // Without weather data there are no custom views: only the app name, an empty-data
            // message and the generic icon.
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setContentText(context.getResources().getString(R.string.data_empty));
            builder.setSmallIcon(R.drawable.ic_notify);
        }
        builder.setContentIntent(PendingIntentFactory.createLauncherPendingIntent(context));
        builder.setLargeIcon(null);
        // Ongoing, so the user cannot swipe it away; the launcher intent above only opens the app
        // and does not clear it.
        builder.setOngoing(true);
        // Affects only versions before O; from O on, the channel's importance decides.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setChannelId(channelId);
        builder.setWhen(System.currentTimeMillis());
        // The timestamp is set but hidden, so rebuilds do not show a changing time.
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setNumber(0);
        // Marked as a service notification and shown in full on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return builder.build();
    }

}
