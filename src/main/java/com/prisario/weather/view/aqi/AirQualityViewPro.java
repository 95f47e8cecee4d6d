/*
 * Draws a six-segment colour bar on a 0–500 scale, a downward triangle above it marking the
 * current value in that band's colour, and end labels below it. initPaints turns dp and sp sizes
 * into pixels. updatePosition converts the value into an x offset within the usable width and runs
 * on every measure, size change and setData. onDraw reads those fields to paint the bars, then the
 * indicator, then the labels. Layout direction reverses colours, weights, level indices, position
 * and labels together.
 */
package com.prisario.weather.view.aqi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.utils.WeatherUtils;
import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

/**
 * 版本使用
 * 背景颜色(权重)->指示器当前颜色
 * 条形图,指示器,主要文字
 */
public class AirQualityViewPro extends View {
    private final int[] colors = new int[6];// 6 种颜色
    /**
     * Each weight is a band's width over 500: 50/500 = 0.1 for the four 50-wide bands, 100/500 =
     * 0.2 for 201–300 and 200/500 = 0.4 for 301–500. The RTL array is the same reversed, so
     * segment edges fall on the band limits.
     */
    private final float[] weights;// 6 种颜色的权重
    private final Context context;
    private int value = 0;// 当前空气质量值
    private float indicatorOffset;// 指示器偏移
    private float textSize;// 文字大小
    private float textSpacing;// 文字和彩色条的间距
    private int marginX;// 两端的间距
    private float barHeight;// 条的高度
    private float usableWidth;// 刨除间距后的可用宽度
    private Paint textPaint;
    private Paint indicatorPaint;
    private final Path indicatorPath;
    private float progressX;
    private float indicatorX;// 偏移->指示器当前位置
    private boolean drawn = false;
    private Paint barPaint;

    public AirQualityViewPro(Context context) {
        this(context, null);
    }

    public AirQualityViewPro(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityViewPro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 6 种颜色
        if (WeatherUtils.isRtlLayout(getContext())) {
            colors[0] = getResources().getColor(R.color.aqi_color6);
            colors[1] = getResources().getColor(R.color.aqi_color5);
            colors[2] = getResources().getColor(R.color.aqi_color4);
            colors[3] = getResources().getColor(R.color.aqi_color3);
            colors[4] = getResources().getColor(R.color.aqi_color2);
            colors[5] = getResources().getColor(R.color.aqi_color1);
            weights = new float[]{0.4F, 0.2F, 0.1F, 0.1F, 0.1F, 0.1F};
        } else {
            colors[0] = getResources().getColor(R.color.aqi_color1);
            colors[1] = getResources().getColor(R.color.aqi_color2);
            colors[2] = getResources().getColor(R.color.aqi_color3);
            colors[3] = getResources().getColor(R.color.aqi_color4);
            colors[4] = getResources().getColor(R.color.aqi_color5);
            colors[5] = getResources().getColor(R.color.aqi_color6);
            weights = new float[]{0.1F, 0.1F, 0.1F, 0.1F, 0.2F, 0.4F};
        }
        indicatorPath = new Path();
        initPaints();
    }

    /**
     * 绘制指示器
     */
    private void drawIndicator(Canvas canvas) {
        //绘制指示器路径
        indicatorPath.reset();
        // The tip sits indicatorOffset above the top edge of the bar, and the triangle is
        // barHeight wide and barHeight tall, pointing down.
        float indicatorY1 = getHeight() / 2f - barHeight / 2 - indicatorOffset;
        // The tip is moved left by half barHeight. At value 0 in LTR, with marginX 64 and
        // barHeight 20, it lands at 54, the outer edge of the left round cap.
        float triangleStart = marginX + indicatorX - barHeight / 2;
        indicatorPath.moveTo(triangleStart, indicatorY1);
        indicatorPath.lineTo(triangleStart - barHeight / 2, indicatorY1 - barHeight);
        indicatorPath.lineTo(triangleStart - barHeight / 2 + barHeight, indicatorY1 - barHeight);
        indicatorPath.lineTo(triangleStart, indicatorY1);
        indicatorPath.close();
        canvas.drawPath(indicatorPath, indicatorPaint);
    }

