/*
 * Draws one vertical bar per day, running from that day's high to its low and filled with a
 * gradient from a high color to a low color. Behind the bars is a translucent track that spans
 * from the highest point on the chart to the lowest. Labels line up in two rows: highs above the
 * track top and lows below the track bottom. setData finds the extremes, computes both point
 * arrays (which also widen barTop and barBottom), then picks the two gradient colors from the raw
 * extreme temperatures. setItemWidth must come before setData.
 */
package com.prisario.weather.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.entity.OneDayWeather;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.DensityUtils;
import com.lb.library.ListUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import weather.local.weather.forecast.channel.R;

public class DaysTempChart2 extends View {
    private final Context context;
    private int hotColor;
    private int coolColor;
    private int cornerRadius;
    private Paint barPaint;
    private Paint textPaint;
    private Paint backgroundPaint;
    private int padding;
    private float textSize, scale, textOffset;
    private Point[] hotPoints;
    private Point[] coolPoints;
    private final List<OneDayWeather> weathers;
    private int maxTemp, minTemp;
    /**
     * Raw, unconverted temperatures of the days that set maxTemp and minTemp. They are used only
     * to choose the gradient colors.
     */
    private int maxTempValue = Integer.MIN_VALUE;
    private int minTempValue = Integer.MAX_VALUE;
    private int chartHeight;
    private int itemWidth;
    /**
     * Vertical extent of the background track. computePoints grows it and setData resets it.
     */
    private float barTop = Float.MAX_VALUE, barBottom = Float.MIN_VALUE;

