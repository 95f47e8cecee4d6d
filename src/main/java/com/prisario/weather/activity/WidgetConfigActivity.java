/*
 * Configuration step the widget host opens when a widget is placed. The result defaults to
 * canceled, so any early exit discards the widget: a missing id, or a provider that already has
 * two or more instances and has been configured once. Only the custom 4x3 provider shows a style
 * fragment; every other provider is confirmed at once through saveWidgetConfig, which records the
 * provider as configured and returns the id with RESULT_OK.
 */
package com.prisario.weather.activity;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.fragment.WidgetStyleFragment;

import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.widget.WidgetCustom4x3;
import com.prisario.weather.widget.WidgetUtils;
import com.lb.library.AppContextHolder;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtil;

import weather.local.weather.forecast.channel.R;

public class WidgetConfigActivity extends AppCompatActivity {
    private int appWidgetId;
    private String providerClassName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContextHolder.getInstance().setApplication(getApplication());
        // Setting RESULT_CANCELED first means any finish before saveWidgetConfig tells the host
        // not to add the widget.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        providerClassName = appWidgetInfo.provider.getClassName();

        // Both conditions must hold: at least two instances already exist and this provider's flag
        // has been saved before.
        if (WidgetUtils.getWidgetCount(providerClassName) >= 2 && WeatherPreferences.getInstance().getBooleanPreference(providerClassName)) {
            ToastUtil.show(this, getString(R.string.widget_had_add));
            finish();
            return;
        }

        // Matches on the simple class name contained in the provider's full name.
        if (providerClassName.contains(WidgetCustom4x3.class.getSimpleName())) {
            // set status bar transparent
            StatusBarUtil.setTransparent(this);
            int color = Color.parseColor("#151B2B");
            StatusBarUtil.setStatusBarColor(this, color, false); // Status Bar

            setContentView(R.layout.activity_widget_config);
            ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setupBackToolbarRes(this, R.string.widget_style);

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new WidgetStyleFragment(), WidgetStyleFragment.TAG).commitAllowingStateLoss();
        } else {
            saveWidgetConfig();
        }
    }

    public void saveWidgetConfig() {
        // The flag keyed by provider class name is what the limit check in onCreate reads on later
        // placements.
        WeatherPreferences.getInstance().setBooleanPreference(providerClassName, true);

        // Return back to the widget manager with the configured widget ID.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
