/*
 * Lists a city's hourly forecast in one column, grouping rows under date headers drawn over the
 * list. HourAdapter copies the hours into its own list, and DateHeaderDecoration is handed that
 * very list through getWeathers, so each later setWeathers call is seen by both without rewiring.
 * Each HourViewHolder row shows the time, icon, phrase, temperature, wind and rain chance, and
 * marks an hour that falls within an hour after sunrise or sunset. Tapping a row opens
 * HoursWeatherActivity on that hour. Missing hours are requested and filled in when
 * HourlyWeatherEvent arrives, and onResume switches to the current city if it changed.
 */
package com.prisario.weather.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.CatchExceptionLayoutManager;
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.utils.WeatherUtils;
import com.prisario.weather.view.animation.AnimationDrawableView;
import com.prisario.weather.view.CustomToolbarLayout;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.DensityUtils;

import app.city.manager.AdHelper;
import app.city.manager.CityManager;
import app.city.manager.TempRemindSwitch;
import app.weather.icon.IconManager;
import app.core.weather.module.data.WeatherRepository;
import app.core.event.EventBus;
import app.core.weather.module.event.HourlyWeatherEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class HoursWeatherDetailActivity extends BaseActivity {

    private CustomToolbarLayout toolbarLayout;
    private HourAdapter adapter;
    private DateHeaderDecoration decoration;

    /**
     * The launch happens in the interstitial's callback. The index is the hour to open, and the
     * ad-pending flag is always set here.
     */
    public static void start(final BaseActivity activity, final City city, final int index) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, HoursWeatherDetailActivity.class);
                BaseActivity.putCityParam(intent, city.getCityKey());
                intent.putExtra("index_param", index);
                AdHelper.setAdPending(true);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hours_weather_detail;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        // Registered before the null-city check, so the unregister in onDestroy has a matching
        // registration even when the page closes at once.
        EventBus.getInstance().register(this);
        if (city == null) {
            finish();
            return;
        }
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        String title = getResources().getString(R.string.hourly) + " · " + (city == null ? "" : city.getCityName());
        toolbarLayout.setupBackToolbar(this, title);
        RecyclerView recyclerView = this.contentView.findViewById(R.id.recycler_view);
        adapter = new HourAdapter(this);
        adapter.setCity(city);
        // A span count of 1, with every item taking one span, makes a plain single-column list.
        GridLayoutManager layoutManager = new CatchExceptionLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Missing hourly data is requested, and the adapter starts with an empty list until
        // HourlyWeatherEvent brings it.
        if (ListUtils.getSize(city.getM24HoursWeather()) == 0) {
            WeatherRepository.getInstance().requestWeather(city);
        }
        // Sets the rows from whatever the city holds now, possibly none until the event arrives.
        adapter.setWeathers(city.getM24HoursWeather());
        decoration = new DateHeaderDecoration(this);
        decoration.setCity(city);
        // Shares the adapter's own list rather than the city's, so the headers follow the same
        // 24-hour cap and every later update.
        decoration.setWeathers(adapter.getWeathers());
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public int getBackgroundColor() {
        // Black when TempRemindSwitch is enabled, otherwise the fixed color 0xff131313;
        // getWindowBackgroundColor returns the same pair.
        if (TempRemindSwitch.getInstance().getEnabled()) {
            return Color.BLACK;
        }
        return 0xff131313;
    }

    @Override
    public int getWindowBackgroundColor() {
        if (TempRemindSwitch.getInstance().getEnabled()) {
            return Color.BLACK;
        }
        return 0xff131313;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds everything when the current city changed while this page was in the background;
        // if no current city is left, the page closes.
        if (WeatherUtils.isDifferentCity(CityManager.getInstance().getCurrentCity(), city)) {
            city = CityManager.getInstance().getCurrentCity();
            if (city == null) {
                finish();
                return;
            }
            String title = getResources().getString(R.string.hourly) + " · " + (city == null ? "" : city.getCityName());
            toolbarLayout.setTitle(title);
            adapter.setCity(city);
            adapter.setWeathers(city.getM24HoursWeather());
            decoration.setCity(city);
            decoration.setWeathers(adapter.getWeathers());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The hourly weather requested in initView has arrived: the rows are set again.
     */
    @Subscribe
    public void onEvent(HourlyWeatherEvent event) {
        // Only events for this page's city are applied. setWeathers notifies the adapter, and the
        // decoration sees the change through the shared list.
        if (adapter != null && WeatherUtils.isSameCity(city, event.getCity())) {
            adapter.setWeathers(city.getM24HoursWeather());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Keeps a private copy of the hours, plus the city that each row formats its times for.
     */
    public static class HourAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        /**
         * Final and only cleared and refilled, so the reference handed out by getWeathers stays
         * valid.
         */
        private final List<OneHoursWeather> weathers;
        private City city;

        public HourAdapter(Context context) {
            this.context = context;
            this.weathers = new ArrayList<>();
        }

        public void setCity(City city) {
            this.city = city;
        }

        /**
         * Replaces the rows with a copy of the input; an empty input leaves no rows. Below Android
         * M (API 23), lists longer than 24 are cut to their first 24 entries. The adapter is
         * always notified.
         */
        public void setWeathers(List<OneHoursWeather> weathers) {
            this.weathers.clear();
            int hoursWeatherSize = ListUtils.getSize(weathers);
            if (hoursWeatherSize > 0) {
                //24以上截取24小时
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && hoursWeatherSize > 24) {
                    this.weathers.addAll(weathers.subList(0, 24));
                } else {
                    this.weathers.addAll(weathers);
                }
            }
            notifyDataSetChanged();
        }

        public List<OneHoursWeather> getWeathers() {
            return weathers;
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(weathers);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only creates HourViewHolder, so every holder passes this check.
            if (holder instanceof HourViewHolder) {
                ((HourViewHolder) holder).bind(city, weathers.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_hours_weather_detail, parent, false);
            return new HourViewHolder(view);
        }
    }

    /**
     * Reserves headerHeight above the first row of each date and paints the date header of each
     * visible group over the list.
     */
    public static class DateHeaderDecoration extends RecyclerView.ItemDecoration {

        private final Context context;
        private final int headerHeight;
        private City city;
        private List<OneHoursWeather> weathers;

        public DateHeaderDecoration(Context context) {
            super();
            this.context = context;
            // Used both as the gap left above a new date and as the height of the drawn header.
            this.headerHeight = DensityUtils.dp2px(context, 44.0F);
        }

        /**
         * A row starts a new date when its formatted date text differs from the previous row's;
         * row 0 always does.
         */
        private boolean isNewDate(int position) {
            if (position == 0) {
                return true;
            }

            String previousDate = getDateText(position - 1);
            String currentDate = getDateText(position);

            return !TextUtils.equals(previousDate, currentDate);
        }

        /**
         * Formats the row's date for the city with DateUtils.formatDateByUnit. It returns null
         * past the end of the list, which callers use to skip drawing.
         */
        public String getDateText(int position) {
            if (position < ListUtils.getSize(weathers)) {
                return DateUtils.formatDateByUnit(weathers.get(position).getDate(), city);
            }
            return null;
        }

        /**
         * Inflates a detached header reading "date (weekday)", with the weekday taken from the
         * EEEE pattern, widened to the screen width and tinted by TempRemindSwitch; returns null
         * past the end of the list.
         */
        @SuppressLint({"InflateParams", "SetTextI18n"})
        public View createHeaderView(int position) {
            if (position < ListUtils.getSize(weathers)) {
                View headerView = View.inflate(context, R.layout.item_hours_weather_detail_title, null);
                OneHoursWeather weather = weathers.get(position);
                TextView title = headerView.findViewById(R.id.date);
                title.setBackgroundColor(TempRemindSwitch.getInstance().getEnabled() ? 0xff161616 : 0xff262626);
                title.setText(DateUtils.formatDateByUnit(weather.getDate(), city) + " (" + DateUtils.formatWithPattern(weather.getDate(), "EEEE", city) + ")");
                //设置宽度
                ViewGroup.LayoutParams params = title.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth(context);
                title.setLayoutParams(params);
                return headerView;
            }
            return null;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            String header = getDateText(position);
            if (header == null) {
                return;
            }
            //绘制距顶间距
            if (position == 0 || isNewDate(position)) {
                // Only rows that open a date get the gap; position 0 is already covered by
                // isNewDate.
                outRect.top = headerHeight;
            }
        }

        public void setCity(City city) {
            this.city = city;
        }

        public void setWeathers(List<OneHoursWeather> weathers) {
            this.weathers = weathers;
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);
            // itemCount is the adapter's total, while childCount covers only the rows laid out on
            // screen.
            int itemCount = state.getItemCount();
            int childCount = parent.getChildCount();
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            String previousHeader = null;
            // Walks the visible rows from top to bottom; previousHeader makes only the first
            // visible row of each date draw a header.
            for (int layoutPos = 0; layoutPos < childCount; layoutPos++) {
                View child = parent.getChildAt(layoutPos);
                int adapterPos = parent.getChildAdapterPosition(child);
                String header = getDateText(adapterPos);
                // Draw a header if this is the start of a new group of items.
                if (header != null && !TextUtils.equals(header, previousHeader)) {
                    int bottom = child.getBottom();
                    // The header rests on the child's top but never above headerHeight: with
                    // headerHeight 132 and a child top of 10, top is 132.
                    int top = Math.max(headerHeight, child.getTop());
                    int nextPos = adapterPos + 1;
                    // Push the header up only when the next item starts another date.
                    if (nextPos >= itemCount || header.equals(getDateText(nextPos)) || bottom >= top) {
                        // bottom is where the header's lower edge goes. Continuing the example,
                        // bottom becomes 132, and the header is drawn from 0 to 132, pinned at the
                        // top of the list.
                        bottom = top;
                    }
                    View headerView = createHeaderView(adapterPos);
                    if (headerView == null) {
                        // Stops the whole drawing pass if no header view can be made for this row.
                        return;
                    }
                    headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
                    // The header is never attached to the list, so it is measured and laid out
                    // here, and its drawing-cache bitmap is painted onto the canvas.
                    headerView.setDrawingCacheEnabled(true);
                    headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    // Laid out to the list's inner right edge and headerHeight tall before the
                    // cache is built.
                    headerView.layout(0, 0, right, headerHeight);
                    headerView.buildDrawingCache();
                    canvas.drawBitmap(headerView.getDrawingCache(), left, bottom - headerHeight, null);
                }
                previousHeader = header;
            }
        }
    }

    /**
     * Binds one hour row and opens the hourly pages when the row's content is tapped.
     */
    public static class HourViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View sunRiseLayout;
        private final AppCompatImageView sunRiseIcon;
        private final TextView sunRiseText;
        private final TextView timeText;
        private final AnimationDrawableView weatherIcon;
        private final TextView weatherText;
        private final TextView tempText;
        private final TextView windText;
        private final TextView rainText;
        private City city;
        private OneHoursWeather hourWeather;

        public HourViewHolder(View itemView) {
            super(itemView);
            sunRiseLayout = itemView.findViewById(R.id.sun_rise_set_layout);
            sunRiseIcon = itemView.findViewById(R.id.sun_rise_set_icon);
            sunRiseText = itemView.findViewById(R.id.sun_rise_set_title);
            timeText = itemView.findViewById(R.id.time);
            weatherIcon = itemView.findViewById(R.id.icon);
            weatherText = itemView.findViewById(R.id.weather_text);
            tempText = itemView.findViewById(R.id.temp);
            windText = itemView.findViewById(R.id.wind);
            rainText = itemView.findViewById(R.id.rain);
            itemView.findViewById(R.id.content).setOnClickListener(this);
        }

        /**
         * Hides the marker, then scans the city's days in order. A row within an hour after a
         * day's sunrise shows a sunrise line; otherwise a row within an hour after that day's
         * sunset shows a sunset line; the first match wins. The window is 1000 * 60 * 60 =
         * 3,600,000 ms. For example, a 06:20 sunrise marks the 07:00 row, 40 minutes later, but
         * not the 06:00 row, which comes before it.
         */
        private void bindSunTimes(OneHoursWeather weather) {
            sunRiseLayout.setVisibility(View.GONE);
            // city is set in bind before this runs.
            if (city != null && ListUtils.getSize(city.getM10DayWeather()) > 0) {
                for (OneDayWeather day : city.getM10DayWeather()) {
                    if (day.getSunRise() <= weather.getDate() && Math.abs(weather.getDate() - day.getSunRise()) < 1000 * 60 * 60) {
                        sunRiseLayout.setVisibility(View.VISIBLE);
                        sunRiseIcon.setImageResource(R.drawable.vector_days_sunrise);
                        sunRiseText.setText(itemView.getContext().getResources().getString(R.string.sunrise) + " " + DateUtils.formatTimeWithAmPm(day.getSunRise(), city, true, true));
                        break;
                    } else if (day.getSunSet() <= weather.getDate() && Math.abs(weather.getDate() - day.getSunSet()) < 1000 * 60 * 60) {
                        sunRiseLayout.setVisibility(View.VISIBLE);
                        sunRiseIcon.setImageResource(R.drawable.vector_days_sunset);
                        sunRiseText.setText(itemView.getContext().getResources().getString(R.string.sunset) + " " + DateUtils.formatTimeWithAmPm(day.getSunSet(), city, true, true));
                        break;
                    }
                }
            }
        }

        public void bind(City city, OneHoursWeather hourWeather) {
            this.city = city;
            this.hourWeather = hourWeather;
            bindSunTimes(hourWeather);
            timeText.setText(DateUtils.formatTimeWithAmPm(hourWeather.getDate(), city, true, true));
            weatherIcon.setImageResourcePro(IconManager
                    .getInstance().getIconForCode(hourWeather.getWeatherIcon()));
            String weatherTextString = hourWeather.getWeatherPhrase();
            // Auto-size is turned off and the size reset to 12sp before the new text is set, so a
            // recycled row does not keep a size shrunk for earlier text. After layout, uniform
            // auto-size from 6 to 12sp in 1sp steps is switched back on.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(weatherText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            weatherText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            weatherText.setText(weatherTextString);
            weatherText.post(new Runnable() {
                @Override
                public void run() {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(weatherText, 6, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                }
            });
            tempText.setText(WeatherUnits.getInstance().formatTemperature(hourWeather.getTemperature(), false));
            // Wind is shown as the direction name, a space, then the speed formatted by
            // WeatherUnits.
            windText.setText(new StringBuilder(hourWeather.getWindDirectionName())
                    .append(" ")
                    .append(WeatherUnits.getInstance().formatWindSpeed(hourWeather.getWindSpeed(), true)));
            // Rain chance is shown through the percent_format string.
            rainText.setText(String.format(itemView.getContext().getString(R.string.percent_format), hourWeather.getPrecipitationProbability()));
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.content) {
                // Finds the tapped hour in the city's full hourly list by matching timestamps,
                // falling back to 0, because the index HoursWeatherActivity takes refers to that
                // list.
                int position = 0;
                for (int i = 0; i < ListUtils.getSize(city.getM24HoursWeather()); i++) {
                    if (hourWeather.getDate() == city.getM24HoursWeather().get(i).getDate()) {
                        position = i;
                        break;
                    }
                }
                // The item view's context is cast to BaseActivity, so rows must be inflated from
                // one.
                HoursWeatherActivity.start((BaseActivity) this.itemView.getContext(), city, position);
            }
        }
    }
}
