/*
 * Shows the moon phase for one city and lets the user switch to another date. start() first runs
 * AdHelper.showFeaturesInterstitial and, in its callback, launches this screen with the city key.
 * initView titles the toolbar and hands the city to MoonPhaseLayout. Tapping the date range opens
 * MoonPhaseDateActivity for a result, and onActivityResult passes the returned "SelectedMillis"
 * back to the layout.
 */
package com.prisario.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import app.city.manager.AdHelper;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.moon.MoonPhaseLayout;

import weather.local.weather.forecast.channel.R;

public class MoonPhaseActivity extends BaseActivity implements View.OnClickListener {
    private MoonPhaseLayout moonPhaseLayout;

    public static void start(final Activity activity, final City city) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MoonPhaseActivity.class);
                BaseActivity.putCityParam(intent, city.getCityKey());
                // The pending-ad flag is set only when the launch comes from MainActivity. Other
                // callers open this screen without it.
                if (activity instanceof MainActivity) {
                    AdHelper.setAdPending(true);
                }
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = v.findViewById(R.id.custom_toolbar_layout);
        // The city may be null here, in which case the title is the moon phase label followed by "
        // · " and an empty name.
        toolbar.setupBackToolbar(this, getResources().getString(R.string.co_moon_phase) + " · " + (city == null ? "" : city.getCityName()));
        findViewById(R.id.moon_view_date_range).setOnClickListener(this);
        moonPhaseLayout = findViewById(R.id.moon_phase_layout);
        // The top padding equals the status bar height, so the layout's content starts below the
        // status bar.
        moonPhaseLayout.setPadding(0, BaseActivity.getStatusBarHeight(this), 0, 0);
        moonPhaseLayout.setCity(this.city);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moon_phase;
    }

    @Override
    public int getWindowBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 40813 must match the request code that MoonPhaseDateActivity.start passes to
        // startActivityForResult. A missing extra reads as 0, which is treated as no selection and
        // leaves the current phase shown.
        if (requestCode == 40813 && resultCode == Activity.RESULT_OK && data != null) {
            long millis = data.getLongExtra("SelectedMillis", 0);
            if (millis != 0) {
                moonPhaseLayout.showMoonPhase(millis, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moon_view_date_range) {
            // The layout's current selection is passed along so the picker opens on the month that
            // is already shown.
            MoonPhaseDateActivity.start(this, city, moonPhaseLayout.getSelectedMillis());
        }
    }
}
