/*
 * Draws a timeline of two-hour ticks in a fixed GMT+8 zone, with a taller line at each midnight
 * and a weekday label across the day after it. setCalendar truncates the shared calendar to the
 * minute. Once a width exists, setItemList turns that calendar into stored tick positions, which
 * onDraw paints. onSizeChanged rebuilds the list for each new width.
 */
package com.prisario.weather.view.moon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import time.DateFormatter;

import weather.local.weather.forecast.channel.R;

public class MoonPhaseWeekView extends View {

    /**
     * Rebuilt wholesale by setItemList; onDraw only reads it.
     */
    private final List<LineEntity> items = new ArrayList<>();

    private final int dayLineWidth,
            dayLineColor,
            hourLineWidth,
            hourLineColor,
            lineTop,
            tickHeight,
            hourSpacing,
            labelOffset;
    private final Paint paint;
    public final TimeZone timeZone;
    /**
     * Holds the chosen minute; setItemList walks it through the ticks and then restores it.
     */
    public final Calendar calendar;

    public MoonPhaseWeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoonPhaseWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dayLineWidth = DensityUtils.dp2px(context, 1.5f);
        dayLineColor = Color.WHITE;
        hourLineWidth = DensityUtils.dp2px(context, 1.5f);
        hourLineColor = 0x66FFFFFF;
        lineTop = DensityUtils.dp2px(context, 24f);
        tickHeight = DensityUtils.dp2px(context, 16f);
        hourSpacing = DensityUtils.dp2px(context, 10f);
        labelOffset = DensityUtils.dp2px(context, 24f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimension(R.dimen.font_size_micro));

        // A fixed offset zone has no daylight-saving shifts, so two-hour steps stay aligned to
        // even hours.
        timeZone = TimeZone.getTimeZone("GMT+8");
        calendar = Calendar.getInstance(timeZone);
        // The width is still zero here, so the ticks are first built in onSizeChanged.
        setCalendar(calendar.getTimeInMillis());
    }

    // Builds one tick every two hours so that the current time sits in the middle of the view.
    private void setItemList(int width) {
        if (width == 0) return;

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        float leftHour = hour + minute / 60f;
        long currentMillis = calendar.getTimeInMillis();
        float oneDayWidth = hourSpacing * 12;

        // Example: hourSpacing 30, width 1080 and 14:30 give oneDayWidth 360 and today's midnight
        // at 540 - 30*7.25 = 322.5, so leftDayNum = ceil(322.5/360) = 1 and firstItemX = 322.5 -
        // 360 = -37.5.
        int leftDayNum = (int) Math.ceil((width / 2f - hourSpacing * (leftHour / 2)) / oneDayWidth);
        float firstItemX = width / 2f - hourSpacing * (leftHour / 2) - oneDayWidth * leftDayNum;

        // Rewinds to the midnight of the first tick; seconds are already zero from setCalendar.
        // After the loop the calendar is set back to the current time.
        calendar.add(Calendar.HOUR_OF_DAY, -hour);
        calendar.add(Calendar.MINUTE, -minute);
        calendar.add(Calendar.DAY_OF_MONTH, -leftDayNum);

        // In the example (540 - 30*4.75)/360 rounds up to 2, so the loop makes (1 + 1 + 2) * 12 =
        // 48 ticks.
        int rightDayNum =
                (int) Math.ceil((width / 2f - hourSpacing * ((24 - leftHour) / 2)) / oneDayWidth);

        items.clear();
        for (int i = 0, size = (leftDayNum + 1 + rightDayNum) * 12; i < size; i++) {
            LineEntity entity = new LineEntity();
            entity.millis = calendar.getTimeInMillis();
            // The first tick is a midnight, so every twelfth tick has hour 0 and gets a weekday
            // label.
            entity.hour = (i * 2) % 24;
            entity.x = firstItemX + i * hourSpacing;
            if (entity.hour == 0) {
                entity.week = DateFormatter.format(entity.millis, "EE", timeZone, false);
            }
            items.add(entity);
            calendar.add(Calendar.HOUR_OF_DAY, 2);
        }
        calendar.setTimeInMillis(currentMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (LineEntity entity : items) {
            float startY, endY;
            // Midnight lines span from the top edge to lineTop; other ticks are tickHeight tall
            // and centered in that band.
            if (entity.hour == 0) {
                paint.setColor(dayLineColor);
                paint.setStrokeWidth(dayLineWidth);
                startY = 0;
                endY = lineTop;
            } else {
                paint.setColor(hourLineColor);
                paint.setStrokeWidth(hourLineWidth);
                startY = (lineTop - tickHeight) / 2f;
                endY = startY + tickHeight;
            }
            canvas.drawLine(entity.x, startY, entity.x, endY, paint);
            if (entity.week != null) {
                // Centers the label across the twelve spacings of the day that starts at this
                // line.
                float x = entity.x + ((hourSpacing * 12) - paint.measureText(entity.week)) / 2f;
                // Places the text around lineTop + labelOffset / 2, below the line band.
                float y = DensityUtils.getTextBaseline(paint, lineTop + labelOffset / 2f);
                canvas.drawText(entity.week, x, y, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tick positions depend on the width, so the list is rebuilt here.
        setItemList(w);
        invalidate();
    }

    public void setCalendar(long millis) {
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // clear then set leaves seconds and milliseconds at zero, so the ticks fall on exact even
        // hours.
        calendar.clear();
        calendar.set(year, month, date, hour, minute);

        // Rebuilds and redraws at once for a view that already has a width.
        setItemList(getWidth());
        invalidate();
    }

    private static class LineEntity {
        long millis;
        int hour;
        float x;
        /**
         * Null except on midnight ticks.
         */
        String week;

        @Override
        public String toString() {
            return "LineEntity{"
                    + "millis="
                    + millis
                    + ", hour="
                    + hour
                    + ", x="
                    + x
                    + ", week="
                    + week
                    + '}';
        }
    }
}
