/*
 * Draws five time labels taken from the city's 24-hour forecast, centred on the page selected in
 * the pager the base class observes. The base class writes position and positionOffset and
 * invalidates. onDraw then rebuilds the labels and draws each slot with a size and horizontal
 * shift interpolated from the offset. setCity must be called before the first draw, and position
 * must index an existing hour, because the centre label is read without a bounds check.
 */
package com.prisario.weather.view.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.city.manager.TempRemindSwitch;

import com.prisario.weather.entity.City;
import com.prisario.weather.entity.OneHoursWeather;
import com.prisario.weather.utils.DateUtils;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;

import java.util.List;

public class TitleNavigatorView extends ViewPagerNavigatorView {
    /**
     * Slots hold the labels from two pages before the current one to two pages after it.
     */
    public String[] labels = new String[] { "", "", "", "", "" };
    private final int minTextSize;
    private final int maxTextSize;
    private final Paint textPaint = new Paint();
    private City city;

    public TitleNavigatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TitleNavigatorView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        textPaint.setAntiAlias(true);
        // The colour is fixed at construction from the switch state; later changes to the switch
        // do not affect an existing view.
        textPaint.setColor(TempRemindSwitch.getInstance().getEnabled() ? 0xffffffff : 0xff000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        minTextSize = DensityUtils.sp2px(context, 16);
        maxTextSize = DensityUtils.sp2px(context, 20);
    }

    /**
     * Slots 0 and 4 stay at the minimum size, slots 1 and 3 grow with the offset, and slot 2
     * shrinks. At an offset of 0.5 with sizes of 16 sp and 20 sp, slots 1 to 3 are all 18 sp.
     * Every label moves left by offset × 0.3 × width, so at offset 1 the slot-3 label reaches the
     * centre (0.8 → 0.5) at full size.
     */
    private void drawLabel(Canvas canvas, String text, int align, float centerX, float centerY) {
        // 根据滑动偏移在最小和最大字号之间插值
        switch (align) {
            case 0:
                textPaint.setTextSize(minTextSize);
                break;
            case 1:
                textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * positionOffset);
                break;
            case 2:
                textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * (1 - positionOffset));
                break;
            case 3:
                textPaint.setTextSize(minTextSize + (maxTextSize - minTextSize) * positionOffset);
                break;
            case 4:
                textPaint.setTextSize(minTextSize);
                break;
        }
        canvas.drawText(text, centerX - positionOffset * getWidth() * 0.30f, DensityUtils.getTextBaseline(textPaint, centerY), textPaint);
    }

    private void updateLabels() {
        List<OneHoursWeather> oneHoursWeather = city.getM24HoursWeather();
        int size = ListUtils.getSize(oneHoursWeather);
        // Neighbour indexes outside the list produce blank labels.
        int left2 = this.position - 2;
        int left = this.position - 1;
        int right = this.position + 1;
        int right2 = this.position + 2;
        labels[0] = left2 >= 0 ? DateUtils.formatTimeShort(oneHoursWeather.get(left2).getDate(), city, true) : "";
        labels[1] = left >= 0 ? DateUtils.formatTimeShort(oneHoursWeather.get(left).getDate(), city, true) : "";
        labels[2] = DateUtils.formatTimeShort(oneHoursWeather.get(this.position).getDate(), city, true);
        labels[3] = right < size ? DateUtils.formatTimeShort(oneHoursWeather.get(right).getDate(), city, true) : "";
        labels[4] = right2 < size ? DateUtils.formatTimeShort(oneHoursWeather.get(right2).getDate(), city, true) : "";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateLabels();
        float centerY = getHeight() / 2.0f;
        // Slots 0 and 4 sit just off-screen at −10% and 110% of the width so their labels can
        // slide into view.
        drawLabel(canvas, labels[0], 0, -getWidth() * 0.1f, centerY);
        drawLabel(canvas, labels[1], 1, getWidth() * 0.2f, centerY);
        drawLabel(canvas, labels[2], 2, getWidth() * 0.5f, centerY);
        drawLabel(canvas, labels[3], 3, getWidth() * 0.8f, centerY);
        drawLabel(canvas, labels[4], 4, getWidth() * 1.1f, centerY);
    }

    public void setCity(City city) {
        this.city = city;
    }
}
