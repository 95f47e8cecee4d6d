/*
 * Draws a horizontal bar of six equal colour bands with scale labels at each boundary, and a
 * rounded bubble above it that slides to the current value while counting up to it. setData stores
 * the value and, by type, replaces the seven band limits from a resource array. onSizeChanged
 * converts the value to targetLength along the bar. startAnimation runs two 2-second animators for
 * animatedLength (bubble position) and animatedValue (bubble text and colour). Because
 * targetLength is computed only on a size change, setData has to come before the view is sized and
 * startAnimation after.
 */
package com.prisario.weather.view.aqi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DensityUtils;

import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

/**
 * 详情使用
 */
public class DialogAirQIndexView extends View {
    private Context context;
    /**
     * Indexed by getColorIndex's result, one colour per band.
     */
    private int[] levelColors = new int[] {0xff00cc00, 0xffffde15, 0xffff9933, 0xffcc0033, 0xff660099, 0xff7e0023};//6个等级的颜色
    /**
     * Every band gets the same share no matter how wide its limits are; onSizeChanged uses
     * levelWeights[0] for all levels, so the weights have to stay equal.
     */
    private float[] levelWeights = new float[] {1 / 6f, 1 / 6f, 1 / 6f, 1 / 6f, 1 / 6f, 1 / 6f};//6个区间的长度比值
    /**
     * Seven ascending limits. getLevel reads up to thresholds[6], and drawScaleLabels reads
     * levelWeights[i − 1] for every label after the first, so any replacement array has to hold
     * exactly seven values.
     */
    private int[] thresholds = new int[] {0, 50, 100, 150, 200, 250, 300};//6阶的区间值
    private int value;//本行的值
    /**
     * The value the bubble shows while counting up; it also picks the bubble colour.
     */
    private int animatedValue;//值带动画
    private Paint barPaint;
    private Paint bubblePaint;
    private Paint labelPaint;
    private Paint valuePaint;
    private int viewWidth;
    private int viewHeight;
    private int sidePadding;//左右空出来的位置
    private float bubblePadding;
    private float barStrokeWidth;
    private float labelY;
    private float labelSpacing;//标签到气泡的距离
    private float bubbleSize;//气泡的大小
    private float bubbleWidth;
    private final Path indicatorPath;
    private RectF bubbleRect;
    private float animatedLength;//带动画加载的值
    private float targetLength;//目标值