    public DaysTempChart2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaysTempChart2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.weathers = new ArrayList<>();
        init();
    }

    private void drawBars(Canvas canvas) {
        if (ListUtils.getSize(weathers) == 0) {
            return;
        }
        for (int i = 0; i < weathers.size(); i++) {
            OneDayWeather oneDayWeather = weathers.get(i);
            // A day's hot and cool points share the same x, so each bar is 2*cornerRadius wide and
            // centered on its column.
            canvas.drawRoundRect(new RectF(hotPoints[i].x - cornerRadius, barTop, coolPoints[i].x + cornerRadius, barBottom), cornerRadius, cornerRadius, backgroundPaint);
            // A new gradient is built for each bar from this day's high point to its low point, so
            // every bar shows the full hot-to-cool range over its own length.
            LinearGradient shader = new LinearGradient(hotPoints[i].x, hotPoints[i].y, coolPoints[i].x, coolPoints[i].y, hotColor, coolColor, Shader.TileMode.CLAMP);
            barPaint.setShader(shader);
            canvas.drawRoundRect(new RectF(hotPoints[i].x - cornerRadius, hotPoints[i].y, coolPoints[i].x + cornerRadius, coolPoints[i].y), cornerRadius, cornerRadius, barPaint);

            String hot = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMaxTemperature(), false);
            // Labels use barTop and barBottom rather than the day's own points, so all highs share
            // one row and all lows share another.
            canvas.drawText(hot, hotPoints[i].x - (textPaint.measureText(hot) / 2), DensityUtils.getTextBaseline(textPaint, (barTop - 2 * textOffset - textSize / 2)), textPaint);

            String cool = WeatherUnits.getInstance().formatTemperature(oneDayWeather.getMinTemperature(), false);
            canvas.drawText(cool, coolPoints[i].x - (textPaint.measureText(cool) / 2), DensityUtils.getTextBaseline(textPaint, (barBottom + 2 * textOffset + textSize / 2)), textPaint);
        }
    }

    // Gradient color for a temperature range, from cold blue to hot red
    private int colorForTemperature(int temp) {
        // The bands are half-open, so each threshold belongs to the band above it: -15 returns the
        // second color, and 35 or above returns the last. Example: 20 falls in [15, 25) and
        // returns the fifth color.
        if (temp < -15)
            return 0xff4a60cd;
        if (temp < -5)
            return 0xff51b7ff;
        if (temp < 5)
            return 0xff92faff;
        if (temp < 15)
            return 0xfffff656;
        if (temp < 25)
            return 0xffff9429;
        if (temp < 35)
            return 0xffff5a29;
        return 0xffe51b1b;
    }

    private Point[] computePoints(boolean isHot) {

        if (ListUtils.getSize(weathers) == 0) {
            return new Point[0];
        }

        // Same scaling as the line chart. A zero range uses a 10-degree span centered on the
        // single value. Otherwise the usable height is divided by max minus min.
        int midTemp = this.maxTemp;
        float unitHeight;
        if (this.maxTemp == minTemp) {
            unitHeight = ((chartHeight) * scale - padding * 2) / 10;
        } else {
            unitHeight = ((chartHeight) * scale - padding * 2) / (this.maxTemp - this.minTemp);
            midTemp = (this.maxTemp - this.minTemp) / 2 + this.minTemp;
        }

        float centerX = 0;
        Point[] points = new Point[weathers.size()];
        for (int i = 0; i < weathers.size(); i++) {
            OneDayWeather oneDayWeather = weathers.get(i);
            float centerY = chartHeight / 2.0f;
            if (isHot) {
                centerY -= (Math.round(WeatherUnits.getInstance().convertTemperature(oneDayWeather.getMaxTemperature())) - midTemp) * unitHeight;
                // The track top follows the highest high point, which has the smallest y, across
                // all days.
                barTop = Math.min(barTop, centerY);
            } else {
                centerY += (midTemp - Math.round(WeatherUnits.getInstance().convertTemperature(oneDayWeather.getMinTemperature()))) * unitHeight;
                // The track bottom follows the lowest low point, which has the largest y.
                barBottom = Math.max(barBottom, centerY);
            }

            // The bar is centered in column i, and its x is truncated to an integer pixel.
            points[i] = new Point((int) (itemWidth / 2.0f + centerX), (int) centerY);

            centerX += itemWidth / 1.0f;
        }
        return points;
    }

    public void init() {
        chartHeight = getResources().getDimensionPixelSize(R.dimen.days_weather_chart_height);
        // The 7dp corner radius also sets the bar width, and half of it sets the label offset.
        cornerRadius = DensityUtils.dp2px(getContext(), 7f);
        textPaint = new TextPaint();
        textPaint.setStrokeWidth(3);
        textPaint.setAntiAlias(true);
        textSize = getResources().getDimension(R.dimen.font_size_small);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xffffffff);

        // One text height of padding at the top and bottom of the scaled height.
        padding = (int) (textSize);
        // Integer division, so an odd radius loses its half pixel.
        textOffset = cornerRadius / 2;
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setColor(0x33FFFFFF);

        // Above 720 dpi the bars use 70% of the chart height, otherwise 80%.
        scale = ScreenUtils.getScreenDpi(context) > 720 ? 0.7f : 0.8f;
    }

    /**
     * Track, bars and labels are all drawn in drawBars.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        this.drawBars(canvas);
    }

    public void setData(List<OneDayWeather> weatherList) {
        weathers.clear();
        if (ListUtils.getSize(weatherList) > 0) {
            weathers.addAll(weatherList);
        }
        maxTemp = -1000;
        minTemp = 1000;
        // Every accumulator is reset here, because computePoints only widens barTop and barBottom
        // and never shrinks them.
        maxTempValue = Integer.MIN_VALUE;
        minTempValue = Integer.MAX_VALUE;
        barTop = Float.MAX_VALUE;
        barBottom = Float.MIN_VALUE;
        if (ListUtils.getSize(weathers) > 0) {
            for (OneDayWeather weather : weathers) {
                if (WeatherUnits.getInstance().convertTemperature(weather.getMaxTemperature()) > maxTemp) {
                    maxTemp = (int) Math.round(WeatherUnits.getInstance().convertTemperature(weather.getMaxTemperature()));
                    // Updated only when this day's converted high raises maxTemp, so it holds the
                    // raw value of the day behind the rounded extreme.
                    maxTempValue = Math.max(maxTempValue, (int) weather.getMaxTemperature());
                }
                if (WeatherUnits.getInstance().convertTemperature(weather.getMinTemperature()) < minTemp) {
                    minTemp = (int) Math.round(WeatherUnits.getInstance().convertTemperature(weather.getMinTemperature()));
                    minTempValue = Math.min(minTempValue, (int) weather.getMinTemperature());
                }
            }
        }

        // The order of these two calls does not matter, because each updates only one of barTop or
        // barBottom.
        this.hotPoints = this.computePoints(true);
        this.coolPoints = this.computePoints(false);
        // With an empty list the raw extremes stay at Integer.MIN_VALUE and Integer.MAX_VALUE,
        // which select the first and last bands. Nothing is drawn in that case.
        hotColor = colorForTemperature(maxTempValue);
        coolColor = colorForTemperature(minTempValue);
        postInvalidate();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }
}
