/*
 * Starts a weather refresh for the current city ten minutes before the user's daily push time.
 * checkRefreshTime formats the current time as HH:mm for the current city, stores it in the city
 * holder, works out the push time minus ten minutes and calls refreshCurrentCity when the two
 * strings match. refreshCurrentCity checks the push time again and requests weather only when the
 * city has a usable key and no request is already pending.
 */
package app.city.manager;

import android.text.TextUtils;

import app.core.event.EventBus;
import app.core.weather.module.data.WeatherRepository;
import app.common.weather.module.notice.CurrentCityHolder;
import app.weather.pager.CurrentCityPager;

import com.prisario.weather.entity.City;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherPreferences;
import com.lb.library.LogUtil;

/**
 * 按每日推送时间触发天气刷新的调度器。
 */
public class RefreshScheduler {
    private static volatile RefreshScheduler instance;

    /**
     * 返回共享的刷新调度器实例。
     */
    public static RefreshScheduler getInstance() {
        if (instance == null) {
            synchronized (RefreshScheduler.class) {
                if (instance == null) {
                    instance = new RefreshScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * 在用户设定的推送时间之前 10 分钟安排刷新检查。
     */
    public void checkRefreshTime() {
        City current = CurrentCityHolder.getCurrent();
        // The time is formatted for the current city, not with the device clock's zone.
        String currentTime = DateUtils.formatWithPattern(System.currentTimeMillis(), "HH:mm", current);
        LogUtil.log("WanKaiLog", "每日推送城市 当前时间 = " + currentTime);
        CurrentCityHolder.setTime(currentTime, current);
        int pushHours = WeatherPreferences.getInstance().getDailyPushHours();
        int pushMinutes = WeatherPreferences.getInstance().getDailyPushMinutes();
        String refreshTime = "Invalid";
        // A value of -1 means no push time; refreshTime then stays "Invalid", which never equals
        // an HH:mm string.
        if (pushHours != -1 && pushMinutes != -1) {
            // Example: a push time of 08:25 gives 08:15, and 14:10 gives 14:00.
            if (pushMinutes >= 10) {
                String hour = pushHours < 10 ? "0" + pushHours : String.valueOf(pushHours);
                int earlierMinutes = pushMinutes - 10;
                String minute = earlierMinutes < 10 ? "0" + earlierMinutes : String.valueOf(earlierMinutes);
                refreshTime = hour + ":" + minute;
            } else {
                // Below ten minutes an hour is borrowed: 08:05 gives 07:55 and 11:03 gives 10:53;
                // at hour 0 the result is 00:00 instead of going back to the day before.
                String minute = String.valueOf(pushMinutes + 50);
                String hour = "00";
                if (pushHours > 0 && pushHours <= 10) {
                    hour = "0" + (pushHours - 1);
                } else if (pushHours > 10) {
                    hour = String.valueOf(pushHours - 1);
                } else {
                    minute = "00";
                }
                refreshTime = hour + ":" + minute;
            }
        }
        LogUtil.log("WanKaiLog", "Time = " + currentTime + " RefreshTime = " + refreshTime);
        // Matches for the whole minute, so several checks in that minute each refresh;
        // refreshCurrentCity skips a city that already has a pending request.
        if (currentTime.equals(refreshTime)) {
            refreshCurrentCity();
        }
    }

    /**
     * 注册事件总线。
     */
    public void registerEvents() {
        EventBus.getInstance().register(this);
    }

    /**
     * 触发当前城市的天气拉取刷新。
     */
    public void refreshCurrentCity() {
        int pushHours = WeatherPreferences.getInstance().getDailyPushHours();
        int pushMinutes = WeatherPreferences.getInstance().getDailyPushMinutes();
        // Checked again because this public method can be called without checkRefreshTime.
        if (pushHours == -1 || pushMinutes == -1) {
            return;
        }
        City current = CurrentCityHolder.getCurrent();
        String dailyPushKey = current == null ? null : current.getCityKey();
        // Refreshes only when no request for the city is pending and the key is neither empty nor
        // "location".
        if (current != null &&
                !WeatherRepository.getInstance().isRequestPending(CurrentCityPager.TAG, current) &&
                !TextUtils.isEmpty(dailyPushKey) &&
                !"location".equals(dailyPushKey)) {
            WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, current, false);
        }
    }
}
