/*
 * Shows the moon for a selected moment and lets the user drag or fling sideways to move through
 * the lunar month. The position is kept as a phase from 0 to 2: 0 to 1 covers the first 16 lunar
 * days and 1 to 2 covers the rest, so the same phase means a different date depending on
 * lunarCalendar and monthLength. Each phase change rebuilds calendar and selectedMillis from the
 * lunar month start, then updates the moon view, the week strip and the readings. Moonrise and
 * moonset are recomputed only after a gesture settles, through a runnable posted with a 200 ms
 * delay. The city must be given through setCity before any method that reads it.
 */
package com.prisario.weather.view.moon;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.LogUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;
import com.lb.library.MainHandler;

import com.prisario.weather.activity.MoonPhaseDateActivity;
import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.view.SunRiseView4;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import time.DateFormatter;
import time.SunCalculator;
import time.TimeZoneProvider;

import weather.local.weather.forecast.channel.R;

import x4.LunarCalendar;
import x4.MoonCalculator;

public class MoonPhaseLayout extends FrameLayout implements View.OnClickListener, GestureDetector.OnGestureListener {

    private final StarsTwinkledView starsView;
    private final TextView dateText;
    private final TextView describeText;
    private final MoonPhaseView moonPhaseView;
    private final TextView luminanceText;
    private final TextView distanceText;
    private final TextView ageText;
    private final TextView nextFullMoonText;
    private final TextView verticalAngleText;
    private final TextView azimuthAngleText;
    private final GestureDetector gestureDetector;
    /**
     * Phase within the lunar month, 0 to 2; setMoonPhaseView shows how it maps to a day offset.
     */
    private float phase = 0F;
    /**
     * Phase at the last touch-down or scroll step; each new scroll delta is added to this.
     */
    private float dragStartPhase;
    private final float scale;
    private City city;
    private final MoonPhaseWeekView weekView;
    private final SunRiseView4 sunRiseView;
    private final Calendar calendar;
    private final TimeZone timeZone;
    private long selectedMillis;
    private LunarCalendar lunarCalendar;
    private int monthLength;
    /**
     * Animated value at the previous fling frame, so each frame scrolls only by the difference.
     */
    private float lastFlingValue;
    private ValueAnimator flingAnimator;

    /**
     * Every touch-up and fling end posts this with a 200 ms delay after removing any pending copy,
     * so the moonrise view refreshes once movement stops rather than on each frame.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshSunTimes();
        }
    };

    public MoonPhaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoonPhaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scale = DensityUtils.getDensity(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_moon_phase, this);

        starsView = findViewById(R.id.stars_twinkled_view);
        dateText = findViewById(R.id.date);
        dateText.setOnClickListener(this);

        describeText = findViewById(R.id.describe);
        moonPhaseView = findViewById(R.id.moon_phase_view);

        weekView = findViewById(R.id.moon_phase_week_view);
        View moonLuminance = findViewById(R.id.moon_luminance);
        ((TextView) moonLuminance.findViewById(R.id.moon_title)).setText(R.string.moon_luminance);
        luminanceText = moonLuminance.findViewById(R.id.moon_value);

        View moonDistance = findViewById(R.id.moon_distance);
        ((TextView) moonDistance.findViewById(R.id.moon_title)).setText(R.string.moon_distance);
        distanceText = moonDistance.findViewById(R.id.moon_value);

        View moonAge = findViewById(R.id.moon_age);
        ((TextView) moonAge.findViewById(R.id.moon_title)).setText(R.string.moon_age);
        ageText = moonAge.findViewById(R.id.moon_value);

        View nextFullMoon = findViewById(R.id.next_full_moon);
        ((TextView) nextFullMoon.findViewById(R.id.moon_title)).setText(R.string.next_full_moon);
        nextFullMoonText = nextFullMoon.findViewById(R.id.moon_value);

        View moonVerticalAngle = findViewById(R.id.moon_vertical_angle);
        ((TextView) moonVerticalAngle.findViewById(R.id.moon_title)).setText(R.string.moon_vertical_angle);
        verticalAngleText = moonVerticalAngle.findViewById(R.id.moon_value);

        View moonAzimuthAngle = findViewById(R.id.moon_azimuth_angle);
        ((TextView) moonAzimuthAngle.findViewById(R.id.moon_title)).setText(R.string.moon_azimuth_angle);
        azimuthAngleText = moonAzimuthAngle.findViewById(R.id.moon_value);

        findViewById(R.id.reset).setOnClickListener(this);
        sunRiseView = findViewById(R.id.sunrise_view);
        // Lunar dates and the date label always use this fixed GMT+8 zone, not the city's or the
        // device's zone: calendar holds the city's clock time as if it were GMT+8 (see setToNow),
        // and cityMillis gives the real instant wherever it meets real times or the moon's
        // position.
        timeZone = TimeZone.getTimeZone("GMT+8");
        calendar = Calendar.getInstance(timeZone);
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Turns a horizontal drag step in pixels into a phase change of distanceX / (3 × density), so
     * at density 3 a 9-pixel step moves the phase by 1, which is 16 days in the first half.
     * Crossing 2 or dropping below 0 rebuilds the lunar month 16 days after or before the selected
     * time and wraps the phase: 2.1 becomes 0.1, and -0.1 becomes (0.9 % 2) + 1 = 1.9.
     */
    private void scrollPhase(float distanceX) {
        if (Math.abs(distanceX) > 5) {
            // Star motion follows only steps larger than 5 px, clamped to ±10.
            starsView.setExpandSpeed(Math.min(10, Math.max(-10, distanceX)));
        }
        float deltaPhase = distanceX / (3F * scale);
        float nextPhase = dragStartPhase + deltaPhase;
        if (nextPhase > 2F) {
            long time = selectedMillis + 1000L * 24 * 3600 * 16;
            // selectedMillis still holds the old time here; setMoonPhaseView below recomputes it
            // from the new month's start.
            setMoonPhaseCalendar(time);
            phase = nextPhase % 2F;
        } else if (nextPhase < 0) {
            long time = selectedMillis - 1000L * 24 * 3600 * 16;
            setMoonPhaseCalendar(time);
            phase = (nextPhase + 1) % 2F + 1F;
        } else {
            phase = nextPhase;
        }
        setMoonPhaseView(false);
        // Storing the result makes the next scroll step or fling frame continue from here.
        dragStartPhase = phase;
    }