    public DialogAirQIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogAirQIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        indicatorPath = new Path();
        initPaints();
    }

    /**
     * 绘制气泡
     */
    private void drawBubble(Canvas canvas) {
        // This is the outer edge of the left round cap, half a stroke left of sidePadding, and the
        // bubble is centred at this point plus animatedLength.
        float startX = sidePadding - barStrokeWidth / 2;//起始点为条的left
        bubblePaint.setStyle(Paint.Style.FILL);
        // The rectangle is bubbleWidth wide and bubbleWidth / 2 tall. Its bottom sits above the
        // bar's top edge by bubblePadding, bubbleSize × 0.414 / 2 and labelSpacing, which is the
        // label text height plus 4 dp and leaves room for the scale labels.
        bubbleRect.set(startX - bubbleWidth / 2 + animatedLength, viewHeight / 2f - barStrokeWidth / 2 - bubblePadding - bubbleSize * 0.414f / 2 - bubbleWidth / 2 - labelSpacing,
            startX - bubbleWidth / 2 + animatedLength + bubbleWidth, viewHeight / 2f - barStrokeWidth / 2 - bubblePadding - bubbleSize * 0.414f / 2 - labelSpacing);
        canvas.drawRoundRect(bubbleRect, DensityUtils.dp2px(context, 4), DensityUtils.dp2px(context, 4), bubblePaint);
        String valueText = String.valueOf(animatedValue);
        // Centred horizontally by the measured text width; the baseline is a third of
        // getTextHeight below the rectangle's centre.
        canvas.drawText(valueText, bubbleRect.centerX() - valuePaint.measureText(valueText) / 2, bubbleRect.centerY() + DensityUtils.getTextHeight(valuePaint) / 3f, valuePaint);
        //绘制气泡指向碎片线
        drawPointer(canvas);
    }

    /**
     * 绘制等级刻度值
     */
    private void drawScaleLabels(Canvas canvas) {
        float startX = sidePadding - barStrokeWidth / 2;//起始点为条的left
        float x = 0;
        for (int i = 0; i < thresholds.length; i++) {
            if (i != 0) {
                x = (viewWidth - sidePadding * 2) * levelWeights[i - 1];
            }
            // Each step adds the band share of the bar length, truncated to int. With the default
            // limits and a bar length of 600, labels sit at startX, +100, +200 and so on, and the
            // bubble for value 100 (targetLength 200) lines up with label "100".
            startX = (int) (startX + x);
            int startValue = thresholds[i];
            String label = String.valueOf(startValue);
            //绘制刻度值
            canvas.drawText(label, startX - labelPaint.measureText(label) / 2, labelY, labelPaint);
        }
    }

    /**
     * 绘制彩条
     */
    private void drawBar(Canvas canvas) {
        // The segments start at sidePadding, while the labels and bubble measure from half a
        // stroke further left.
        int x = sidePadding;//起始点从x边距
        for (int i = 0; i < levelColors.length; i++) {
            barPaint.setColor(levelColors[i]);
            // Middle segments get square caps and both ends round ones; the caps reach half a
            // stroke past each end, so later segments cover the earlier ones' caps.
            if (i > 0 && i < levelColors.length - 1) {
                barPaint.setStrokeCap(Paint.Cap.SQUARE);
                barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            } else {
                //开始和结尾圆角
                barPaint.setStrokeCap(Paint.Cap.ROUND);
            }
            // Truncated to int, so segment edges are whole pixels and can drift from the label
            // positions by a pixel.
            int endX = (int) (x + (viewWidth - sidePadding * 2) * levelWeights[i]);
            canvas.drawLine(x, viewHeight / 2f, endX, viewHeight / 2f, barPaint);
            x = endX;//设置下一条线段的起始点
        }
    }

    /**
     * 画气泡下的小三角
     */
    private void drawPointer(Canvas canvas) {
        float start = sidePadding - barStrokeWidth / 2;//起始点，为条形图的左边＋偏移
        float x = animatedLength;
        // The triangle's top edge overlaps the bubble by 2 px so no seam shows. It is 24 px wide
        // and 10 px tall in raw pixels, not scaled by density, and is filled with bubblePaint, so
        // it follows the bubble colour.
        float y = bubbleRect.bottom - 2;//与气泡底部重叠2像素
        indicatorPath.reset();
        indicatorPath.moveTo(start + x - 12, y);
        indicatorPath.lineTo(start + x + 12, y);
        indicatorPath.lineTo(start + x, y + 10);
        indicatorPath.close();
        canvas.drawPath(indicatorPath, bubblePaint);
    }

    /**
     * 根据值，和各等级间的长度，获取颜色索引
     *
     * @param value 值
     */
    private int getColorIndex(float value) {
        // Values below thresholds[0] get index 0 from the final return, and anything above
        // thresholds[5] gets 5 with no upper bound.
        if (value >= thresholds[0] && value <= thresholds[1]) {
            return 0;
        } else if (value > thresholds[1] && value <= thresholds[2]) {
            return 1;
        } else if (value > thresholds[2] && value <= thresholds[3]) {
            return 2;
        } else if (value > thresholds[3] && value <= thresholds[4]) {
            return 3;
        } else if (value > thresholds[4] && value <= thresholds[5]) {
            return 4;
        } else if (value > thresholds[5]) {
            return 5;
        }
        return 0;
    }

    /**
     * 根据值，和各等级间的长度，获取等级水平
     *
     * @param value 值
     */
    private int getLevel(int value) {
        // The 1-based level is used as an index into thresholds. A value above thresholds[6] still
        // gets 6, so targetLength can overshoot the bar and is clamped in onSizeChanged.
        if (value >= thresholds[0] && value <= thresholds[1]) {
            return 1;
        } else if (value > thresholds[1] && value <= thresholds[2]) {
            return 2;
        } else if (value > thresholds[2] && value <= thresholds[3]) {
            return 3;
        } else if (value > thresholds[3] && value <= thresholds[4]) {
            return 4;
        } else if (value > thresholds[4] && value <= thresholds[5]) {
            return 5;
        } else if (value > thresholds[5]) {
            return 6;
        }
        return 1;
    }

    /**
     * 根据type显示不同的阶级数据
     *
     * @param type 类型
     */
    private void loadThresholds(int type) {
        // Types 0–5 pick an array; any other type keeps the current limits, either the defaults or
        // those from an earlier call.
        switch (type) {
            case 0:
                thresholds = context.getResources().getIntArray(R.array.pm25_value);
                break;
            case 1:
                thresholds = context.getResources().getIntArray(R.array.pm10_value);
                break;
            case 2:
                thresholds = context.getResources().getIntArray(R.array.so2_value);
                break;
            case 3:
                thresholds = context.getResources().getIntArray(R.array.no2_value);
                break;
            case 4:
                thresholds = context.getResources().getIntArray(R.array.o3_value);
                break;
            case 5:
                thresholds = context.getResources().getIntArray(R.array.co_value);
                break;
        }
    }

    private void initPaints() {
        barStrokeWidth = DensityUtils.dp2px(context, 4);
        sidePadding = DensityUtils.dp2px(context, 32);
        //画笔----彩条
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        //条的样式
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStyle(Paint.Style.FILL);
        //设置彩条宽度
        barPaint.setStrokeWidth(barStrokeWidth);
        //画笔----标签
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        // White when TempRemindSwitch reports enabled, otherwise black; it is read only once, at
        // construction.
        labelPaint.setColor(TempRemindSwitch.getInstance().getEnabled() ? 0xffffffff : 0xff000000);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelPaint.setStrokeWidth(4);
        labelPaint.setTextSize(DensityUtils.sp2px(context, 10));
        //画笔-----气泡
        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        // Starts in the first band colour; during startAnimation it is recoloured on every frame.
        bubblePaint.setColor(levelColors[0]);
        //设置气泡描边的宽度
        bubblePaint.setStrokeWidth(3);
        //气泡外切圆的半径
        bubbleSize = DensityUtils.dp2px(context, 15);
        //矩形的长宽
        bubbleWidth = (float) (DensityUtils.dp2px(context, 15) * 1.414 * 2);
        //气泡到条的距离
        bubblePadding = DensityUtils.dp2px(context, 4);
        bubbleRect = new RectF();
        //标签到气泡的距离
        labelSpacing = DensityUtils.getTextHeight(labelPaint) + DensityUtils.dp2px(context, 4);
        //画笔----气泡里面的值
        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(0xffffffff);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setStrokeWidth(4);
        valuePaint.setTextSize(DensityUtils.sp2px(context, 12));
    }

    //设置view初始显示数据
    public void setData(int value, int type) {//根据type 显示不同的阶级数据
        this.value = value;
        loadThresholds(type);
        // This redraws but does not recompute targetLength, which only changes in onSizeChanged.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewWidth == 0) return;
        drawBar(canvas);
        drawBubble(canvas);
        drawScaleLabels(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        labelY = h / 2f - DensityUtils.dp2px(context, 12);//标签y坐标
        // Uses viewWidth from onMeasure, which runs before this during layout.
        float barLength = viewWidth - sidePadding * 2;
        int level = getLevel(value);//可以确定当前等级
        // Each level takes an equal share of the width, with linear steps inside a level. With
        // barLength 600 and value 120 on the default thresholds, the level is 3 and the length is
        // 2 * 100 + 20 * (100 / 50) = 240.
        targetLength = (level - 1) * (levelWeights[0] * barLength) + (value - thresholds[level - 1]) * (levelWeights[0] * barLength / (thresholds[level] - thresholds[level - 1]));//目标长度
        // With the default limits, a bar length of 600 and value 400: level 6 gives 5 × 100 + 150
        // × 2 = 800, which is clamped to 600.
        if (targetLength > barLength) {
            targetLength = barLength;
        }
    }

    /**
     * 开启动画
     */
    public void startAnimation() {
        /**气泡的移动动画，根据目标值确定*/
        ValueAnimator animator = ValueAnimator.ofFloat(0, targetLength);
        // Both animators use the same 2000 ms, so the position and the count reach their ends
        // together.
        animator.setDuration(2000);
        //动画更新监听
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Drives both the bubble and its pointer, since drawPointer also reads
                // animatedLength.
                animatedLength = (float) valueAnimator.getAnimatedValue();
                postInvalidate();
            }
        });
        // Each call creates and starts new animators, which always count up from 0.
        animator.start();
        /**值和气泡颜色动画*/
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, value);
        valueAnimator.setDuration(2000);
        //动画更新监听
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animatedValue = (int) valueAnimator.getAnimatedValue();
                // The colour is picked per frame from animatedValue's band, so the bubble passes
                // through each band colour on its way to the value.
                bubblePaint.setColor(levelColors[getColorIndex(animatedValue)]);
                postInvalidate();
            }
        });
        valueAnimator.start();
    }
}
