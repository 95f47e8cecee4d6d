/*
 * Builds the settings screen. initView binds each row and fills it from WeatherPreferences,
 * WeatherUnits, WeatherRepository and VersionManager through the update* helpers. settingClick is
 * the shared click handler, and it routes each row's view id to a toggle, a dialog or another
 * activity. Choices are written to WeatherPreferences first, and then the matching update* helper
 * re-reads them, so each label comes from the stored value. Notification and overlay permission
 * requests leave the screen and come back through onPermissionsGranted or onActivityResult, which
 * finish the pending change, while EventBus events refresh the theme, units and notification style
 * or recreate the screen.
 */
package com.prisario.weather.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.privacy.PrivacyPolicyActivity;
import com.prisario.privacy.PrivacyPolicyParams;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.module.push.PushHelper;
import com.prisario.weather.entity.City;
import com.prisario.weather.service.NotificationService;
import com.prisario.weather.utils.AppUtils;
import com.prisario.weather.utils.ClickThrottle;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.DeviceUtils;
import com.prisario.weather.utils.NotificationPermissionUtil;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.CustomToolbarLayout;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtils;
import com.lb.library.ToastUtil;
import com.lb.library.executor.BackgroundExecutor;
import com.lb.library.executor.ThreadPoolManager;

import app.core.event.EventBus;
import com.squareup.otto.Subscribe;
import app.common.locale.LanguageManager;
import app.version.VersionInfo;
import app.version.VersionManager;
import app.ui.dialog.LoadingMessageDialog;
import app.ui.dialog.TemperatureRemindDialog;
import app.ui.dialog.TimePickerDialog;
import app.ui.dialog.UnitDialog;
import app.ui.dialog.UnitDialog2;
import app.ui.dialog.UnitSettingDialog;
import app.ui.dialog.WeatherSourceDialog;
import app.core.weather.module.event.CityUpdateEvent;
import app.event.NotificationStyleEvent;
import app.core.weather.module.event.PanelMessage;
import app.event.RecreateEvent;
import app.event.ThemeStyleEvent;
import app.city.manager.AlertNotifier;
import app.city.manager.CityManager;
import app.city.manager.RefreshScheduler;
import app.weather.color.SceneFactory;
import app.common.weather.module.notice.CurrentCityHolder;
import app.weather.pager.CurrentCityPager;
import app.core.weather.module.data.WeatherRepository;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class SettingActivity extends BaseActivity {
    private LoadingMessageDialog loadingDialog;
    private ImageView languageSwitch;
    private ImageView hideUpdateReminderSwitch;
    private ImageView appUpdateNewImage;
    private TextView themeStyleText;
    private ImageView notificationSwitch;
    /**
     * Mirrors the notification switch and gates the notification-style row. At startup it is true
     * only when the stored switch is on and notification permission is granted.
     */
    private boolean notificationEnabled;
    private TextView weatherTempRemindInfo;
    private TextView serverWeatherAlertsText;
    private TextView dailyPushText;
    private View dailyPushCityView;
    private TextView dailyPushCityText;
    private TextView notificationStyleText;
    private View notificationStyleView;
    private ScrollView scrollView;
    /**
     * One key serves two paths: the scroll offset saved in onSaveInstanceState and the intent
     * extra read in onNewIntent.
     */
    private final static String scrollDistanceKey = "key_scroll_distance";
    /**
     * Labels for the server alert modes. The stored mode is used directly as an index here and as
     * the alert dialog's selected index, so positions 0, 1 and 2 must match the stored values.
     */
    public static final int[] serverWeatherAlertOptions = new int[]{
            R.string.off,
            R.string.notification_push,
            R.string.dialog_and_notification_push
    };

    /**
     * Returns a new list for the daily push city picker. When there are no saved cities, or the
     * first one is not a location city, a placeholder named with current_location and an empty key
     * goes first. Example: saved [Paris, Rome] with no location city gives [current location,
     * Paris, Rome].
     */
    private List<City> loadCityList() {
        List<City> cityList = CityManager.getInstance().getCities();
        List<City> virtualCities = new ArrayList<>();
        // Short-circuit evaluation keeps get(0) from running on an empty list.
        if (ListUtils.getSize(cityList) == 0 || !cityList.get(0).isLocation()) {
            City city = new City();
            city.setCityKey("");
            city.setLocalizedCityName(getResources().getString(R.string.current_location));
            virtualCities.add(city);
        }
        virtualCities.addAll(cityList);
        return virtualCities;
    }

    private TextView unitSettingTemperatureText;
    private TextView unitSettingTimeText;
    private TextView unitSettingDateText;
    private TextView unitSettingPrecipitationText;
    private TextView unitSettingWindspeedText;
    private TextView unitSettingPressureText;
    private TextView unitSettingVisibilityText;
    private TextView unitSettingFontSizeText;
    private TextView settingDataSourceText;

    /**
     * Notification types 0, 1 and 3 have their own labels; 2 and any other value fall through to
     * daily weather. This reads notificationEnabled, so callers must set that field first.
     */
    private void updateNotificationStyle() {
        int notificationType = WeatherPreferences.getInstance().getNotificationType();
        switch (notificationType) {
            case 0:
                notificationStyleText.setText(R.string.current_weather);
                break;
            case 1:
                notificationStyleText.setText(R.string.hourly_weather);
                break;
            case 3:
                notificationStyleText.setText(R.string.three_days_weather);
                break;
            default:
                notificationStyleText.setText(R.string.daily_weather);
                break;
        }
        // The row is dimmed to 0.3 alpha and made unclickable while notifications are off.
        notificationStyleView.setEnabled(notificationEnabled);
        notificationStyleView.setAlpha(notificationEnabled ? 1f : 0.3f);
    }

    /**
     * Theme 0 shows the simple label, and any other value shows circle.
     */
    private void updateThemeStyle() {
        if (WeatherPreferences.getInstance().getMainTheme() == 0) {
            themeStyleText.setText(R.string.simple);
        } else {
            themeStyleText.setText(R.string.circle);
        }
    }

    /**
     * The new-version badge is visible only when the reported info has an update.
     */
    private void updateAppUpdateBadge(VersionInfo info) {
        appUpdateNewImage.setVisibility(info.hasUpdate() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the label for the stored mode and keeps AlertNotifier in step with it: mode 0 cancels
     * alert notifications, and any other mode updates them.
     */
    private void updateServerWeatherAlerts() {
        int alerts = WeatherPreferences.getInstance().getServerWeatherAlerts();
        serverWeatherAlertsText.setText(serverWeatherAlertOptions[alerts]);
        if (alerts == 0) {
            AlertNotifier.getInstance().cancelNotifications();
        } else {
            AlertNotifier.getInstance().updateNotifications();
        }
    }

    private void updateTempRemindInfo() {
        int physiologicalTemp = WeatherPreferences.getInstance().getTempRemindLimit();
        // A stored limit of 0 means the reminder is off. Otherwise the shown value is the limit
        // plus 4: for example, limit 6 formats 10 degrees in the current unit, and that string
        // fills both slots of temp_remind_format.
        if (physiologicalTemp == 0) {
            weatherTempRemindInfo.setText(getString(R.string.off));
        } else {
            WeatherUnits weatherUnits = WeatherUnits.getInstance();
            String temp = weatherUnits.formatTemperatureDegree(4 + physiologicalTemp);
            String tempText = getString(R.string.temp_remind_format, temp, temp);
            weatherTempRemindInfo.setText(tempText);
        }
    }

    /**
     * Time and date rows are rendered from the current time, so they show a live sample in the
     * chosen format rather than a unit name.
     */
    private void updateUnitSettings() {
        unitSettingTemperatureText.setText(WeatherUnits.getInstance().getTemperatureUnit());
        unitSettingTimeText.setText(DateUtils.formatHourMinute(System.currentTimeMillis(),
                CityManager.getInstance().getCurrentCity(),
                true,
                true,
                true));
        unitSettingDateText.setText(DateUtils.formatWithPattern(
                System.currentTimeMillis(),
                WeatherUnits.getInstance().getDateUnit(),
                city
        ));
        unitSettingPrecipitationText.setText(WeatherUnits.getInstance().getPrecipitationUnit());
        unitSettingWindspeedText.setText(WeatherUnits.getInstance().getWindSpeedUnit());
        unitSettingPressureText.setText(WeatherUnits.getInstance().getPressureUnit());
        unitSettingVisibilityText.setText(WeatherUnits.getInstance().getVisibilityUnit());
        unitSettingFontSizeText.setText(WeatherUnits.getInstance().getFontSizeUnit());
    }

    /**
     * Looks up the stored daily push key in loadCityList's list and shows that entry's name, using
     * index 0 when no key matches. A list built from an empty city list still holds the
     * placeholder, so get(selectedIndex) has an entry.
     */
    private void updateDailyPushCity() {
        String selectedCityKey = WeatherPreferences.getInstance().getDailyPushCityKey();
        List<City> cities = loadCityList();
        int selectedIndex = 0;
        for (int i = 0; i < ListUtils.getSize(cities); i++) {
            City city = cities.get(i);
            if (selectedCityKey.equals(city.getCityKey())) {
                selectedIndex = i;
                break;
            }
        }
        City city = cities.get(selectedIndex);
        dailyPushCityText.setText(city.getCityName());
        // The list is a fresh copy from loadCityList, so clearing it only drops this temporary.
        cities.clear();
    }

    /**
     * An hour or minute of -1 means no daily push. In that case the city row is hidden and the
     * stored city key is reset to empty; otherwise the time is shown through push_time_format and
     * the city row appears.
     */
    private void updateDailyPushTime(int hours, int minutes) {
        if (hours == -1 || minutes == -1) {
            dailyPushText.setText(R.string.not_remind);
            dailyPushCityView.setVisibility(View.GONE);
            WeatherPreferences.getInstance().setDailyPushCityKey("");
        } else {
            dailyPushText.setText(getString(R.string.push_time_format,
                    hours,
                    minutes));
            dailyPushCityView.setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so the city label matches the key, including right after the
        // reset above.
        updateDailyPushCity();
    }

    /**
     * The preference is saved before NotificationService.refreshNotification(false) runs, so the
     * switch, the stored value and the style row all change together before the notification is
     * refreshed.
     */
    private void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
        notificationSwitch.setSelected(notificationEnabled);
        WeatherPreferences.getInstance().setNotificationSwitch(notificationEnabled);
        updateNotificationStyle();
        NotificationService.refreshNotification(false);
    }

    private void initExtraViews() {
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; the @Subscribe handlers below only
        // receive events in between.
        EventBus.getInstance().register(this);
        ((CustomToolbarLayout) rootView.findViewById(R.id.custom_toolbar_layout))
                .setupBackToolbarRes(this, R.string.setting);

        boolean switchOn = WeatherPreferences.getInstance().isNotificationSwitchOn();
        // Requires both the stored switch and current permission, so a revoked permission shows
        // the switch as off.
        notificationEnabled = switchOn && NotificationPermissionUtil.isNotificationPermissionGranted(this);

        // Initialised before any row is filled, because updateTempRemindInfo and
        // updateUnitSettings format values through WeatherUnits.
        WeatherUnits.getInstance().init(this);
        scrollView = findViewById(R.id.scroll_view);

        // These two views must be found before updateDailyPushTime below, which shows or hides the
        // row and writes its label.
        dailyPushCityView = findViewById(R.id.daily_push_city_view);
        dailyPushCityText = findViewById(R.id.daily_push_city_text);

        themeStyleText = findViewById(R.id.theme_style_text);
        updateThemeStyle();
        notificationSwitch = findViewById(R.id.notification_switch);
        notificationSwitch.setSelected(notificationEnabled);
        notificationStyleView = findViewById(R.id.notification_style_view);
        // Both style views have to be bound before updateNotificationStyle runs.
        notificationStyleText = findViewById(R.id.notification_style_text);
        updateNotificationStyle();

        weatherTempRemindInfo = findViewById(R.id.weather_temp_remind_info);
        updateTempRemindInfo();

        serverWeatherAlertsText = findViewById(R.id.server_weather_alerts);
        updateServerWeatherAlerts();

        dailyPushText = findViewById(R.id.daily_push_text);
        // Stored hours and minutes of -1 make the row show not_remind.
        updateDailyPushTime(
                WeatherPreferences.getInstance().getDailyPushHours(),
                WeatherPreferences.getInstance().getDailyPushMinutes()
        );

        unitSettingTemperatureText = findViewById(R.id.unit_setting_temperature_text);
        unitSettingTimeText = findViewById(R.id.unit_setting_time_text);
        unitSettingDateText = findViewById(R.id.unit_setting_date_text);
        unitSettingPrecipitationText = findViewById(R.id.unit_setting_precipitation_text);
        unitSettingWindspeedText = findViewById(R.id.unit_setting_windspeed_text);
        unitSettingPressureText = findViewById(R.id.unit_setting_pressure_text);
        unitSettingVisibilityText = findViewById(R.id.unit_setting_visibility_text);
        unitSettingFontSizeText = findViewById(R.id.unit_setting_font_size_text);
        settingDataSourceText = findViewById(R.id.setting_data_source_text);
        settingDataSourceText.setText(WeatherRepository.getInstance().getSourceName());
        updateUnitSettings();

        languageSwitch = findViewById(R.id.language_switch);
        languageSwitch.setSelected(WeatherPreferences.getInstance().isUseEnglish());

        hideUpdateReminderSwitch = findViewById(R.id.hide_update_reminder_switch);
        hideUpdateReminderSwitch.setSelected(VersionManager.getInstance().isHideUpdateReminder());

        appUpdateNewImage = findViewById(R.id.app_update_new_image);
        // VersionManager reports update info to updateAppUpdateBadge, which shows or hides the
        // new-version badge.
        VersionManager.getInstance().observeUpdate(this, this::updateAppUpdateBadge);

        initExtraViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {
        // Only request code 30913 is handled; the denied list is passed on to
        // NotificationPermissionUtil.
        if (requestCode == 30913) {
            NotificationPermissionUtil.onRequestPermissionsResult(this, requestCode, deniedPerms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedList) {
        // Permission is checked again before notifications are switched on, rather than relying on
        // the callback alone.
        if (requestCode == 30913) {
            if (NotificationPermissionUtil.isNotificationPermissionGranted(this)) {
                setNotificationEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 30913 can also arrive here. The early return keeps it out of the overlay handling
        // below.
        if (requestCode == 30913) {
            if (NotificationPermissionUtil.isNotificationPermissionGranted(this)) {
                setNotificationEnabled(true);
            }
            return;
        }
        // For the overlay codes nothing changes unless overlay permission is now granted. Code
        // 1688 finishes the alert change by storing mode 2, and code 1699 opens the time picker
        // that the click handler could not show.
        if (DeviceUtils.hasOverlayPermission(this)) {
            if (requestCode == serverWeatherAlertRequestCode) {
                WeatherPreferences.getInstance().setServerWeatherAlerts(2);
                updateServerWeatherAlerts();
            } else if (requestCode == dailyPushRequestCode) {
                // Stores the picked time, refreshes the rows, marks CurrentCityHolder changed and
                // reschedules the push through PushHelper.
                TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.TimeSetListener() {
                    @Override
                    public void onTimeSet(int hours, int minutes) {
                        WeatherPreferences.getInstance().setDailyPushHours(hours);
                        WeatherPreferences.getInstance().setDailyPushMinutes(minutes);
                        updateDailyPushTime(hours, minutes);
                        CurrentCityHolder.markChanged(true);
                        PushHelper.schedule(SettingActivity.this);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settins, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Must pair with the register call in initView so this finished activity stops receiving
        // events.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(RecreateEvent event) {
        // Rebuilds the whole activity in response to the event.
        recreate();
    }

    @Subscribe
    public void onEvent(ThemeStyleEvent event) {
        updateThemeStyle();
    }

    @Subscribe
    public void onEvent(PanelMessage event) {
        // Both the unit rows and the temperature reminder text depend on the chosen units, so both
        // are redrawn.
        updateUnitSettings();
        updateTempRemindInfo();
    }

    @Subscribe
    public void onEvent(CityUpdateEvent event) {
        // Only an update for the current city closes the source-switch loading dialog, and it does
        // so 500 ms later through BackgroundExecutor. The null check covers the case where no
        // source switch has created the dialog yet.
        if (WeatherUtils.isSameCity(CityManager.getInstance().getCurrentCity(), event.getCity())) {
            BackgroundExecutor.executeDelayed("DismissLoadSourceDialog", new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }, 500L);
        }
    }

    @Subscribe
    public void onEvent(NotificationStyleEvent event) {
        updateNotificationStyle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Scrolls to the offset carried by the new intent. Without the extra, the default 0 leaves
        // the view at the top.
        int distance = intent.getIntExtra(scrollDistanceKey, 0);
        scrollView.scrollTo(0, distance);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current vertical scroll under the same key that onNewIntent reads from
        // intents.
        outState.putInt(scrollDistanceKey, scrollView.getScrollY());
        super.onSaveInstanceState(outState);
    }

    /**
     * Request codes for the overlay permission screen; onActivityResult uses them to tell which
     * change was waiting.
     */
    private final int serverWeatherAlertRequestCode = 1688;
    private final int dailyPushRequestCode = 1699;

    /**
     * A single handler for every settings row, chosen by the clicked view's id.
     */
    public void settingClick(View view) {
        // Repeated taps on the same view are dropped when ClickThrottle reports a rapid repeat, so
        // dialogs and toggles don't open or flip twice.
        if (ClickThrottle.isRapidRepeat(view.getId())) {
            return;
        }

        int id = view.getId();
        if (id == R.id.theme_style_view) {
            AndroidUtil.start(this, MainStyleActivity.class);
        } else if (id == R.id.notification_view) {
            // Turning notifications off needs no permission. Turning them on needs permission;
            // without it a request is made, and the switch changes later in onPermissionsGranted
            // or onActivityResult.
            if (notificationEnabled || NotificationPermissionUtil.isNotificationPermissionGranted(this)) {
                setNotificationEnabled(!notificationEnabled);
            } else {
                NotificationPermissionUtil.requestNotificationPermission(this);
            }
        } else if (id == R.id.notification_style_view) {
            WidgetStyleActivity.start(this, "type_notification");
        } else if (id == R.id.weather_temp_remind_view) {
            TemperatureRemindDialog dialog = new TemperatureRemindDialog(this, new TemperatureRemindDialog.RemindSelectListener() {
                @Override
                public void onSelected(int which) {
                    updateTempRemindInfo();
                }
            });
            dialog.show();
        } else if (id == R.id.server_weather_alerts_view) {
            // The items are serverWeatherAlertOptions and the stored mode is the preselected
            // index, so a list position equals the mode it selects.
            UnitDialog dialog = new UnitDialog(this) {
                @Override
                public int[] getItemResIds() {
                    return serverWeatherAlertOptions;
                }

                @Override
                public UnitSelectListener createListener() {
                    return new UnitSelectListener() {
                        @Override
                        public void onSelected(int which) {
                            // Modes 0 and 1 are stored at once. Mode 2 also needs overlay
                            // permission; without it the mode stays as it was, and
                            // onActivityResult stores 2 under code 1688 once permission is given.
                            switch (which) {
                                case 0:
                                    WeatherPreferences.getInstance().setServerWeatherAlerts(0);
                                    break;
                                case 1:
                                    WeatherPreferences.getInstance().setServerWeatherAlerts(1);
                                    break;
                                case 2:
                                    if (!DeviceUtils.hasOverlayPermission(SettingActivity.this)) {
                                        ToastUtil.show(SettingActivity.this, R.string.open_overlay_permission);
                                        DeviceUtils.requestOverlayPermission(SettingActivity.this,
                                                serverWeatherAlertRequestCode);
                                    } else {
                                        WeatherPreferences.getInstance().setServerWeatherAlerts(2);
                                    }
                                    break;
                            }
                            // Runs for every choice, so the label and AlertNotifier reflect the
                            // stored mode, even when mode 2 is still waiting for permission.
                            updateServerWeatherAlerts();
                        }
                    };
                }

                @Override
                public int getSelectedIndex() {
                    return WeatherPreferences.getInstance().getServerWeatherAlerts();
                }

                @Override
                public int getTitleRes() {
                    return R.string.server_weather_alerts;
                }
            };
            dialog.show();
        } else if (id == R.id.daily_push_view) {
            // The daily push picker needs overlay permission first. Otherwise request code 1699
            // brings the user back to onActivityResult, which shows the picker.
            if (DeviceUtils.hasOverlayPermission(this)) {
                TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.TimeSetListener() {
                    @Override
                    public void onTimeSet(int hours, int minutes) {
                        WeatherPreferences.getInstance().setDailyPushHours(hours);
                        WeatherPreferences.getInstance().setDailyPushMinutes(minutes);
                        updateDailyPushTime(hours, minutes);
                        CurrentCityHolder.markChanged(true);
                        // On this path the current city is also refreshed before the push is
                        // rescheduled.
                        RefreshScheduler.getInstance().refreshCurrentCity();
                        PushHelper.schedule(SettingActivity.this);
                    }
                });
                dialog.show();
            } else {
                ToastUtil.show(this, R.string.open_overlay_permission);
                DeviceUtils.requestOverlayPermission(this, dailyPushRequestCode);
            }
        } else if (id == R.id.daily_push_city_view) {
            String selectedCityKey = WeatherPreferences.getInstance().getDailyPushCityKey();
            // Kept final so the dialog's listener can map the chosen index back to a City.
            final List<City> cities = loadCityList();
            // cityNames is built in the same order as cities, so the dialog's index maps straight
            // back into cities. (Inside the dialog, "items" would name UnitDialog's own field.)
            final String[] cityNames = new String[cities.size()];
            for (int i = 0; i < ListUtils.getSize(cities); i++) {
                City city = cities.get(i);
                cityNames[i] = city.getCityName();
            }
            // Preselects the entry whose key matches the stored key, or index 0 when none does,
            // the same rule used in updateDailyPushCity.
            int selectedIndex = 0;
            for (int i = 0; i < ListUtils.getSize(cities); i++) {
                City city = cities.get(i);
                if (selectedCityKey.equals(city.getCityKey())) {
                    selectedIndex = i;
                    break;
                }
            }
            final int currentIndex = selectedIndex;
            UnitDialog dialog = new UnitDialog(this) {

                @Override
                public String[] getItemTexts() {
                    return cityNames;
                }

                @Override
                public UnitSelectListener createListener() {
                    return new UnitSelectListener() {
                        @Override
                        public void onSelected(int which) {
                            City city = cities.get(which);
                            // A location city is stored as an empty key, and any other city under
                            // its own key. Then the label, the current-city refresh and the push
                            // schedule follow.
                            WeatherPreferences.getInstance().setDailyPushCityKey(city.isLocation() ? "" : city.getCityKey());
                            updateDailyPushCity();
                            RefreshScheduler.getInstance().refreshCurrentCity();
                            PushHelper.schedule(SettingActivity.this);
                        }
                    };
                }

                @Override
                public int getSelectedIndex() {
                    return currentIndex;
                }

                @Override
                public int getTitleRes() {
                    return R.string.active_for;
                }
            };
            dialog.show();
        } else if (id == R.id.unit_setting_temperature_view) {
            // Each unit row opens UnitSettingDialog with that unit's key, and updateUnitSettings
            // redraws the rows when a PanelMessage arrives.
            UnitSettingDialog dialog = new UnitSettingDialog(this, "unit_temperature");
            dialog.show();
        } else if (id == R.id.unit_setting_time_view) {
            UnitSettingDialog dialog = new UnitSettingDialog(this, "unit_time");
            dialog.show();
        } else if (id == R.id.unit_setting_date_view) {
            UnitSettingDialog dialog = new UnitSettingDialog(this, "unit_date");
            dialog.show();
        } else if (id == R.id.unit_setting_precipitation_view) {
            UnitSettingDialog dialog = new UnitSettingDialog(this, "unit_precipitation");
            dialog.show();
        } else if (id == R.id.unit_setting_windspeed_view) {
            UnitSettingDialog dialog = new UnitSettingDialog(this, "unit_wind_speed");
            dialog.show();
        } else if (id == R.id.unit_setting_pressure_view) {
            UnitSettingDialog dialog = new UnitSettingDialog(this, "unit_pressure");
            dialog.show();
        } else if (id == R.id.unit_setting_visibility_view) {
            UnitSettingDialog dialog = new UnitSettingDialog(this, "unit_visibility");
            dialog.show();
        } else if (id == R.id.unit_setting_font_size_view) {
            // Font size uses UnitDialog2 instead of UnitSettingDialog.
            UnitDialog2 dialog = new UnitDialog2(this, "unit_font_size");
            dialog.show();
        } else if (id == R.id.setting_data_source_view) {
            WeatherSourceDialog dialog = new WeatherSourceDialog(this) {
                @Override
                public UnitSelectListener createListener() {
                    return new UnitSelectListener() {
                        @Override
                        public void onSelected(int which) {
                            // Choosing the source already in use does nothing. Otherwise the
                            // chosen key becomes current, every saved city is reloaded under
                            // CurrentCityPager.TAG, the repository is marked as updating, and the
                            // loading dialog covers the wait until the CityUpdateEvent handler
                            // dismisses it.
                            int index = WeatherRepository.getInstance().getCurrentIndex();
                            if (index == which) {
                                return;
                            }
                            WeatherRepository.getInstance().setCurrentSource(
                                    WeatherRepository.getInstance().getSourceKeys().get(which));
                            WeatherRepository.getInstance().reloadAll(
                                    CurrentCityPager.TAG,
                                    CityManager.getInstance().getCities()
                            );
                            WeatherRepository.getInstance().setUpdating(true);
                            settingDataSourceText.setText(WeatherRepository.getInstance().getSourceName());
                            // The loading dialog is created once and reused for later switches, so
                            // its back-press listener is attached only at creation.
                            if (loadingDialog == null) {
                                loadingDialog = new LoadingMessageDialog(SettingActivity.this);
                                loadingDialog.setMessageRes(R.string.loading);
                                loadingDialog.setListener(new LoadingMessageDialog.DismissListener() {
                                    @Override
                                    public void onBackPressed(Dialog dialog) {
                                        // Backing out dismisses the dialog and calls cancelUpdate,
                                        // then re-reads the source name for the row.
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            WeatherRepository.getInstance().cancelUpdate();
                                            settingDataSourceText.setText(WeatherRepository.getInstance().getSourceName());
                                        }
                                    }
                                });
                            }
                            loadingDialog.show();
                        }
                    };
                }
            };
            dialog.show();
        } else if (id == R.id.privacy_policy_view) {
            // Opens the privacy policy from bundled HTML assets, with a separate asset for
            // Chinese, and colours the toolbar from SceneFactory's current text colour.
            PrivacyPolicyActivity.start(
                    this,
                    new PrivacyPolicyParams()
                            .setAssetName("AppPrivacy.html")
                            .setChineseAssetName("AppPrivacy_cn.html")
                            .setAppName(AppUtils.getAppName())
                            .setEmail(AppUtils.getContactEmail())
                            .setToolbarBackground(new ColorDrawable(SceneFactory.getCurrentTextColor()))
                            .setTitle(getString(R.string.privacy_policy))
                            .setTitleColor(Color.WHITE)
            );
        } else if (id == R.id.language_options_view) {
            // The new value is the inverse of the switch. It is stored, shown and applied, and
            // then weather is requested again for every saved city on ThreadPoolManager's pool.
            boolean newUseEnglish = !languageSwitch.isSelected();
            WeatherPreferences.getInstance().setUseEnglish(newUseEnglish);
            languageSwitch.setSelected(newUseEnglish);
            LanguageManager.applyLanguage(this);
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    for (City city : CityManager.getInstance().getCities()) {
                        WeatherRepository.getInstance().requestWeather(city);
                    }
                }
            });
        } else if (id == R.id.hide_update_reminder) {
            // Stores the inverse of the switch, then reads the value back from VersionManager so
            // the switch shows what was actually stored.
            VersionManager.getInstance().setHideUpdateReminder(!hideUpdateReminderSwitch.isSelected());
            hideUpdateReminderSwitch.setSelected(VersionManager.getInstance().isHideUpdateReminder());
        } else if (id == R.id.app_update_new) {
            // Tapping the update row starts a version check through VersionManager.
            VersionManager.getInstance().checkUpdate(this);
        }
    }
}
