/*
 * Splash screen that starts loading weather for every saved city in the background, then moves on
 * to MainActivity. Launch is driven by message 2 on LaunchHandler, posted 1.5 s after setup; the
 * permission callbacks, the warning dialog's cancel and activity results each post the same
 * delayed message so launch resumes after them. navigateNext clears pending messages, opens
 * MainActivity by one of three routes and ends this activity. The handler holds only a weak
 * reference and drops messages once the activity is destroyed.
 */
package com.prisario.weather.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import app.core.weather.module.data.WeatherRepository;
import app.ui.dialog.DialogStyler;
import app.ui.dialog.WarningDialog;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.LocationHelper;
import com.prisario.weather.utils.ShortcutUtil;
import com.lb.library.AndroidUtil;
import com.lb.library.AppContextHolder;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.executor.ThreadPoolManager;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;

import java.lang.ref.WeakReference;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class WelcomeActivity extends BaseActivity implements WarningDialog.WarningListener {

    private final Handler handler = new LaunchHandler(this);

    private void navigateNext() {
        ShortcutUtil.createShortcuts(getApplicationContext());
        AdHelper.prepareAds(getApplicationContext());
        // Removing queued messages stops a second pending launch message from navigating again.
        handler.removeCallbacksAndMessages(null);
        // A supported action goes straight to MainActivity with forwarded extras; otherwise saved
        // cities mean an interstitial runs before opening MainActivity, and with no cities
        // MainActivity opens plainly.
        if (CityManager.getInstance().hasCities() && isSupportedAction(cityKey)) {
            startMainActivity();
        } else if (CityManager.getInstance().hasCities()) {
            AdHelper.showMainInterstitial(this, new Runnable() {
                @Override
                public void run() {
                    AndroidUtil.start(WelcomeActivity.this, MainActivity.class);
                }
            });
        } else {
            AndroidUtil.start(this, MainActivity.class);
        }
        AndroidUtil.end(this);
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        try {
            // City param and alert extras are copied across; an exception here is caught, so the
            // launch still proceeds with the action set.
            BaseActivity.putCityParam(intent, getIntent().getStringExtra("city_param"));
            intent.putExtra("key_alert", getIntent().getSerializableExtra("key_alert"));
            intent.putExtra("key_next_alert_city", getIntent().getSerializableExtra("key_next_alert_city"));
        } catch (Exception e) {
        }
        // Reusing the incoming action lets MainActivity react to the same action this activity was
        // opened with.
        intent.setAction(cityKey);
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        AdHelper.applyEnterAdIntent(getIntent());

        Intent intent = getIntent();
        // cityKey holds the intent action, not a city key value, and it feeds isSupportedAction
        // and startMainActivity.
        cityKey = intent != null ? intent.getAction() : null;
        // When the app's task already exists, a supported action is handed straight to
        // MainActivity, and a plain launcher relaunch just finishes, which returns the user to the
        // running task.
        if (!isTaskRoot()) {
            if (isSupportedAction(cityKey)) {
                startMainActivity();
                finish();
                return true;
            } else if (cityKey != null && cityKey.equals(Intent.ACTION_MAIN) && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                finish();
                return true;
            }
        }
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<City> cities = CityManager.getInstance().getCities();
                for (City city : cities) {
                    WeatherRepository.getInstance().loadCityWeather(city);
                }
            }
        });

        enableCutoutMode();
        applyCutoutMargin(this, contentView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        // Message 2 triggers navigateNext in LaunchHandler.
        handler.sendEmptyMessageDelayed(2, 1500); // delay the launch

        // The process-wide flag limits ad setup to the first welcome screen shown.
        if (!AppContextHolder.getInstance().isStartHandled()) {
            AdHelper.initAds(getApplicationContext());
            AppContextHolder.getInstance().setStartHandled(true);
        }
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial under 2000 re-requests with a rationale dialog under 2001, and denial under 2001
        // continues the launch, so two refusals in a row still lead to MainActivity.
        if (requestCode == 2001)
            handler.sendEmptyMessageDelayed(2, 1500); // delay the launch
        else if (requestCode == 2000) {
            CommonDialog.AlertDialogBuilder builder = DialogStyler.styleDialog(WelcomeActivity.this);
            builder.message = getString(R.string.location_permission_ask);
            PermissionHelper.request(new PermissionRequest.Builder(this, 2001, LOCATION_PERMISSIONS).setDialogParams(builder).build());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Launch continues only if every location permission is held and location services are on;
        // otherwise a WarningDialog with request code 3000 is shown, and its result or cancel
        // resumes launch.
        if (PermissionHelper.hasPermissions(this, LOCATION_PERMISSIONS)) {
            if (LocationHelper.isLocationEnabled(this))
                handler.sendEmptyMessageDelayed(2, 1500); // delay the launch
            else
                new WarningDialog(this, 2, 3000, this).show();
        } else // permission denied
            onPermissionsDenied(requestCode, perms);
    }

    @Override
    public void onCancel() {
        handler.sendEmptyMessageDelayed(2, 1500); // delay the launch
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2000 and 3000 both resume the delayed launch when their screens return.
        if (requestCode == 2000 || requestCode == 3000) // Warning
            handler.sendEmptyMessageDelayed(2, 1500); // delay the launch
    }

    public static class LaunchHandler extends Handler {

        /**
         * The weak reference stops delayed messages from keeping a finished activity in memory.
         */
        private final WeakReference<WelcomeActivity> activityRef;

        LaunchHandler(WelcomeActivity welcomeActivity) {
            this.activityRef = new WeakReference<>(welcomeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.isDestroyed())
                    return;

                // Permission already held or saved cities present skip the request and go to
                // launch; otherwise on API 23+ the system request uses code 2000, which the
                // permission callbacks handle.
                if (msg.what == 1) { // request permissions
                    String[] perms = BaseActivity.LOCATION_PERMISSIONS;
                    if (PermissionHelper.hasPermissions(activity, perms) || CityManager.getInstance().hasCities())
                        sendEmptyMessageDelayed(2, 1500); // delay the launch
                    else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            activity.requestPermissions(perms, 2000);
                    }
                } else if (msg.what == 2)
                    activity.navigateNext();
            }
        }
    }
}
