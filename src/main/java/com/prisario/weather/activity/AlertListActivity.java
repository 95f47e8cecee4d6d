/*
 * Lists every alert of one city, and tapping a row opens AlertActivity for that alert. start()
 * shows an interstitial, then launches and marks an ad as pending. loadData copies the name and
 * alert list from the inherited city, and initView closes the screen when that list is null or
 * empty. The toolbar gets a custom title view with the city name and alert count. AlertAdapter and
 * its holders read the shared alerts field.
 */
package com.prisario.weather.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.city.manager.AdHelper;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.Alert;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.ClickThrottle;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.view.CustomToolbarLayout;

import java.util.List;

import weather.local.weather.forecast.channel.R;

public class AlertListActivity extends BaseActivity {
    private List<Alert> alerts;
    private String cityName;

    public static void start(final BaseActivity activity, City city) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, AlertListActivity.class);
                putCityParam(intent, city.getCityKey());
                activity.startActivity(intent);
                // Unlike the air-quality screens, the ad-pending flag is set after every launch,
                // whatever the caller.
                AdHelper.setAdPending(true);
            }
        });
    }

    private void loadData() {
        // Without a city both fields stay null, and the empty check in initView then closes the
        // screen.
        if (getIntent() != null && city != null) {
            cityName = city.getCityName();
            alerts = city.getAlerts();
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        loadData();
        if (alerts == null || alerts.size() == 0) {
            finish();
            return;
        }
        CustomToolbarLayout toolbarLayout = view.findViewById(R.id.custom_toolbar_layout);
        // Inflated without a parent because addToToolbar receives explicit layout params that fill
        // the toolbar and center the view vertically.
        View titleLayout = getLayoutInflater().inflate(R.layout.layout_alert_list_title, null);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addToToolbar(titleLayout, layoutParams);
        TextView tvAlertTitle = titleLayout.findViewById(R.id.alert_title);
        String title = getString(R.string.weather_alert) + (TextUtils.isEmpty(cityName) ? "" : " · " + cityName);
        tvAlertTitle.setText(title);
        TextView tvAlertCount = titleLayout.findViewById(R.id.alert_count);
        // The alert_count string is formatted with the list size, so three alerts pass 3.
        tvAlertCount.setText(getString(R.string.alert_count, alerts.size()));
        // The same title is also handed to setupBackToolbar, which wires up the back navigation.
        toolbarLayout.setupBackToolbar(this, title);
        RecyclerView recyclerView = view.findViewById(R.id.alert_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        AlertAdapter alertAdapter = new AlertAdapter();
        recyclerView.setAdapter(alertAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_list;
    }

    class AlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView description;
        private ImageView color;
        private TextView area;
        private TextView startTime;
        private TextView endTime;
        private TextView source;

        AlertViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.alert_description);
            color = view.findViewById(R.id.alert_color);
            area = view.findViewById(R.id.area);
            startTime = view.findViewById(R.id.alert_start_time);
            endTime = view.findViewById(R.id.alert_end_time);
            source = view.findViewById(R.id.alert_source);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that repeat quickly on the same view id are dropped, so one alert does not open
            // twice.
            if (ClickThrottle.isRapidRepeat(v.getId())) {
                return;
            }
            // The holder's current adapter position picks the alert from the shared list.
            AlertActivity.start(AlertListActivity.this, city, alerts.get(getAdapterPosition()));
        }
    }

    class AlertAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // A null list gives zero rows, though initView has already closed the screen in that
            // case.
            return alerts == null ? 0 : alerts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Alert alert = alerts.get(position);
            AlertViewHolder alertViewHolder = (AlertViewHolder) holder;
            int color = Color.rgb(alert.getColorRed(), alert.getColorGreen(), alert.getColorBlue());
            alertViewHolder.color.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            alertViewHolder.description.setText(alert.getDescription());
            alertViewHolder.area.setText(alert.getArea());
            alertViewHolder.startTime.setText(DateUtils.formatDateByUnit(alert.getStartTime(), city) + " " + DateUtils.formatTimeDefault(alert.getStartTime(), city));
            // An end time of 0 means there is none, so that row hides its end-time line.
            if (alert.getEndTime() == 0) {
                alertViewHolder.endTime.setVisibility(View.GONE);
            } else {
                // A recycled holder may have been hidden for an alert without end time
                alertViewHolder.endTime.setVisibility(View.VISIBLE);
                alertViewHolder.endTime.setText(DateUtils.formatDateByUnit(alert.getEndTime(), city) + " " + DateUtils.formatTimeDefault(alert.getEndTime(), city));
            }
            // The source is shown after its localized label and a colon.
            alertViewHolder.source.setText(getString(R.string.source_description) + ":" + alert.getSource());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlertViewHolder(getLayoutInflater().inflate(R.layout.item_alert, parent, false));
        }
    }
}
