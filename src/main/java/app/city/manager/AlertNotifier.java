/*
 * Posts weather alert notifications for at most two cities: the located city (the first saved city
 * when it is flagged as a location) and the reminder city whose key is stored in preferences.
 * updateNotifications finds both, loads their cached weather, posts a notification with a fixed id
 * for each, and in mode 2 also builds an alert detail. A city's alert counts as new only when its
 * first alert id differs from the id last saved for that city key. The ids are saved at the end of
 * each run, so the same first alert is not posted on a later run.
 */
package app.city.manager;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.common.weather.module.notice.AlertDetail;
import app.core.weather.module.data.WeatherRepository;

import com.prisario.weather.activity.AlertListActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.WeatherPreferences;
import com.lb.library.AppContextHolder;
import com.lb.library.ListUtils;

import java.util.List;

import weather.local.weather.forecast.channel.R;

/**
 * 负责构建并派发气象预警通知的工具类。
 */
public class AlertNotifier {
    /**
     * Volatile so the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile AlertNotifier instance;
    /**
     * Can be null if the system service lookup fails; sendAlertNotification then looks it up
     * again.
     */
    private NotificationManager notificationManager;

    private AlertNotifier() {
        notificationManager = (NotificationManager) AppContextHolder.getInstance().getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 获取单例，确保预警通知仅有一套管理实例。
     */
    public static AlertNotifier getInstance() {
        if (instance == null) {
            synchronized (AlertNotifier.class) {
                if (instance == null) {
                    instance = new AlertNotifier();
                }
            }
        }
        return instance;
    }
    /**
     * 城市中是否存在预警记录。
     */
    private boolean hasAlerts(City city) {
        // False for a null city or an empty alert list; every get(0) below depends on this check
        // coming first.
        return city != null && ListUtils.getSize(city.getAlerts()) > 0;
    }

    /**
     * 判断预警是否为尚未通知过的新预警。
     */
    private boolean isNewAlert(City city) {
        // Only the first alert is compared, so a new alert further down the list does not make
        // this true; callers must check hasAlerts first.
        return city.getAlerts().get(0).getAlertId() !=
                WeatherPreferences.getInstance().getLastShowAlert(city.getCityKey());
    }

    /**
     * 记录已展示过的预警 ID，避免重复推送。
     */
    private void saveAlertId(City city) {
        // A null city or one with no alerts saves nothing.
        if (hasAlerts(city)) {
            WeatherPreferences.getInstance().setLastShowAlert(city.getCityKey(), city.getAlerts().get(0).getAlertId());
        }
    }

    /**
     * 发送单个城市的天气预警通知。
     */
    private void sendAlertNotification(Context context, City city, int notifyId) {
        if (!hasAlerts(city) || !isNewAlert(city)) {
            return;
        }
        // When the manager is missing it is looked up again and this call posts nothing.
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    AppContextHolder.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            return;
        }
        // Channels exist only from API 26 on; creating a channel with the same id again does not
        // add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "alert_weather_channel_id",
                    "alert_weather_channel_name",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setLightColor(Color.TRANSPARENT);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, AlertListActivity.class);
        BaseActivity.putCityParam(intent, city.getCityKey());
        // The request code comes from the clock cut to an int, so each notification gets its own
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntentFactory.getActivityPendingIntent(context,
                (int) System.currentTimeMillis(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder notifyBuilder =
                new NotificationCompat.Builder(context, "alert_weather_channel_id");
        notifyBuilder.setSmallIcon(R.drawable.ic_notify)
                .setShowWhen(true)
                .setContentIntent(pendingIntent);
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        notifyBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setContentTitle(city.getAlerts().get(0).getDescription());
        notifyBuilder.setNumber(0);
        String summery = city.getAlerts().get(0).getText();
        // A null text or the literal string "null" makes the summary be shown instead.
        if (summery == null || summery.equalsIgnoreCase("null")) {
            summery = city.getAlerts().get(0).getSummery();
        }
        notifyBuilder.setContentText(summery);
        Notification notification = notifyBuilder.build();
        // Each role has a fixed id (9527 located, 9528 reminder), so a new alert replaces the last
        // one posted for that role.
        notificationManager.notify(notifyId, notification);
    }
    /**
     * 构造城市预警的详细弹窗 payload。
     */
    private AlertDetail buildAlertDetail(Context context, City city) {
        // Null unless the city has a new first alert.
        AlertDetail detail = null;
        if (hasAlerts(city) && isNewAlert(city)) {
            detail = AlertDetail.create(city);
        }
        return detail;
    }

    /**
     * 清除当前展示的预警通知。
     */
    public void cancelNotifications() {
        if (null != notificationManager) {
            // The same two ids that updateNotifications posts under.
            notificationManager.cancel(9527);
            notificationManager.cancel(9528);
        }
    }

    /**
     * 遍历定位城与提醒城市，按用户偏好触发通知或弹窗。
     */
    public void updateNotifications() {
        Application context = AppContextHolder.getInstance().getApplication();
        int mode = WeatherPreferences.getInstance().getServerWeatherAlerts();
        // Mode 0 turns alerts off; mode 2 adds the detail step below; any other mode posts
        // notifications only.
        if (mode == 0) {
            return;
        }
        List<City> cities = CityManager.getInstance().getCities();
        if (null == cities || cities.size() == 0) {
            return;
        }
        // The located city is used only when the first saved city is a location.
        City locateCity = cities.get(0).isLocation() ? cities.get(0) : null;
        City remindCity = null;
        String remindCityKey = WeatherPreferences.getInstance().getRemindCity();
        // An empty reminder key, or one that matches no saved city, leaves remindCity null.
        if (!TextUtils.isEmpty(remindCityKey)) {
            for (City city : cities) {
                if (remindCityKey.equals(city.getCityKey())) {
                    remindCity = city;
                    break;
                }
            }
        }
        // WeatherRefreshManager's loads fill a copy of their own: the saved cities take the newest
        // cached weather, and so its alerts, first.
        WeatherRepository.getInstance().loadCityWeather(locateCity);
        WeatherRepository.getInstance().loadCityWeather(remindCity);
        sendAlertNotification(context, locateCity, 9527);
        sendAlertNotification(context, remindCity, 9528);
        // The detail is built for the located city; if both cities have new alerts, its city is
        // replaced by the reminder city, and with no located detail the reminder city is tried
        // instead.
        if (mode == 2) {
            AlertDetail detail = buildAlertDetail(context, locateCity);
            if (null != detail) {
                if (hasAlerts(remindCity) && isNewAlert(remindCity)) {
                    detail.setCity(remindCity);
                }
            } else {
                buildAlertDetail(context, remindCity);
            }
        }
        // Saved after both sends and the detail step, so every new-alert check above compares with
        // the previous run's ids.
        saveAlertId(locateCity);
        saveAlertId(remindCity);
    }
}