    /**
     * Inverse of the mapping in setMoonPhaseView. Lunar days 1 to 16 give (day − 1) / 16, so day 1
     * → 0 and day 16 → 0.9375. Later days spread from 1 to 2 over the remaining monthLength − 16
     * days, so in a 30-day month day 17 → 1 and day 30 → 1 + 13/14 ≈ 1.93.
     */
    private void updatePhaseFromLunar() {
        float lunarDay = lunarCalendar.getDay();
        if (lunarDay <= 16) {
            phase = (lunarDay - 1) / 16F;
        } else {
            phase = 1 + (lunarDay - 1 - 16) / (monthLength - 16);
        }
    }

    /**
     * Feeds sunRiseView with moon rise and set for the selected day. The loop stops at the first
     * forecast day on the same date as calendar.
     */
    private void refreshSunTimes() {
        // Matching compares calendar, which holds the city's wall clock in GMT+8 fields, against
        // each forecast date read in the city's zone.
        Calendar dayCalendar = Calendar.getInstance(city.getTimeZone());
        int i = 0;
        for (; i < ListUtils.getSize(city.getM10DayWeather()); i++) {
            OneDayWeather weather = city.getM10DayWeather().get(i);
            dayCalendar.clear();
            dayCalendar.setTimeInMillis(weather.getDate());
            if (!SunCalculator.isSameDay(calendar, dayCalendar)) continue;
            Calendar timeCalendar = Calendar.getInstance(city.getTimeZone());
            timeCalendar.clear();
            timeCalendar.setTimeInMillis(weather.getMoonRise());
            // dayCalendar is read afterwards as the moonrise instant on the matched date.
            SunCalculator.copyTimeOfDay(dayCalendar, timeCalendar);
            long riseTime = dayCalendar.getTimeInMillis();
            // If the moon has not risen yet at the selected instant, it may still be up from the
            // previous day's rise; that needs a previous forecast day, so the first entry skips
            // this check.
            if (riseTime > cityMillis(selectedMillis) && i >= 1) {
                OneDayWeather lastWeather = city.getM10DayWeather().get(i - 1);
                timeCalendar = Calendar.getInstance(city.getTimeZone());
                timeCalendar.clear();
                timeCalendar.setTimeInMillis(lastWeather.getMoonSet());
                SunCalculator.copyTimeOfDay(dayCalendar, timeCalendar);
                long setTime = dayCalendar.getTimeInMillis();
                // The previous day's set, placed on this date, is still ahead, so the selected
                // time falls inside the previous rise-to-set window.
                if (setTime >= cityMillis(selectedMillis)) {
                    timeCalendar = Calendar.getInstance(city.getTimeZone());
                    timeCalendar.clear();
                    timeCalendar.setTimeInMillis(lastWeather.getMoonRise());
                    SunCalculator.copyTimeOfDay(dayCalendar, timeCalendar);
                    // A rise later in the day than the set belongs to the day before.
                    if (dayCalendar.getTimeInMillis() > setTime) {
                        dayCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    riseTime = dayCalendar.getTimeInMillis();
                    sunRiseView.setShowTime(true);
                    sunRiseView.setData(city, riseTime, setTime, cityMillis(selectedMillis));
                    break;
                }
            }
            // Otherwise this day's own rise and set are shown.
            timeCalendar = Calendar.getInstance(city.getTimeZone());
            timeCalendar.clear();
            timeCalendar.setTimeInMillis(weather.getMoonSet());
            SunCalculator.copyTimeOfDay(dayCalendar, timeCalendar);
            // A set earlier in the day than the rise comes the next day.
            if (dayCalendar.getTimeInMillis() < riseTime) {
                dayCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            long setTime = dayCalendar.getTimeInMillis();
            sunRiseView.setShowTime(true);
            sunRiseView.setData(city, riseTime, setTime, cityMillis(selectedMillis));
            break;
        }
        // No forecast day matched, which includes an empty list where the loop never runs.
        if (i >= ListUtils.getSize(city.getM10DayWeather())) {
            // 没有对应日期的数据时，显示当天 6:00 到 18:00，不显示时间
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            dayCalendar.clear();
            dayCalendar.set(year, month, day, 6, 0, 0);
            long riseTime = dayCalendar.getTimeInMillis();
            dayCalendar.clear();
            dayCalendar.set(year, month, day, 18, 0, 0);
            long setTime = dayCalendar.getTimeInMillis();
            sunRiseView.setShowTime(false);
            // The marker here is the current time, not the selected one.
            sunRiseView.setData(city, riseTime, setTime, Calendar.getInstance(city.getTimeZone()).getTimeInMillis());
        }
        sunRiseView.startAnimation();
    }

    /**
     * monthLength must stay in step with lunarCalendar, since both phase-to-day conversions read
     * it.
     */
    private void setMoonPhaseCalendar(long time) {
        lunarCalendar = new LunarCalendar(time);
        LogUtil.log("DevLog", "阴历 = " + lunarCalendar);
        monthLength = lunarCalendar.getMonthDays();
    }

    /**
     * Converts the phase to a day offset from the lunar month start: phase ≤ 1 gives phase × 16,
     * and above 1 gives 16 + (phase − 1) × (monthLength − 16). For example, phase 0.5 → 8 days,
     * and phase 1.5 in a 30-day month → 23 days. calendar is reset to the month start at midnight
     * and moved by that offset, which becomes selectedMillis and drives every label.
     */
    private void setMoonPhaseView(boolean animate) {
        float dayOffset;
        if (phase <= 1) {
            dayOffset = 0 + phase * 16F;
        } else {
            dayOffset = (phase - 1) * (monthLength - 16) + 16;
        }
        calendar.clear();
        calendar.set(lunarCalendar.getStartYear(), lunarCalendar.getStartMonth(), lunarCalendar.getStartDay(), 0, 0, 0);
        calendar.add(Calendar.DAY_OF_MONTH, (int) dayOffset);
        // The fraction of a day becomes minutes, then hours and minutes: 8.25 days → 8 days plus
        // 360 minutes → 6 h 0 min.
        int minute = (int) ((dayOffset - (int) dayOffset) * 24 * 60);
        calendar.add(Calendar.HOUR_OF_DAY, minute / 60);
        calendar.add(Calendar.MINUTE, minute - (minute / 60) * 60);
        selectedMillis = calendar.getTimeInMillis();
        dateText.setText(new StringBuilder(DateFormatter.format(selectedMillis, TimeZoneProvider.getInstance().getDatePattern(), timeZone, false)).append(" ")
                .append(DateFormatter.format(selectedMillis, "EEEE", timeZone, false)));

        // From here dayOffset is the 1-based moon age with its fraction; offset 8.25 → age 9.25,
        // moonAge 9.
        dayOffset += 1F;
        int moonAge = (int) dayOffset;
        int state = LunarCalendar.getPhaseState(moonAge);
        moonPhaseView.setPhase(phase, state, animate);
        describeText.setText(SunCalculator.getPhaseDescription(state));
        weekView.setCalendar(selectedMillis);
        luminanceText.setText(luminancePercent(dayOffset) + "%");
        ageText.setText(String.valueOf(moonAge));
        // Days until lunar day 16: age 10 → 6. Past day 16 it counts into the next month, so age
        // 20 in a 30-day month → 26.
        nextFullMoonText.setText(String.valueOf(moonAge <= 16 ? 16 - moonAge : monthLength + 16 - moonAge));

        // The distance and angle readings are taken at the real instant of the selected time.
        MoonCalculator moonCalculator = new MoonCalculator(city.getLatitude(), city.getLongitude());
        Calendar cityCalendar = Calendar.getInstance(city.getTimeZone());
        cityCalendar.setTimeInMillis(cityMillis(selectedMillis));

        // One decimal, formatted in the device locale.
        String distance = String.format(Locale.getDefault(), "%.01f", moonCalculator.getDistance(cityCalendar));
        distanceText.setText(distance + " KM");

        double[] position = moonCalculator.getPosition(15, -10, cityCalendar);
        String vertical = String.format(Locale.getDefault(), "%.01f", position[0]) + "°";
        verticalAngleText.setText(vertical);
        String azimuth = String.format(Locale.getDefault(), "%.01f", position[1]) + "°";
        azimuthAngleText.setText(azimuth);
    }

    /**
     * 获取亮度
     *
     * @param age 月龄（天）
     * @return 百分比 15 表示 15%
     */
    public int luminancePercent(float age) {
        // Days 1 and 16 are fixed at 0 and 100. Other ages interpolate linearly between
        // SunCalculator.getLuminance of the whole day and the next day, then truncate; for
        // example, age 8.25 → L(8) + 0.25 × (L(9) − L(8)).
        int day = (int) age;
        if (day == 1) {
            return 0;
        } else if (day == 16) {
            return 100;
        } else {
            float dayLuminance = SunCalculator.getLuminance(day);
            float nextDayLuminance = SunCalculator.getLuminance(day + 1);
            float luminance = dayLuminance + (nextDayLuminance - dayLuminance) * (age - day);
            return (int) luminance;
        }
    }

    /**
     * The instant at which the city's clock shows the time that millis shows in GMT+8.
     */
    private long cityMillis(long millis) {
        // Shifts by the difference of the two zone offsets, both taken at millis. For a city at a
        // fixed GMT+1, noon in GMT+8 fields moves forward 7 hours, to the instant of noon in the
        // city.
        return millis + timeZone.getOffset(millis) - city.getTimeZone().getOffset(millis);
    }

    public long getSelectedMillis() {
        return selectedMillis;
    }

    /**
     * Order matters here. The lunar month must be built before the phase is derived from it, and
     * setMoonPhaseView must set calendar before refreshSunTimes matches forecast days against it.
     */
    public void showMoonPhase(long millis, boolean animate) {
        setMoonPhaseCalendar(millis);
        updatePhaseFromLunar();
        setMoonPhaseView(animate);
        refreshSunTimes();
    }

    /**
     * Copies the city's current date and hour, minutes dropped, into the GMT+8 calendar, so the
     * selected time reads as the city's wall clock.
     */
    public void setToNow(boolean animate) {
        Calendar c = Calendar.getInstance(city.getTimeZone());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        calendar.clear();
        calendar.set(year, month, day, hour, 0, 0);
        showMoonPhase(calendar.getTimeInMillis(), animate);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.date) {
            // The cast requires this layout to sit in an Activity context.
            MoonPhaseDateActivity.start((Activity) getContext(), city, selectedMillis);
            return;
        }
        if (viewId == R.id.reset) {
            setToNow(true);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        dragStartPhase = phase;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Drops the refresh that onTouchEvent posted for this same touch-up, since that posting
        // happens before the detector reports the fling.
        MainHandler.getInstance().removeCallbacks(refreshRunnable);
        if (flingAnimator != null && flingAnimator.isRunning()) {
            flingAnimator.cancel();
        }
        lastFlingValue = 0F;
        flingAnimator = ValueAnimator.ofFloat(0f, -velocityX * 0.5f);
        flingAnimator.setInterpolator(new DecelerateInterpolator());
        flingAnimator.setDuration(1000);
        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                scrollPhase(value - lastFlingValue);
                lastFlingValue = value;
            }
        });
        flingAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lastFlingValue = 0;
                // Cancelling an earlier fling posts a refresh through its cancel listener;
                // removing it here holds the refresh back until this fling ends.
                MainHandler.getInstance().removeCallbacks(refreshRunnable);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                starsView.setExpandSpeed(0);
                MainHandler.getInstance().postDelayed(refreshRunnable, 200);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                starsView.setExpandSpeed(0);
                MainHandler.getInstance().postDelayed(refreshRunnable, 200);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        flingAnimator.start();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e, MotionEvent e1, float distanceX, float distanceY) {
        scrollPhase(distanceX);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The refresh is posted before the detector sees this event, so a fling reported for the
        // same touch-up can still remove it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            starsView.setExpandSpeed(0);
            MainHandler.getInstance().removeCallbacks(refreshRunnable);
            MainHandler.getInstance().postDelayed(refreshRunnable, 200);
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Also selects the city's current hour, so the layout is usable as soon as this returns.
     */
    public void setCity(City city) {
        this.city = city;
        setToNow(false);
    }
}
