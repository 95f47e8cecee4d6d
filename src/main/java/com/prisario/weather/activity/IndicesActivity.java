/*
 * Shows a city's weather indices in a three-column grid that can be reordered by dragging.
 * shouldSkipInit returns true for a missing or default city; for any other city it requests a
 * weather refresh before the views are built. The grid first shows the indices stored on the city,
 * and each IndicesUpdateEvent later replaces them. Every list passes through
 * WeatherUtils.sortIndicesByOrder into the shared indices list before the adapter receives it.
 */
package com.prisario.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.Indices;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.recyclerview.DragSortCallback;
import com.lb.library.ListUtils;

import com.squareup.otto.Subscribe;
import app.city.manager.AdHelper;
import app.weather.pager.CurrentCityPager;
import app.core.weather.module.data.WeatherRepository;
import app.weather.ui.IndicesAdapter;
import app.core.weather.module.event.ActivityClosedEvent;
import app.core.weather.module.event.IndicesUpdateEvent;
import app.core.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class IndicesActivity extends BaseActivity {
    /**
     * One list is reused for every update; showIndices clears it first.
     */
    private final List<Indices> indices = new ArrayList<>();
    private IndicesAdapter adapter;

    public static void start(final BaseActivity activity, final City city) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, IndicesActivity.class);
                BaseActivity.putCityParam(intent, city.getCityKey());
                if(activity instanceof  MainActivity) {
                    AdHelper.setAdPending(true);
                }
                activity.startActivity(intent);
            }
        });
    }

    private void showIndices(List<Indices> indicesList) {
        indices.clear();
        // An empty input leaves the grid empty, since the list was just cleared.
        if (ListUtils.getSize(indicesList) > 0) {
            WeatherUtils.sortIndicesByOrder(indicesList, indices);
        }
        adapter.setData(indices);
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // Registered before the skip decision; onDestroy unregisters.
        EventBus.getInstance().register(this);
        if (city == null || city.isDefault()) {
            return true;
        } else {
            // The request is sent before the views exist; showIndices runs again when an
            // IndicesUpdateEvent is posted.
            WeatherRepository.getInstance().requestWeather(CurrentCityPager.TAG, city, true);
        }
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_indices;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = contentView.findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupBackToolbar(this, getResources().getString(R.string.indices) + " · " + (city == null ? "" : city.getCityName()));
        RecyclerView recyclerView = this.contentView.findViewById(R.id.indices_recyclerview);
        int spanCount = 3;
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
         adapter = new IndicesAdapter(this, 0);
        // Every position may be dragged; the callback is built on the adapter, so drag moves go to
        // the adapter.
        DragSortCallback callback = new DragSortCallback(new DragSortCallback.DragFilter() {
            @Override
            public boolean canDrag(int position) {
                return true;
            }
        }, adapter);
        callback.setDragEnabled(true);
        ItemTouchHelper dragSortHelper = new ItemTouchHelper(callback);
        dragSortHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // Fills the grid at once from the indices already stored on the city.
        showIndices(city.getIndices());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Announces the close after the back navigation has been handled.
        EventBus.getInstance().post(new ActivityClosedEvent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settins, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(IndicesUpdateEvent event) {
        // Replaces the grid with the updated indices, sorted the same way as the first load.
        showIndices(event.indices);
    }
}
