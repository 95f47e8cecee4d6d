/*
 * Month-paged date picker covering January 2000 to December 2048, with every date computed in a
 * fixed GMT+8 zone. initView builds 588 MonthPageItem pages (49 years × 12 months) and 49 year
 * labels. It then scrolls to the month that holds the millis passed in. The year picker and the
 * pager drive each other: picking a year jumps 12 pages per year of difference, and scrolling the
 * pager selects the year of the page. Choosing a day returns that day's midnight in
 * "SelectedMillis" with RESULT_OK and closes the screen.
 */
package com.prisario.weather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.city.manager.AdHelper;
import com.lb.library.LogUtil;
import com.lb.library.ListUtils;

import page.MonthPageItem;
import page.PageItem;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.view.CustomToolbarLayout;
import com.prisario.weather.view.ViewPagerFixed;
import com.wefika.horizontalpicker.HorizontalPicker;

import adapter.MonthPagerAdapter;

import date.DayInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import time.DateFormatter;
import time.TimeZoneProvider;

import weather.local.weather.forecast.channel.R;

public class MoonPhaseDateActivity extends BaseActivity implements View.OnClickListener, MonthPageItem.MonthPageListener, HorizontalPicker.OnItemSelected, ViewPager.OnPageChangeListener {
    private final List<PageItem> months = new ArrayList<>();
    /**
     * There is one label per year from 2000 to 2048, stored at index year - 2000. onPageScrolled
     * uses the same mapping.
     */
    private final String[] yearLabels = new String[49];
    private ViewPagerFixed viewPager;
    private Calendar calendar;
    private HorizontalPicker horizontalPicker;
    private TimeZone timeZone;
    private long todayMillis;
    private MonthPagerAdapter adapter;

    public static void start(final Activity activity, final City city, final long millis) {
        AdHelper.showFeaturesInterstitial(activity, true, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MoonPhaseDateActivity.class);
                intent.putExtra("SelectedMillis", millis);
                BaseActivity.putCityParam(intent, city.getCityKey());
                if (activity instanceof MainActivity) {
                    AdHelper.setAdPending(true);
                }
                // The request code 40813 is the value MoonPhaseActivity.onActivityResult checks
                // before reading the result.
                activity.startActivityForResult(intent, 40813);
            }
        });
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        // GMT+8 is used for both the page start times and the returned millis, whatever the device
        // zone is.
        timeZone = TimeZone.getTimeZone("GMT+8");
        calendar = Calendar.getInstance(this.timeZone);
        // If the caller passes no millis, the current time is used.
        todayMillis = getIntent().getLongExtra("SelectedMillis", calendar.getTimeInMillis());
        ((CustomToolbarLayout) v.findViewById(R.id.custom_toolbar_layout)).setupBackToolbarRes(this, R.string.moon_calendar);
        findViewById(R.id.moon_view_pager_pre).setOnClickListener(this);
        findViewById(R.id.moon_view_pager_next).setOnClickListener(this);
        horizontalPicker = findViewById(R.id.horizontal_picker);
        horizontalPicker.setOnItemSelectedListener(this);
        viewPager = findViewById(R.id.moon_view_pager);
        viewPager.addOnPageChangeListener(this);
        // Clearing the list first keeps it at exactly 588 pages, so page index = (year - 2000) *
        // 12 + month.
        months.clear();
        // One page per month from 2000 to 2048
        for (int year = 2000; year <= 2048; year++) {
            for (int month = 0; month <= 11; month++) {
                // clear() resets every field, including milliseconds, so each page starts exactly
                // at 00:00:00.000 on day 1 of its month.
                calendar.clear();
                calendar.set(year, month, 1, 0, 0, 0);
                MonthPageItem monthPageItem = new MonthPageItem(this, city, calendar.getTimeInMillis(), year);
                monthPageItem.setMonthPageListener(this);
                // This writes the same label twelve times per year, which is harmless.
                yearLabels[year - 2000] = String.valueOf(year);
                months.add(monthPageItem);
            }
        }
        adapter = new MonthPagerAdapter(months);
        viewPager.setAdapter(adapter);
        horizontalPicker.setValues(yearLabels);
        // This must run after the adapter is set, or setCurrentItem has no pages to select.
        scrollToSelectedDate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_moon_phase_date;
    }

    @Override
    public int getWindowBackgroundColor() {
        return 0xFF1E1F24;
    }

    @Override
    public void onItemSelected(int index) {
        int position = viewPager.getCurrentItem();
        MonthPageItem monthPageItem = (MonthPageItem) months.get(position);
        // The jump keeps the month and moves by whole years. For example, from March 2010 (index
        // 122), picking "2015" gives diff 5 and count 60, which lands on March 2015 at index 182.
        int diff = Integer.parseInt(yearLabels[index]) - monthPageItem.getYear();
        int count = diff * 12;
        viewPager.setCurrentItem(position + count, false);
    }

    /**
     * Finds the first month that starts after todayMillis and selects the month before it. For
     * mid-March 2010, April 2010 (index 123) is the first later start, so index 122 is shown.
     * Times before 2000 clamp to index 0. Times from December 2048 onward fall through to the last
     * page.
     */
    public void scrollToSelectedDate() {
        int count = ListUtils.getSize(months);
        for (int i = 0; i < count; i++) {
            PageItem page = months.get(i);
            if (!(page instanceof MonthPageItem)) {
                continue;
            }
            if (todayMillis < ((MonthPageItem) page).getStartMillis()) {
                viewPager.setCurrentItem(Math.max(0, i - 1), false);
                return;
            }
        }
        viewPager.setCurrentItem(count - 1, false);
    }

    @Override
    public void onDateSelected(View view, DayInfo dayInfo) {
        calendar.clear();
        // The month from DayInfo is passed straight to Calendar.set, which counts months from 0.
        // The time is fixed to midnight in GMT+8.
        calendar.set(dayInfo.getYear(), dayInfo.getMonth(), dayInfo.getDay(), 0, 0, 0);
        // The chosen date is logged only in debug builds.
        if (LogUtil.debug) {
            LogUtil.log("DebugLog", "选择时间 = " + DateFormatter.format(calendar.getTimeInMillis(), TimeZoneProvider.getInstance().getDatePattern(), timeZone, false));
        }
        Intent intent = new Intent();
        intent.putExtra("SelectedMillis", calendar.getTimeInMillis());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.moon_view_pager_pre) {
            int position = viewPager.getCurrentItem();
            // Clamped at index 0, so "previous" does nothing on January 2000.
            viewPager.setCurrentItem(Math.max(0, position - 1), false);
        } else if (id == R.id.moon_view_pager_next) {
            int position = viewPager.getCurrentItem();
            // Clamped at the last page, so "next" does nothing on December 2048.
            viewPager.setCurrentItem(Math.min(adapter.getCount() - 1, position + 1), false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This is called repeatedly while dragging, and position is the leftmost visible page.
        // During a swipe the year therefore follows that page.
        MonthPageItem pageItem = (MonthPageItem) months.get(position);
        // The year maps back to its label index through year - 2000, the same layout used to fill
        // yearLabels.
        horizontalPicker.setSelectedItem(pageItem.getYear() - 2000);
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
