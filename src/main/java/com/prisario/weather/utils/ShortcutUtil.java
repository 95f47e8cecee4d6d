/*
 * Publishes four dynamic launcher shortcuts, for current, hourly and daily weather and for widget
 * style. Each one opens WelcomeActivity with its own action string. Before publishing, any
 * existing dynamic shortcuts are removed, so the published set is exactly these four. Devices
 * below API 25 are skipped, and any failure is logged rather than thrown.
 */
package com.prisario.weather.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.weather.activity.WelcomeActivity;
import com.lb.library.ListUtils;
import com.lb.library.LogUtil;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class ShortcutUtil {
    public static void createShortcuts(Context context) {
        // Dynamic shortcuts exist only from API 25, so older devices return without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;

        try {
            // Clearing first means repeated calls replace the set instead of adding to it, and
            // shortcuts that are no longer built do not linger.
            if (ListUtils.getSize(ShortcutManagerCompat.getDynamicShortcuts(context)) > 0) {
                ShortcutManagerCompat.removeAllDynamicShortcuts(context);
            }

            // 添加动态快捷方式
            List<ShortcutInfoCompat> shortcuts = new ArrayList<>(4);

            // Each shortcut uses the same string for its short and long labels. Each one targets
            // WelcomeActivity with a distinct action, sets key_hide_enter_ad to true and adds
            // FLAG_ACTIVITY_CLEAR_TOP, so an existing instance above which the stack is cleared
            // handles the launch. The id string is what identifies the shortcut for later updates
            // or removal.
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_current_weather")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcuts_current))
                    .setShortLabel(context.getString(R.string.current_weather))
                    .setLongLabel(context.getString(R.string.current_weather))
                    .setIntent(new Intent(context, WelcomeActivity.class)
                            .setAction("com.prisario.weather.ACTION_CURRENT_WEATHER")
                            .putExtra("key_hide_enter_ad", true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .build());
            
            // Built the same way as the first shortcut; only the id, icon, label and action
            // differ.
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_hourly_weather")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcuts_hourly))
                    .setShortLabel(context.getString(R.string.hourly_weather))
                    .setLongLabel(context.getString(R.string.hourly_weather))
                    .setIntent(new Intent(context, WelcomeActivity.class)
                            .setAction("com.prisario.weather.ACTION_HOURLY_WEATHER")
                            .putExtra("key_hide_enter_ad", true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .build());
            
            // Built the same way as the first shortcut; only the id, icon, label and action
            // differ.
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_daily_weather")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcuts_daily))
                    .setShortLabel(context.getString(R.string.daily_weather))
                    .setLongLabel(context.getString(R.string.daily_weather))
                    .setIntent(new Intent(context, WelcomeActivity.class)
                            .setAction("com.prisario.weather.ACTION_DAILY_WEATHER")
                            .putExtra("key_hide_enter_ad", true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .build());
            
            // Built the same way as the first shortcut; only the id, icon, label and action
            // differ.
            shortcuts.add(new ShortcutInfoCompat.Builder(context, "shortcut_widget")
                    .setIcon(IconCompat.createWithResource(context, R.drawable.shortcuts_widget))
                    .setShortLabel(context.getString(R.string.widget_style))
                    .setLongLabel(context.getString(R.string.widget_style))
                    .setIntent(new Intent(context, WelcomeActivity.class)
                            .setAction("com.prisario.weather.ACTION_WIDGET_STYLE")
                            .putExtra("key_hide_enter_ad", true)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .build());

            // Published in one call, in list order, after the removal above.
            ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
            
        } catch (Exception ignored) {
            // Catches any exception from removing, building or publishing shortcuts, so a failure
            // leaves the app running with whatever shortcuts the system already held.
            LogUtil.error("ShortcutUtil", ignored);
        }
    }
}
