/*
 * Shows one forecast day as two switchable halves, day and night, each with a headline panel
 * (icon, sun arc, phrases) and a list of detail rows. newInstance puts the city key, the day's
 * weather and the starting tab into the arguments. initView reads them and picks a description
 * class from the runtime type of the weather to build label strings, then binds both halves, and
 * refreshPanels shows the half given by selectedTab. The day/night switch calls onCheckChanged,
 * which updates selectedTab and refreshes, and onResume sets the switch back to selectedTab. The
 * same type test is repeated in initView, bindDayPanel and bindNightPanel, and all three must keep
 * the same order so labels, icons and titles line up.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.weather.client.core.description.BitDescriptions;
import app.weather.client.core.description.DefaultDescriptions;
import app.weather.client.core.description.OpenDescriptions;
import app.weather.client.core.description.WoDescriptions;
import app.weather.icon.IconManager;
import app.city.manager.CityManager;

import com.prisario.weather.base.BaseFragment;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.DayNightWeather;
import com.prisario.weather.entity.DayNightWeatherWo;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneDayWeatherBit;
import com.prisario.weather.entity.OneDayWeatherOpen;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.prisario.weather.view.HorizontalRadioLayout3;
import com.prisario.weather.view.SunRiseView;
import com.lb.library.LogUtil;

import weather.local.weather.forecast.channel.R;

public class DayWeatherFragment extends BaseFragment implements HorizontalRadioLayout3.OnCheckChangeListener {

    /**
     * Resolved from the key in the arguments; passed to DefaultDescriptions and to SunRiseView.
     */
    private City city;
    private OneDayWeather weather;
    private View dayPanel;
    private View nightPanel;
    private RecyclerView dayRecycler;
    private RecyclerView nightRecycler;
    /**
     * toNight and todayIndex use -1 to mean not read yet. initView copies them from the
     * arguments only while they are still -1, so values already set on this instance survive a
     * later initView call.
     */
    private int toNight = -1;
    private int todayIndex = -1;
    private HorizontalRadioLayout3 switchLayout;
    private int selectedTab = 0; // 0=day, 1=night

    /**
     * Value strings for the detail rows. Entry i is shown beside icon i and title i of the
     * description class chosen in initView.
     */
    private String[] dayLabels;
    private String[] nightLabels;

    /**
     * The city travels as its key only and is looked up again in CityManager on init. dayWeather is
     * stored with putSerializable. toNight opens on the night tab. index is the day offset shown
     * as the "days later" caption.
     */
    public static DayWeatherFragment newInstance(City city, OneDayWeather dayWeather, boolean toNight, int index) {
        DayWeatherFragment fragment = new DayWeatherFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CityKey", city.getCityKey());
        bundle.putSerializable("weather", dayWeather);
        bundle.putBoolean("to_night", toNight);
        bundle.putInt("today_index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_days_weather;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater,
                               Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The City is not stored in the arguments, only its key, so it is looked up again here
            // on every initView.
            city = CityManager.getInstance().findCity(getArguments().getString("CityKey"));
            weather = (OneDayWeather) getArguments().getSerializable("weather");
            if (toNight == -1) {
                toNight = getArguments().getBoolean("to_night", false) ? 1 : 0;
            }
            if (todayIndex == -1) {
                todayIndex = getArguments().getInt("today_index");
            }

            if (weather != null) {
                DayNightWeather day = weather.getDaytimeWeather();
                DayNightWeather night = weather.getEveningWeather();

                // The first match wins: both halves being DayNightWeatherWo takes priority over
                // the weather's own class, then OneDayWeatherBit, then OneDayWeatherOpen, with
                // DefaultDescriptions for anything else.
                if (day instanceof DayNightWeatherWo && night instanceof DayNightWeatherWo) {
                    // Each label array is sized from its class's icon array, so the adapter has
                    // one value per icon.
                    dayLabels = new String[WoDescriptions.dayIcons.length];
                    WoDescriptions.fillDayValues(activity, weather, (DayNightWeatherWo) day, dayLabels);
                    nightLabels = new String[WoDescriptions.nightIcons.length];
                    WoDescriptions.fillNightValues(activity, (DayNightWeatherWo) night, nightLabels);
                } else if (weather instanceof OneDayWeatherBit) {
                    dayLabels = new String[BitDescriptions.dayIcons.length];
                    BitDescriptions.fillDayValues(activity, (OneDayWeatherBit) weather, dayLabels);
                    nightLabels = new String[BitDescriptions.nightIcons.length];
                    BitDescriptions.fillNightValues(activity, (OneDayWeatherBit) weather, nightLabels);
                } else if (weather instanceof OneDayWeatherOpen) {
                    dayLabels = new String[OpenDescriptions.dayIcons.length];
                    OpenDescriptions.fillDayValues(activity, (OneDayWeatherOpen) weather, dayLabels);
                    nightLabels = new String[OpenDescriptions.nightIcons.length];
                    OpenDescriptions.fillNightValues(activity, (OneDayWeatherOpen) weather, nightLabels);
                } else {
                    dayLabels = new String[DefaultDescriptions.dayIcons.length];
                    // Only the default branch also passes the city to the fill methods.
                    DefaultDescriptions.fillDayValues(activity, city, weather, day, dayLabels);
                    nightLabels = new String[DefaultDescriptions.nightIcons.length];
                    DefaultDescriptions.fillNightValues(activity, city, weather, night, nightLabels);
                }
            }
        }

        // 绑定白天、夜晚面板
        bindDayPanel();
        bindNightPanel();

        // to_night == 1 时默认显示夜晚
        if (toNight == 1) {
            selectedTab = 1;
            refreshPanels();
        }

        // 设置天数
        TextView daysLater = rootView.findViewById(R.id.days_later);
        // The caption is hidden for offsets below 3. For example, todayIndex 5 shows "5 " followed
        // by the days_later string.
        if (weather == null || todayIndex < 3) {
            daysLater.setVisibility(View.GONE);
        } else {
            daysLater.setVisibility(View.VISIBLE);
            daysLater.setText(todayIndex + " " + activity.getResources().getString(R.string.days_later));
        }

        // 白天/夜晚切换按钮
        switchLayout = rootView.findViewById(R.id.day_night_switch);
        // The switch is hidden for Bit and Open forecasts, but selectedTab still follows to_night.
        if (weather instanceof OneDayWeatherBit || weather instanceof OneDayWeatherOpen) {
            switchLayout.setVisibility(View.GONE);
        } else {
            switchLayout.setVisibility(View.VISIBLE);
        }
        String[] labels = {activity.getResources().getString(R.string.day),
                activity.getResources().getString(R.string.night)};
        switchLayout.setLabels(labels, 0);
        switchLayout.setColorList(new int[]{
                activity.getResources().getColor(R.color.chart_line_hot_color),
                activity.getResources().getColor(R.color.chart_line_cool_color)});
        // The listener is attached after labels and colors are set.
        switchLayout.setOnCheckChangeListener(this);

        // Shows the half for selectedTab; this also covers the day tab, since the to_night branch
        // above only runs for night.
        refreshPanels();
    }

    /**
     * The icon and title arrays picked here must be the same length as dayLabels built in
     * initView.
     */
    private void bindDayPanel() {
        dayPanel = rootView.findViewById(R.id.day_weather_info);
        DayNightWeather day = weather.getDaytimeWeather();
        fillPanel(dayPanel, day, false);

        dayRecycler = rootView.findViewById(R.id.day_recycler);
        dayRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        WeatherInfoAdapter dayAdapter = new WeatherInfoAdapter(getContext());
        // This test must match the one in initView. For example, Bit weather gets BitDescriptions
        // arrays here, matching dayLabels, which was sized from BitDescriptions.dayIcons.
        if (day instanceof DayNightWeatherWo && weather.getEveningWeather() instanceof DayNightWeatherWo) {
            dayAdapter.setData(WoDescriptions.dayIcons, WoDescriptions.dayTitles, dayLabels);
        } else if (weather instanceof OneDayWeatherBit) {
            dayAdapter.setData(BitDescriptions.dayIcons, BitDescriptions.dayTitles, dayLabels);
        } else if (weather instanceof OneDayWeatherOpen) {
            dayAdapter.setData(OpenDescriptions.dayIcons, OpenDescriptions.dayTitles, dayLabels);
        } else {
            dayAdapter.setData(DefaultDescriptions.dayIcons, DefaultDescriptions.dayTitles, dayLabels);
        }
        dayRecycler.setAdapter(dayAdapter);
    }

    /**
     * Mirrors bindDayPanel for the evening half, with nightLabels and the night icon and title
     * arrays.
     */
    private void bindNightPanel() {
        nightPanel = rootView.findViewById(R.id.night_weather_info);
        DayNightWeather night = weather.getEveningWeather();
        fillPanel(nightPanel, night, true);

        nightRecycler = rootView.findViewById(R.id.night_recycler);
        nightRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        WeatherInfoAdapter nightAdapter = new WeatherInfoAdapter(getContext());
        if (weather.getDaytimeWeather() instanceof DayNightWeatherWo && night instanceof DayNightWeatherWo) {
            nightAdapter.setData(WoDescriptions.nightIcons, WoDescriptions.nightTitles, nightLabels);
        } else if (weather instanceof OneDayWeatherBit) {
            nightAdapter.setData(BitDescriptions.nightIcons, BitDescriptions.nightTitles, nightLabels);
        } else if (weather instanceof OneDayWeatherOpen) {
            nightAdapter.setData(OpenDescriptions.nightIcons, OpenDescriptions.nightTitles, nightLabels);
        } else {
            nightAdapter.setData(DefaultDescriptions.nightIcons, DefaultDescriptions.nightTitles, nightLabels);
        }
        nightRecycler.setAdapter(nightAdapter);
    }

    /**
     * Does nothing until both panels, both lists and the weather are present.
     */
    private void refreshPanels() {
        if (dayPanel == null || dayRecycler == null || nightPanel == null || nightRecycler == null || weather == null) {
            return;
        }
        if (selectedTab == 0) {
            // 显示白天面板，隐藏夜晚面板
            dayPanel.setVisibility(View.VISIBLE);
            dayRecycler.setVisibility(View.VISIBLE);
            nightPanel.setVisibility(View.GONE);
            nightRecycler.setVisibility(View.GONE);
            DayNightWeather day = weather.getDaytimeWeather();
            // The visible panel is filled again on every switch, so its sun arc animation plays
            // again too.
            fillPanel(dayPanel, day, false);
        } else {
            // 显示夜晚面板，隐藏白天面板
            dayPanel.setVisibility(View.GONE);
            dayRecycler.setVisibility(View.GONE);
            nightPanel.setVisibility(View.VISIBLE);
            nightRecycler.setVisibility(View.VISIBLE);
            DayNightWeather night = weather.getEveningWeather();
            fillPanel(nightPanel, night, true);
        }
    }

    /**
     * sunset picks the night title and tells SunRiseView which half of the day to draw.
     */
    private void fillPanel(View panel, DayNightWeather dnWeather, boolean sunset) {
        // 标题区：白天/夜晚
        ((TextView) panel.findViewById(com.google.android.material.R.id.title)).setText(sunset ? R.string.night : R.string.day);

        // 天气图标
        int icon = dnWeather.getWeatherIcon();
        ((AnimationDrawableView) panel.findViewById(R.id.weather_icon)).setImageResourcePro(IconManager.getInstance().getIconForCode(icon));

        // 日出日落
        SunRiseView sunRiseView = panel.findViewById(R.id.sunrise_view);
        sunRiseView.setDataWithFlag(city, weather, sunset);
        sunRiseView.playAnimation();

        // 天气描述
        ((TextView) panel.findViewById(R.id.weather_description)).setText(dnWeather.getWeatherPhrase());
        ((TextView) panel.findViewById(R.id.weather_description_long)).setText(dnWeather.getWeatherDescribeLong());
    }

    @Override
    public void onCheckChanged(HorizontalRadioLayout3 view, int checkedIndex) {
        // Indexes 0 and 1 refresh only when the tab actually changes; any other index refreshes
        // without changing selectedTab.
        if (checkedIndex == 0) {
            if (selectedTab != 0) {
                selectedTab = 0;
                refreshPanels();
            }
        } else if (checkedIndex == 1) {
            if (selectedTab != 1) {
                selectedTab = 1;
                refreshPanels();
            }
        } else {
            refreshPanels();
        }
    }

    /**
     * The icon and title ids come from the Material library's R class and the value id from the
     * app's R, and all three must exist in item_days_weather_info.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView icon;
        private final TextView title;
        private final TextView value;

        ItemViewHolder(View view) {
            super(view);
            icon = view.findViewById(com.google.android.material.R.id.icon);
            title = view.findViewById(com.google.android.material.R.id.title);
            value = view.findViewById(R.id.value);
        }

        void bind(int iconRes, int titleRes, String val) {
            icon.setImageResource(iconRes);
            title.setText(titleRes);
            value.setText(val);
        }
    }

    /**
     * Shows three parallel arrays as rows. The row count comes from iconIds, so titleIds and
     * values must be at least as long, or onBindViewHolder goes out of bounds.
     */
    public static class WeatherInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        private int[] iconIds;
        private int[] titleIds;
        private String[] values;

        public WeatherInfoAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the given arrays without copying and does not notify, so both bind methods call it
         * before setAdapter.
         */
        public void setData(int[] icons, int[] titles, String[] vals) {
            this.iconIds = icons;
            this.titleIds = titles;
            this.values = vals;
        }

        @Override
        public int getItemCount() {
            return iconIds == null ? 0 : iconIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bind(iconIds[position], titleIds[position], values[position]);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_days_weather_info, parent, false));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("DayWeatherFragment", "onResume");
        // switchLayout is null until initView runs. Setting its index from selectedTab keeps a
        // night start or an earlier choice showing on the switch.
        if (switchLayout != null) switchLayout.setCheckedIndex(selectedTab);
        refreshPanels();
    }
}
