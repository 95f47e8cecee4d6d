/*
 * Fills CurrentCityPager's page slot with a city list: its layout is a RecyclerView run by
 * CitySearchAdapter, and almost every load, refresh and lifecycle hook of the parent is overridden
 * with an empty body. attach registers on the bus, puts the view in the parent and asks the
 * repository to load all weather; each CityListLoadEvent then sorts the cities by country and
 * gives them to the adapter. When the event brings no cities, the top cities are loaded on a pool
 * thread and posted back to the main thread.
 */
package app.weather.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.lb.library.MainHandler;
import com.lb.library.executor.ThreadPoolManager;

import app.core.event.EventBus;
import app.core.weather.module.data.WeatherRepository;
import app.core.weather.module.event.CityListLoadEvent;
import app.city.manager.CityManager;
import app.weather.ui.CitySearchAdapter;
import com.squareup.otto.Subscribe;

import java.util.List;

import weather.local.weather.forecast.channel.R;

public class EditCityPager extends CurrentCityPager {
    private CitySearchAdapter cityAdapter;
    /**
     * Last list handed to the adapter; the fallback path writes it on a pool thread and the posted
     * task reads it on the main thread.
     */
    private List<City> cityList;

    public EditCityPager(BaseActivity activity, City city) {
        super(activity, city);
    }

    /**
     * Does not call super.attach, so it adds the view itself, and only when the view has no
     * parent, which keeps a repeated attach from adding it twice.
     */
    @Override
    public void attach(ViewGroup parent) {
        EventBus.getInstance().register(this);
        detached.set(false);
        if (view == null) {
            view = getView();
        }
        if (view.getParent() == null) {
            parent.addView(view);
        }
        WeatherRepository.getInstance().loadAllWeather();
    }

    /**
     * Mirrors attach: unregisters, sets the inherited detached flag and removes the view from
     * whichever parent holds it.
     */
    @Override
    public void detach() {
        EventBus.getInstance().unregister(this);
        detached.set(true);

        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Bus registration is undone in detach, not here.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    protected void cancelRefreshTasks() {

    }

    /**
     * Runs from the superclass constructor before this class's constructor body, so cityList is
     * still null at this point and the cities arrive later through CityListLoadEvent. The parent's
     * refreshLayout, forecastList and emptyLayout are never assigned here; the empty overrides
     * below keep the parent's code away from them.
     */
    @Override
    public void initViews() {
        view = View.inflate(activity, R.layout.layout_edit_city_pager, null);
        RecyclerView cityRecyclerView = view.findViewById(R.id.main_weather_recyclerView);
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        cityAdapter = new CitySearchAdapter(activity);
        cityRecyclerView.setAdapter(cityAdapter);
        cityAdapter.setCities(cityList);
    }

    @Override
    public void loadData(boolean isDataExpired, boolean isForce) {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    protected boolean isRefreshDue() {
        return false;
    }

    /**
     * A non-empty list is sorted by country and set on the adapter directly on the calling thread;
     * a null or empty list triggers the top-city fallback.
     */
    @Subscribe
    public void onEvent(CityListLoadEvent event) {
        List<City> cities = event.cities;
        if (cities == null || cities.isEmpty()) {
            // Load the default city list in the background, then update the adapter on the main thread
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<City> topCities = CityManager.getInstance().getTopCities();
                    cityList = CityManager.getInstance().sortByCountry(topCities);
                    // RecyclerView adapters must be updated on the UI thread, so the sorted result
                    // is posted to the main handler.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cityAdapter != null) {
                                cityAdapter.setCities(cityList);
                            }
                        }
                    });
                }
            });
        } else {
            cityList = CityManager.getInstance().sortByCountry(event.cities);
            if (cityAdapter != null) {
                cityAdapter.setCities(cityList);
            }
        }
    }

    @Override
    public void onPageChange() {
    }

    @Override
    protected void refreshHourlyItems() {

    }

    @Override
    protected void refreshAlerts() {

    }

    @Override
    protected void refreshCurrentWeather() {

    }

    @Override
    protected void refreshDailyItems() {

    }

    @Override
    protected void refreshAll() {

    }

    @Override
    public void onScreenShown() {

    }

    @Override
    public void setCityIfChanged(City city) {

    }

    @Override
    public void setNeedsReload(boolean needsReload) {

    }

    @Override
    protected void checkLocationPermission() {

    }
}
