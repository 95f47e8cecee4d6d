/*
 * Builds the Intents and PendingIntents that widgets, notifications and the alarm screen use.
 * Activity targets are WelcomeActivity or WidgetStyleActivity, started with a new-task flag.
 * Widget actions are broadcasts aimed at an explicit component class that the caller passes in.
 * Every PendingIntent except the alarm one is built through getActivityPendingIntent or
 * getBroadcastPendingIntent, which add the mutability flag that newer Android versions require.
 * Most callers use the current time cast to int as the request code, so each call yields a
 * separate PendingIntent rather than updating an earlier one.
 */
package app.city.manager;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.AlarmClock;

import com.prisario.weather.activity.WelcomeActivity;
import com.prisario.weather.activity.WidgetStyleActivity;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.City;

public class PendingIntentFactory {
  public static PendingIntent getActivityPendingIntent(
      Context context, int requestCode, Intent intent, int flags) {
    // From Android 12 (API 31) a PendingIntent must state its mutability or creation throws, so
    // FLAG_MUTABLE is added to whatever flags the caller passed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags |= PendingIntent.FLAG_MUTABLE;
    }
    return PendingIntent.getActivity(context, requestCode, intent, flags);
  }

  public static PendingIntent createAlarmPendingIntent(Context context) {
    Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // This one is built directly with FLAG_IMMUTABLE, so it skips the helper. The int cast keeps
    // the low 32 bits of the millisecond clock, which gives a request code that differs between
    // calls.
    return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public static Intent createAlertIntent(Context context, City city, Alert alert, City nextCity) {
    Intent intent = new Intent(context, WelcomeActivity.class);
    // The action string sets this intent apart from the edit-city and launcher intents, which
    // target the same activity and carry the same hide-ad extra.
    intent.setAction("com.prisario.weather.ACTION_ALERT_CITY");
    intent.putExtra("key_hide_enter_ad", true);
    BaseActivity.putCityParam(intent, city.getCityKey());
    intent.putExtra("key_alert", alert);
    intent.putExtra("key_next_alert_city", nextCity);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public static PendingIntent getBroadcastPendingIntent(
      Context context, int requestCode, Intent intent, int flags) {
    // Applies the same API 31 mutability rule as getActivityPendingIntent, here for broadcasts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flags |= PendingIntent.FLAG_MUTABLE;
    }
    return PendingIntent.getBroadcast(context, requestCode, intent, flags);
  }

  public static PendingIntent createChangeCityIntent(Context context, Class<?> clazz) {
    Intent intent = new Intent("com.prisario.weather.widget.CHANGE_CITY");
    // The explicit component delivers the broadcast only to the given class rather than to any
    // receiver of the action.
    intent.setComponent(new ComponentName(context, clazz));
    return getBroadcastPendingIntent(
        context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static Intent createEditCityIntent(Context context) {
    Intent intent = new Intent(context, WelcomeActivity.class);
    intent.setAction("com.prisario.weather.ACTION_EDIT_CITY");
    intent.putExtra("key_hide_enter_ad", true);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public static Intent createLauncherIntent(Context context) {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.putExtra("key_hide_enter_ad", true);
    intent.setClass(context, WelcomeActivity.class);
    // NEW_TASK is needed when the intent starts from outside an activity, such as from a
    // notification. RESET_TASK_IF_NEEDED lets an existing task come forward as it would from the
    // launcher icon.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
        Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    return intent;
  }

  public static PendingIntent createLauncherPendingIntent(Context context) {
    Intent intent = createLauncherIntent(context);
    // The time-based request code keeps this PendingIntent separate from earlier ones built from
    // an equal intent.
    return getActivityPendingIntent(
        context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static PendingIntent createRefreshPendingIntent(Context context, Class<?> clazz) {
    Intent intent = new Intent("com.prisario.weather.widget.REFRESH");
    intent.setComponent(new ComponentName(context, clazz));
    return getBroadcastPendingIntent(
        context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static PendingIntent createChangeSkinPendingIntent(Context context, Class<?> clazz) {
    Intent intent = new Intent("com.prisario.weather.widget.CHANGE_SKIN");
    intent.setComponent(new ComponentName(context, clazz));
    return getBroadcastPendingIntent(
        context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static PendingIntent createStylePendingIntent(Context context) {
    Intent styleIntent = new Intent(context, WidgetStyleActivity.class);
    styleIntent.putExtra("key_go_to_launcher", true);
    styleIntent.putExtra("key_goto_type", "type_style");
    styleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Request code 0 is fixed, so repeated calls return the same PendingIntent, and
    // FLAG_UPDATE_CURRENT replaces its extras. The time-coded factories above behave differently.
    return getActivityPendingIntent(
        context, 0, styleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