    /**
     * 绘制背景颜色分界线
     */
    private void drawBars(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // An int, so each segment boundary is a whole pixel.
        int x = marginX;
        for (int i = 0; i < colors.length; i++) {
            barPaint.setColor(colors[i]);
            // Round and square caps both reach half barHeight past each end of a line, so
            // neighbouring segments overlap and the one drawn later covers the earlier one's cap.
            barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            if (i == 0) barPaint.setStrokeCap(Paint.Cap.ROUND);
            else if (i < colors.length - 1) barPaint.setStrokeCap(Paint.Cap.SQUARE);
            int x1 = x;
            // Compound assignment truncates to int at each step, so the running total can end
            // slightly short of width − marginX.
            x += weights[i] * (width - marginX * 2);
            int x2 = x;
            if (i == colors.length - 1) {
                // 最后一段：先画方头部分，末端再画圆头
                barPaint.setStrokeCap(Paint.Cap.SQUARE);
                // Only the far end of the bar should be round, so the last segment stops its
                // square part barHeight early and finishes with a short round-capped stroke.
                canvas.drawLine(x1, height / 2f, x2 - barHeight, height / 2f, barPaint);
                barPaint.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawLine(x2 - barHeight, height / 2f, x2, height / 2f, barPaint);
            } else {
                canvas.drawLine(x1, height / 2f, x2, height / 2f, barPaint);
            }
        }
    }

    /**
     * 绘制文字
     */
    private void drawLabels(Canvas canvas) {
        String label1 = getResources().getString(WeatherUtils.isRtlLayout(getContext())
                ? R.string.aqi_title6 : R.string.aqi_title1);
        // Starts at the outer edge of the left round cap, with the baseline textSpacing plus one
        // text size below the bar's bottom edge.
        float label1x = marginX - barHeight / 2;
        float label1y = getHeight() / 2f + barHeight / 2 + textSpacing + textSize;
        canvas.drawText(label1, label1x, label1y, textPaint);
        String label2 = getResources().getString(WeatherUtils.isRtlLayout(getContext())
                ? R.string.aqi_title1 : R.string.aqi_title6);
        // Right-aligned to the outer edge of the far cap by subtracting the measured text width;
        // it relies on usableWidth from the latest updatePosition.
        float label2x = marginX + usableWidth + barHeight / 2 - textPaint.measureText(label2);
        float label2y = label1y;
        canvas.drawText(label2, label2x, label2y, textPaint);
    }

    /**
     * 获取当前值对应的颜色的索引
     */
    private int getLevelIndex(int value) {
        // Same bands as the colour weights; the RTL branch mirrors the index because colors is
        // reversed, and negative values fall to the last branch.
        if (WeatherUtils.isRtlLayout(getContext())) {
            if (value >= 0 && value <= 50) return 5;
            else if (value > 50 && value <= 100) return 4;
            else if (value > 100 && value <= 150) return 3;
            else if (value > 150 && value <= 200) return 2;
            else if (value > 200 && value <= 300) return 1;
            else return 0;
        } else {
            if (value >= 0 && value <= 50) return 0;
            else if (value > 50 && value <= 100) return 1;
            else if (value > 100 && value <= 150) return 2;
            else if (value > 150 && value <= 200) return 3;
            else if (value > 200 && value <= 300) return 4;
            else return 5;
        }
    }

    private void initPaints() {
        // The bar is drawn as thick lines, so barHeight also becomes the stroke width below.
        barHeight = DensityUtils.dp2px(context, 10);
        marginX = DensityUtils.dp2px(context, 32);
        indicatorOffset = DensityUtils.dp2px(context, 2);
        textSize = DensityUtils.sp2px(context, 10);
        textSpacing = DensityUtils.dp2px(context, 4);
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barHeight);
        // 画笔 文字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        // 画笔 指示器
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        // Until setData runs, the indicator uses colors[0], which in RTL is the reversed end
        // colour rather than the colour getLevelIndex gives for 0.
        indicatorPaint.setColor(colors[0]);
        indicatorPaint.setStrokeWidth(3);
    }

    private void updatePosition(int width) {
        usableWidth = width - marginX * 2;
        // With usableWidth 600 and value 125, progressX = 125 × 600 / 500 = 150; in RTL it becomes
        // 450.
        progressX = value * usableWidth / 500;
        if (WeatherUtils.isRtlLayout(getContext())) {
            progressX = usableWidth - progressX;
        }
        // At the far end of the scale (500 in LTR, 0 in RTL), barHeight is added so the tip, after
        // drawIndicator's half-barHeight shift, reaches the far cap's outer edge: 600 + 20 − 10 =
        // 610 past marginX.
        if (WeatherUtils.isRtlLayout(getContext())) {
            if (value == 0) progressX += barHeight;
        } else {
            if (value == 500) progressX += barHeight;
        }
        indicatorX = progressX;
    }

    public int getCurColor() {
        return colors[getLevelIndex(value)];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0) return;
        drawBars(canvas);
        drawIndicator(canvas);
        drawLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure so the indicator follows the measured width.
        updatePosition(getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePosition(w);
    }

    public void setData(int value) {
        // Only the upper bound is clamped; a negative value passes through and gets the last band
        // index.
        this.value = Math.min(500, value);
        indicatorPaint.setColor(colors[getLevelIndex(this.value)]);
        // getWidth is 0 before layout, which makes usableWidth negative here; onMeasure and
        // onSizeChanged recompute it once the view has a size.
        updatePosition(getWidth());
        invalidate();
    }
}
