/*
 * Draws paired bars for each day of air-quality data: the day's maximum to the left of the slot
 * centre and its minimum to the right. Each bar has its scaled value printed above it. Below the
 * bar baseline it writes the weekday, with the first entry shown as today, and a day/month date.
 * Bar heights and values are multiplied by progress, so repeated setProgress calls can animate the
 * bars growing. setData fills the list and finds the scale maximum. setMaxValue can raise that
 * scale. colorType picks the colour palette for each value.
 */
package com.prisario.weather.view.aqi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.AirQualityDaily;
import com.prisario.weather.entity.City;
import com.prisario.weather.utils.DateUtils;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class AirQualityDailyHistogram extends View {
    /**
     * Bar width. It is also the minimum height of any drawn bar.
     */
    private final float barWidth;
    /**
     * Fraction of the view height where bars stand. The day labels go below it.
     */
    private final float chartRatio;


    private final Paint textPaint;

    private final List<AirQualityDaily> dailyList;
    private final float dayTextSize;
    private final Paint barPaint;
    private final RectF barRect;


    /**
     * Standard passed to setData. Value 6 selects the UV palette in colorFor.
     */
    private int colorType;
    /**
     * Scale floor from setMaxValue. clearData resets it to 0, so setData discards it; call
     * setMaxValue after setData.
     */
    private float fixedMax;
    private float maxValue;
    private int itemWidth;
    /**
     * Multiplies every bar's height and printed value. It starts at 0, so bars show only their
     * minimum stub until setProgress is called.
     */
    private float progress;
    private final float smallTextSize;
    private City city;


    private void drawDays(Canvas canvas) {
        String dayLabel;
        int height = getHeight();
        int slotLeft = 0;
        long dayMillis;
        for (int i = 0; i < this.dailyList.size(); i++) {
            AirQualityDaily detail = this.dailyList.get(i);
            if (detail != null) {
                try {
                    // Expects year-month-day parts with a 1-based month, so a month part of 3
                    // becomes Calendar month 2.
                    String[] parts = detail.getDay().split("-");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), 0, 0);
                    dayMillis = calendar.getTime().getTime();
                } catch (Exception e) {
                    // Entries that fail to parse get no labels but still advance the x offset,
                    // as their bars do. Null entries are skipped.
                    slotLeft += this.itemWidth;
                    continue;
                }
                this.textPaint.setTextSize(this.dayTextSize);
                dayLabel = DateUtils.formatWeekday(dayMillis, city);
                // The first entry is highlighted and labelled as today instead of by weekday.
                if (i == 0) {
                    this.textPaint.setColor(-459745);
                    dayLabel = getResources().getString(R.string.today);
                } else {
                    this.textPaint.setColor(Color.WHITE);
                }
                float textX = slotLeft + (this.itemWidth / 2.0f) - (this.textPaint.measureText(dayLabel) / 2.0f);
                // The weekday baseline sits 1.5 text sizes below the bar baseline. The date
                // baseline sits 3 text sizes below it.
                canvas.drawText(dayLabel, textX, (height * chartRatio) + (this.textPaint.getTextSize() * 1.5f), this.textPaint);
                float dateTop = (chartRatio * height) + (2.0f * this.textPaint.getTextSize());
                this.textPaint.setTextSize(this.dayTextSize);
                this.textPaint.setColor(i == 0 ? -459745 : -1291845633);
                String dateText = DateUtils.formatDayMonthSlash(dayMillis, city);
                canvas.drawText(dateText, slotLeft + (this.itemWidth / 2.0f) - (this.textPaint.measureText(dateText) / 2.0f), dateTop + this.textPaint.getTextSize(), this.textPaint);
                slotLeft += this.itemWidth;
            }
        }
    }

    private void drawBars(Canvas canvas) {
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(this.smallTextSize);
        float height = getHeight();
        float maxBarHeight = 0.625f * height;
        int slotLeft = 0;
        for (int i = 0; i < this.dailyList.size(); i++) {
            AirQualityDaily detail = this.dailyList.get(i);
            if (detail != null) {
                // The max bar spans from 1.5 to 0.5 bar widths left of the slot centre, and the
                // min bar mirrors it on the right. Example: itemWidth 100 and barWidth 30 put the
                // max bar at 5..35 and the min bar at 65..95.
                this.barRect.right = (this.barRect.left = this.itemWidth / 2.0f + slotLeft - this.barWidth / 2.0f - this.barWidth) + this.barWidth;
                float barBottom = chartRatio * height;
                float max = (detail.getMax() * this.progress) / this.maxValue;
                // Height = scaled fraction * (maxBarHeight - barWidth) + barWidth, so a zero value
                // still draws a stub one bar width tall. Example: height 400 gives baseline 300
                // and maxBarHeight 250. A value equal to maxValue at progress 1 reaches top 50.
                this.barRect.top = barBottom - ((max * (maxBarHeight - this.barWidth)) + this.barWidth);
                this.barRect.bottom = barBottom;
                this.barPaint.setColor(colorFor(detail.getMax()));
                canvas.drawRoundRect(this.barRect, this.barWidth / 2.0f, this.barWidth / 2.0f, this.barPaint);
                canvas.drawText(String.valueOf((int) (detail.getMax() * this.progress)), (this.barRect.left + this.barRect.right) / 2.0f - (this.textPaint.measureText(String.valueOf(detail.getMax())) / 2.0f), this.barRect.top - (this.textPaint.getTextSize() * 0.5f), this.textPaint);
                this.barRect.right = (this.barRect.left = slotLeft + this.itemWidth / 2.0f + this.barWidth / 2.0f) + this.barWidth;
                float min = (detail.getMin() * this.progress) / this.maxValue;
                this.barRect.top = barBottom - ((min * (maxBarHeight - this.barWidth)) + this.barWidth);
                this.barRect.bottom = barBottom;
                this.barPaint.setColor(colorFor(detail.getMin()));
                canvas.drawRoundRect(this.barRect, this.barWidth / 2.0f, this.barWidth / 2.0f, this.barPaint);
                canvas.drawText(String.valueOf((int) (detail.getMin() * this.progress)), ((this.barRect.left + this.barRect.right) / 2.0f) - (this.textPaint.measureText(String.valueOf(detail.getMin())) / 2.0f), this.barRect.top - (this.textPaint.getTextSize() * 0.5f), this.textPaint);
                slotLeft += this.itemWidth;
            }
        }
    }

    private int colorFor(int val) {
        // Non-positive values get one fixed colour. Otherwise the UV palette or the chosen
        // air-quality standard decides.
        return val <= 0 ? -2134061876 : colorType == 6 ? AqiHelper.getUvColor(getContext(), val) : AqiHelper.getAqiColorForStandard(getContext(), colorType, val);
    }

    private void clearData() {
        this.dailyList.clear();
        colorType = 0;
        fixedMax = 0.0f;
        maxValue = 0.0f;
    }

    public void setData(City city, List<AirQualityDaily> dailyDetailList, int standard) {
        this.city = city;
        if (dailyDetailList == null) {
            return;
        }
        clearData();
        this.colorType = standard;
        this.dailyList.clear();
        this.dailyList.addAll(dailyDetailList);
        for (AirQualityDaily item : dailyList) {
            // Only daily maxima set the scale, since each day's minimum bar cannot be taller than
            // its maximum.
            if (item.getMax() > this.maxValue) {
                this.maxValue = item.getMax();
            }
        }
        if (this.fixedMax > this.maxValue) {
            this.maxValue = this.fixedMax;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.dailyList != null && this.dailyList.size() > 0) {
            drawBars(canvas);
            drawDays(canvas);
        }
    }

    public AirQualityDailyHistogram(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.chartRatio = 0.75f;
        this.dailyList = new ArrayList();
        this.colorType = 0;
        this.fixedMax = 0.0f;
        this.maxValue = 0.0f;
        this.progress = 0.0f;
        this.barRect = new RectF();
        this.dayTextSize = getResources().getDimension(R.dimen.font_size_micro);
        this.smallTextSize = getResources().getDimension(R.dimen.font_size_small_micro);
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barWidth = DensityUtils.dp2px(context, 10.0f);
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
        invalidate();
    }

    public void setMaxValue(int value) {
        // Raises the scale but does not redraw. The new scale shows on the next invalidate, such
        // as setProgress.
        this.fixedMax = value;
        if (this.fixedMax > this.maxValue) {
            this.maxValue = this.fixedMax;
        }
    }

    public void setProgress(float progress) {
        // Triggers a redraw so the new bar heights show at once.
        this.progress = progress;
        invalidate();
    }
}
