/*
 * Shows the current city's weather as reported by each configured source, lets the user pick one,
 * and applies that choice app-wide. During setup, each recognized source key gets its own copy of
 * the city. A loader bound to that copy fills it from cache and then requests fresh data tagged
 * with TAG; the CityUpdateEvents that come back through the event bus refresh the matching row.
 * The tabs choose whether rows show current, hourly or daily data, and switching tabs rebuilds the
 * adapter. Confirming a different source stores it, reloads every saved city, and keeps a loading
 * dialog up until this city's update arrives.
 */
package com.prisario.weather.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.event.EventBus;
import com.squareup.otto.Subscribe;
import app.core.weather.module.event.CityUpdateEvent;
import app.weather.icon.IconManager;
import app.base.weather.data.loader.SourceLoader;
import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import app.core.weather.module.data.WeatherRepository;
import app.base.weather.data.source.api.WeatherLoaderApi;
import app.base.weather.data.source.provider.accuweather.AccuWeatherProvider;
import app.base.weather.data.source.provider.openweather.OpenWeatherProvider;
import app.base.weather.data.source.provider.weatherbit.WeatherBitProvider;
import app.base.weather.data.source.provider.worldweather.WeatherLoader;
import app.weather.pager.CurrentCityPager;
import app.ui.dialog.DialogStyler;
import app.ui.dialog.LoadingMessageDialog;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.CurrentWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.chart.DaysWeatherView;
import com.prisario.weather.view.chart.HoursWeatherView;
import com.lb.library.ListUtils;
import com.lb.library.dialog.DialogManager;
import com.lb.library.dialog.CommonDialog;
import com.lb.library.executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class WeatherSourceActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = WeatherSourceActivity.class.getSimpleName();

    private TextView nowTab, hourlyTab, dailyTab;
    private RecyclerView recyclerView;

    /**
     * Row position indexes both lists: each recognized key appends its City to cities in the same
     * loop pass that walks sourceKeys.
     */
    private final List<String> sourceKeys = new ArrayList<>();
    private final List<City> cities = new ArrayList<>();

    private WeatherSourceActivity.SourceAdapter adapter;
    /**
     * Read once when the activity is constructed and then changed only by row clicks; confirm
     * compares it with the repository's key to decide whether anything needs applying.
     */
    private String selectedSource = WeatherRepository.getInstance().getCurrentSourceKey();

    private LoadingMessageDialog loadingDialog;
    private SourceLoader sourceLoader;

    /**
     * Passes only the city key as an intent extra, and flags an ad as pending through AdHelper
     * only when the caller is MainActivity.
     */
    public static void start(BaseActivity context, City cityEntity) {
        Intent intent = new Intent(context, WeatherSourceActivity.class);
        BaseActivity.putCityParam(intent, cityEntity.getCityKey());
        if (context instanceof MainActivity)
            AdHelper.setAdPending(true);
        context.startActivity(intent);
    }

    @Override
    public int getBackgroundColor() {
        // Packed ARGB int, the same value as the window background below.
        return -15527149;
    }

    @Override
    public int getWindowBackgroundColor() {
        return -15527149;
    }

    @Override
    protected boolean shouldSkipInit(Bundle savedInstanceState) {
        // Registration comes before the early-finish check, so the unregister in onDestroy pairs
        // with a registration on every path.
        EventBus.getInstance().register(this);
        // Without a usable non-default city there is nothing to compare, so the activity closes
        // before any view or loader is built.
        if (city == null || city.isDefault()) {
            finish();
            return true;
        }
        return super.shouldSkipInit(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weather_source;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = contentView.findViewById(R.id.custom_toolbar_layout);
        toolbar.setupBackToolbar(this, city == null ? "" : city.getCityName());

        // The repository's key order fixes the row order and the indexes used by onEvent and the
        // click handlers.
        sourceKeys.addAll(WeatherRepository.getInstance().getSourceKeys());

        // The four branches differ only in loader type. Each copies the page's city into a fresh
        // City so loaders never write into the shared one. It binds the loader, prepares it and
        // loads cache under TAG so a row can show data at once. Unrecognized keys hit continue, so
        // they get no City and no request.
        for (String key : sourceKeys) {
            City cityEntity;
            WeatherLoaderApi weatherLoader;
            if ("WorldWeatherOnlineSource".equals(key)) {
                cityEntity = new City();
                WeatherUtils.copyCityInfo(cityEntity, city, true);
                cities.add(cityEntity);

                WeatherLoader loader = new WeatherLoader();
                weatherLoader = loader;
                loader.bindCity(cityEntity);
                weatherLoader.prepare();
                loader.loadCache(TAG, cityEntity);
            } else if ("WeatherBitSource".equals(key)) {
                cityEntity = new City();
                WeatherUtils.copyCityInfo(cityEntity, city, true);
                cities.add(cityEntity);

                WeatherBitProvider loader = new WeatherBitProvider();
                weatherLoader = loader;
                loader.bindCity(cityEntity);
                weatherLoader.prepare();
                loader.loadCache(TAG, cityEntity);
            } else if ("OpenWeatherSource".equals(key)) {
                cityEntity = new City();
                WeatherUtils.copyCityInfo(cityEntity, city, true);
                cities.add(cityEntity);

                OpenWeatherProvider loader = new OpenWeatherProvider();
                weatherLoader = loader;
                loader.bindCity(cityEntity);
                weatherLoader.prepare();
                loader.loadCache(TAG, cityEntity);
            } else if ("AccuWeatherSource".equals(key)) {
                cityEntity = new City();
                WeatherUtils.copyCityInfo(cityEntity, city, true);
                cities.add(cityEntity);

                AccuWeatherProvider loader = new AccuWeatherProvider();
                weatherLoader = loader;
                loader.bindCity(cityEntity);
                weatherLoader.prepare();
                loader.loadCache(TAG, cityEntity);
            } else
                continue;

            // Reached only from the four branches; the TAG on the request is what lets onEvent
            // tell these per-source results from the main pages' updates.
            weatherLoader.requestWeather(TAG, cityEntity, true);
        }

        findViewById(R.id.confirm).setOnClickListener(this);
        nowTab = findViewById(R.id.now);
        nowTab.setOnClickListener(this);
        hourlyTab = findViewById(R.id.hourly);
        hourlyTab.setOnClickListener(this);
        dailyTab = findViewById(R.id.daily);
        dailyTab.setOnClickListener(this);

        // Preselecting the now tab makes the first refreshList build type 0 rows.
        nowTab.setSelected(true);
        recyclerView = findViewById(R.id.recycler_view);

        refreshList();

        sourceLoader = new SourceLoader(this);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks that actually switch selection keep change true and rebuild the list;
        // clicking the already selected tab returns early, and confirm or any other id clears the
        // flag.
        boolean change = true;
        int id = v.getId();
        if (id == R.id.now) {
            if (nowTab.isSelected()) return;
            nowTab.setSelected(true);
            hourlyTab.setSelected(false);
            dailyTab.setSelected(false);
        } else if (id == R.id.hourly) {
            if (hourlyTab.isSelected()) return;
            nowTab.setSelected(false);
            hourlyTab.setSelected(true);
            dailyTab.setSelected(false);
        } else if (id == R.id.daily) {
            if (dailyTab.isSelected()) return;
            nowTab.setSelected(false);
            hourlyTab.setSelected(false);
            dailyTab.setSelected(true);
        } else if (id == R.id.confirm) {
            change = false;
            // Confirming the source already in use has nothing to apply, so the screen just
            // closes.
            if (selectedSource.equals(WeatherRepository.getInstance().getCurrentSourceKey()))
                finish();
            else if ("AccuWeatherSource".equals(selectedSource)) {
                // For this one key a dialog asks the user to watch an ad first. OK dismisses every
                // dialog and runs sourceLoader, and only a successful load applies the source;
                // cancel or a failed load leaves the repository unchanged and the screen open.
                CommonDialog.AlertDialogBuilder builder = DialogStyler.styleDialog(this);
                builder.message = getResources().getString(R.string.watch_ads_and_get_new_data);
                builder.negativeText = getResources().getString(R.string.cancel);
                builder.positiveText = getResources().getString(R.string.ok);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogManager.dismissAll();
                        sourceLoader.load(new SourceLoader.LoadCallback() {
                            @Override
                            public void onLoaded(SourceLoader loader, boolean success) {
                                if (success)
                                    loadWeatherData();
                            }
                        });
                    }
                };
                CommonDialog.show(this, builder);
            } else
                loadWeatherData();
        } else {
            change = false;
        }

        if (change) refreshList();
    }

    private void refreshList() {
        // The adapter's view type is fixed when it is constructed, so a tab change needs a new
        // adapter (and a fresh layout manager) for holders of the new layout to be created.
        recyclerView.removeAllViews();

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Mapping matches SourceAdapter.onCreateViewHolder: 0 now, 1 hourly, 2 daily.
        int vt = 0;
        if (nowTab.isSelected())
            vt = 0;
        else if (hourlyTab.isSelected())
            vt = 1;
        else if (dailyTab.isSelected())
            vt = 2;

        adapter = new SourceAdapter(vt);
        recyclerView.setAdapter(adapter);

        // Brings the selected source's row into view after the rebuild.
        recyclerView.scrollToPosition(sourceKeys.indexOf(selectedSource));
    }

    private void loadWeatherData() {
        // The source is set before reloadAll so the reload fetches from the newly chosen source.
        WeatherRepository.getInstance().setCurrentSource(selectedSource);

        // Tagging the reload with CurrentCityPager.TAG is what onEvent waits for while the loading
        // dialog is showing.
        WeatherRepository.getInstance().reloadAll(CurrentCityPager.TAG, CityManager.getInstance().getCities());
        WeatherRepository.getInstance().setUpdating(true);

        // The dialog is built once and reused if confirm runs again.
        if (loadingDialog == null) {
            loadingDialog = new LoadingMessageDialog(this);
            loadingDialog.setMessageRes(R.string.loading);

            loadingDialog.setListener(new LoadingMessageDialog.DismissListener() {
                @Override
                public void onBackPressed(Dialog dialog) {
                    // Back dismisses the dialog and cancels the update, but the new source has
                    // already been stored and stays set.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        WeatherRepository.getInstance().cancelUpdate();
                    }
                }
            });
        }
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(CityUpdateEvent event) {
        // Two modes. While the loading dialog shows, only the reload's update for this city
        // matters; it closes the dialog and the screen after a 500 ms delay. Otherwise, this
        // activity's own per-source updates refresh their rows.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (CurrentCityPager.TAG.equals(event.getTag())) {
                if (WeatherUtils.isSameCity(city, event.getCity()))
                    BackgroundExecutor.executeDelayed("DismissLoadSourceDialog", new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            finish();
                        }
                    }, 500);
            }
        } else if (TAG.equals(event.getTag())) {
            if (WeatherUtils.isSameCity(city, event.getCity())) {
                // Example: with keys [A, B, C] and an event for source key B, only row 1 is
                // rebound; the first match ends the search.
                for (int i = 0; i < ListUtils.getSize(sourceKeys); i++) {
                    if (event.getSourceKey().equals(sourceKeys.get(i))) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Binds one row per source key, all rows of the single layout chosen by the tab.
     */
    public class SourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;
        private final int viewType;

        public SourceAdapter(int viewType) {
            this.inflater = getLayoutInflater();
            this.viewType = viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The field, not the viewType parameter, picks the holder, so every row shares the
            // tab's layout.
            if (this.viewType == 1) // hourly
                return new HoursViewHolder(inflater.inflate(R.layout.item_weather_source_hourly, parent, false));
            else if (this.viewType == 2) // daily
                return new DaysViewHolder(inflater.inflate(R.layout.item_weather_source_daily, parent, false));
            else
                return new NowViewHolder(inflater.inflate(R.layout.item_weather_source_now, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof WeatherSourceActivity.SourceViewHolder) {
                // Guards against reading cities past its end; a row outside that range stays as it
                // was created.
                if (position >= 0 && position <= ListUtils.getSize(cities) - 1)
                    ((WeatherSourceActivity.SourceViewHolder) holder).bindData(cities.get(position), sourceKeys.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(sourceKeys);
        }
    }

    /**
     * Shared row behaviour: shows the source name and the selection icon, and makes a tap on the
     * content select that source.
     */
    public abstract class SourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView sourceView;
        protected final AppCompatImageView selectIcon;

        protected String sourceKey;

        public SourceViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.content).setOnClickListener(this);
            sourceView = itemView.findViewById(R.id.source);
            selectIcon = itemView.findViewById(R.id.select_icon);
        }

        public void bindData(City cityEntity, String key) {
            this.sourceKey = key;
            String source = WeatherRepository.getInstance().getSourceName(sourceKey);
            sourceView.setText(new StringBuilder(getResources().getString(R.string.source)).append(source));

            // Only the row whose key equals selectedSource shows its icon as selected, which gives
            // radio-button behaviour.
            selectIcon.setSelected(sourceKey.equals(selectedSource));
        }

        @Override
        public void onClick(View v) {
            // Ignores taps on an unbound row or on the row that is already selected.
            if (!TextUtils.isEmpty(sourceKey) && !sourceKey.equals(selectedSource)) {
                // The old index is taken before selectedSource changes, so both the previously
                // selected row and the new one rebind and swap icon states.
                int index = sourceKeys.indexOf(selectedSource);
                selectedSource = sourceKey;
                if (index >= 0 && index < ListUtils.getSize(sourceKeys))
                    adapter.notifyItemChanged(index);

                index = sourceKeys.indexOf(sourceKey);
                if (index >= 0 && index < ListUtils.getSize(sourceKeys))
                    adapter.notifyItemChanged(index);
            }
        }
    }

    public class NowViewHolder extends SourceViewHolder {
        private final TextView temperatureView;
        private final TextView describeView;
        private final AnimationDrawableView iconView;

        public NowViewHolder(View itemView) {
            super(itemView);
            temperatureView = itemView.findViewById(R.id.temperature);
            describeView = itemView.findViewById(R.id.describe);
            iconView = itemView.findViewById(R.id.weather_icon);
        }

        @Override
        public void bindData(City cityEntity, String key) {
            super.bindData(cityEntity, key);

            // Until a cache load or request fills this copy of the city, the row shows
            // placeholders: "--", the loading text and the n/a icon.
            if (cityEntity == null || cityEntity.getCurrentWeather() == null) {
                temperatureView.setText("--");
                describeView.setText(R.string.loading);
                iconView.setImageResourceStill(R.drawable.ic_na);
            } else {
                CurrentWeather currentWeather = cityEntity.getCurrentWeather();
                temperatureView.setText(WeatherUnits.getInstance().formatTemperature(currentWeather.getTemperature(), false));
                describeView.setText(currentWeather.getWeatherPhrase());
                iconView.setImageResourcePro(IconManager.getInstance().getIconForCode(currentWeather.getWeatherIcon()));
            }
        }
    }

    public class HoursViewHolder extends SourceViewHolder {
        private final HoursWeatherView hoursView;

        public HoursViewHolder(View itemView) {
            super(itemView);
            hoursView = itemView.findViewById(R.id.hours_weather_view);
            // Forwarding chart taps to the holder's click handler lets a tap anywhere on the
            // hourly chart select the source, just like tapping the row content.
            hoursView.setWeatherViewClick(new HoursWeatherView.OnHourClickListener() {
                @Override
                public void onItemClick(int position) {
                    onClick(hoursView);
                }
            });
        }

        @Override
        public void bindData(City cityEntity, String key) {
            super.bindData(cityEntity, key);
            hoursView.setData(cityEntity);
            // Holders are reused across rows, so the chart is reset to its start instead of
            // keeping the previous row's scroll.
            hoursView.scrollToStart();
        }
    }

    public class DaysViewHolder extends SourceViewHolder {
        private final DaysWeatherView daysView;

        public DaysViewHolder(View itemView) {
            super(itemView);
            daysView = itemView.findViewById(R.id.days_weather_view);
            // Same forwarding as the hourly row: tapping a day selects this row's source.
            daysView.setItemClick(new DaysWeatherView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    onClick(daysView);
                }
            });
        }

        @Override
        public void bindData(City cityEntity, String key) {
            super.bindData(cityEntity, key);
            daysView.setData(cityEntity);
            // Clears any scroll left over from the row this holder showed before.
            daysView.resetScroll();
        }
    }
}
