/*
 * Lists every stored city with its air quality through CityAqiAdapter and returns the tapped
 * city's key to the caller as RESULT_OK, then finishes. The activity is subscribed to the event
 * bus from initView until onDestroy. Each successful CityRefreshEvent schedules a redraw of the
 * list.
 */
package com.prisario.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.event.EventBus;
import app.weather.ui.CityAqiAdapter;
import app.core.weather.module.event.CityRefreshEvent;
import app.city.manager.CityManager;
import com.squareup.otto.Subscribe;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.view.CustomToolbarLayout;
import com.lb.library.executor.BackgroundExecutor;

import weather.local.weather.forecast.channel.R;

public class AirQualityListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CityAqiAdapter adapter;

    /**
     * Started for result, so the caller's onActivityResult receives the chosen city under the
     * given requestCode. AirQualityDetailsActivity passes 1000.
     */
    public static void start(BaseActivity activity, City city, int requestCode) {
        Intent intent = new Intent(activity, AirQualityListActivity.class);
        putCityParam(intent, city.getCityKey());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so refresh events reach only a live
        // screen.
        EventBus.getInstance().register(this);
        ((CustomToolbarLayout) view.findViewById(R.id.custom_toolbar_layout)).setupBackToolbar(this, getResources().getString(R.string.air_quality));
        recyclerView = findViewById(R.id.aqi_recycler_view);
        adapter = new CityAqiAdapter(this);
        adapter.setOnCityClickListener(new CityAqiAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(City city) {
                Intent intent = new Intent();
                putCityParam(intent, city.getCityKey());
                // Only a tap sets RESULT_OK. Leaving with back returns no data intent, which the
                // caller treats as no change.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter.setCities(CityManager.getInstance().getCities());
        adapter.setAnimated(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_quality_list;
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(CityRefreshEvent cityRefreshEvent) {
        // Failed refreshes are ignored. After a success the redraw waits 2000 ms, and it is
        // skipped if the list is not visible when the task runs.
        if (cityRefreshEvent.isSuccess()) {
            BackgroundExecutor.executeDelayed("RefreshCityAqi", new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.getVisibility() == View.VISIBLE) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 2000L);
        }
    }
}
