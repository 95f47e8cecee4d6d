/*
 * Shows the two theme choices with a mark on the stored one, and stores a new theme when a row is
 * tapped. The preference is written, the marks are redrawn and ThemeStyleEvent is posted only on a
 * real change, so tapping the theme already chosen does nothing.
 */
package com.prisario.weather.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.view.CustomToolbarLayout;

import app.core.event.EventBus;
import app.event.ThemeStyleEvent;

import weather.local.weather.forecast.channel.R;

/**
 * Screen for picking the main theme: 0 simple, 1 circle, stored as WeatherPreferences main
 * theme. A change is announced with ThemeStyleEvent.
 */
public class MainStyleActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatImageView simpleCheckBox, circleCheckBox;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = view.findViewById(R.id.custom_toolbar_layout);
        toolbar.setupBackToolbar(this, getResources().getString(R.string.themes));
        view.findViewById(R.id.layout_simple).setOnClickListener(this);
        view.findViewById(R.id.layout_circle).setOnClickListener(this);
        simpleCheckBox = view.findViewById(R.id.checkbox_simple);
        circleCheckBox = view.findViewById(R.id.checkbox_circle);
        updateCheckBoxes();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_style;
    }

    /**
     * Reads the stored theme each time, so the marks follow the preference rather than the last
     * tap. A stored value other than 0 or 1 leaves both unmarked.
     */
    private void updateCheckBoxes() {
        int theme = WeatherPreferences.getInstance().getMainTheme();
        simpleCheckBox.setSelected(theme == 0);
        circleCheckBox.setSelected(theme == 1);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the circle row counts as simple (0); only the two rows are wired to
        // this listener.
        int theme = v.getId() == R.id.layout_circle ? 1 : 0;
        if (theme != WeatherPreferences.getInstance().getMainTheme()) {
            WeatherPreferences.getInstance().setMainTheme(theme);
            updateCheckBoxes();
            EventBus.getInstance().post(new ThemeStyleEvent());
        }
    }
}
