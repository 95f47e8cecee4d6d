/*
 * Draws a sun-path dial: an upper semicircular track with a coloured progress arc over it, a rise
 * icon and a set icon under the two arc ends with a text label below each, and a sun icon on the
 * arc's left end. init fixes the paints, drawables and dp-based sizes once. onSizeChanged derives
 * the radius and icon anchors from the view size. onDraw only reads those fields, so nothing is
 * drawn until a non-zero size has been assigned. onMeasure forces the view square, which puts the
 * arc's horizontal diameter on the view's vertical middle.
 */
package com.prisario.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

public class CircleSunRiseAndSet extends View {
    private Drawable sunriseIcon;
    private Drawable sunsetIcon;
    private Drawable sunnyIcon;
    private Paint arcPaint;
    private Paint textPaint;
    private int progressColor;
    private int arcPadding, arcInset;

    private RectF arcBounds;

    private int iconTop, iconSize, sideIconSize;
    private String sunriseText = "", sunsetText = "";
    private float textSize;
    private int width, height;
    /**
     * Degrees swept clockwise from the arc's left end by the progress arc; 180 covers the whole
     * track.
     */
    private float progressSweep;// 进度
    private int arcRadius;

    private int sunIconX, sunIconY;
    private float sunIconLeft, sunIconTop;


    public CircleSunRiseAndSet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSunRiseAndSet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The bounds are a square of side 2 * arcRadius whose left edge is arcPadding + arcInset, so
     * the right edge falls at width - arcPadding - arcInset, the same x as the sunset icon centre.
     */
    private void drawArcProgress(Canvas canvas) {
        //绘制圆弧
        arcBounds.set(arcPadding + arcInset, arcPadding + arcInset, arcPadding + arcInset + arcRadius * 2, arcPadding + arcInset + arcRadius * 2);
        arcPaint.setColor(getResources().getColor(R.color.white_alpha_50));
        // Start angle 180 is the left point and a positive sweep runs clockwise over the top, so
        // 180/180 is the upper half; the track is drawn first so the progress arc overlays it.
        canvas.drawArc(arcBounds, 180, 180, false, arcPaint);

        arcPaint.setColor(progressColor);
        canvas.drawArc(arcBounds, 180, progressSweep, false, arcPaint);
    }

    /**
     * Each label is centred horizontally on the x of its side icon, and the y given to
     * getTextBaseline is half a text size below the icons' bottom edge, so the text sits directly
     * under the icons.
     */
    private void drawTimeTexts(Canvas canvas) {
        textPaint.setTextSize(textSize);
        float wordWidth = textPaint.measureText(sunriseText);
        float wordX = arcPadding + arcInset - wordWidth / 2;
        float wordY = DensityUtils.getTextBaseline(textPaint, iconTop + sideIconSize + textPaint.getTextSize() / 2);
        canvas.drawText(sunriseText, wordX, wordY, textPaint);

        wordWidth = textPaint.measureText(sunsetText);
        wordX = width - arcPadding - arcInset - wordWidth / 2;
        wordY = DensityUtils.getTextBaseline(textPaint, iconTop + sideIconSize + textPaint.getTextSize() / 2);
        canvas.drawText(sunsetText, wordX, wordY, textPaint);
    }

    /**
     * Lengths are converted from dp to pixels once, at construction, and onSizeChanged reuses
     * them.
     */
    public void init() {
        arcPadding = DensityUtils.dp2px(getContext(), 18);

        textSize = getResources().getDimension(R.dimen.font_size_small_micro);
        arcInset = DensityUtils.dp2px(getContext(), 20);
        int strokeWidth = DensityUtils.dp2px(getContext(), 4);
        // A fixed opaque ARGB colour for the progress arc; the track colour is reloaded from
        // resources on each draw.
        progressColor = 0xFFFFAB41;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(3);
        textPaint.setColor(Color.WHITE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);


        arcBounds = new RectF();
        sunnyIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_sunny_day);
        sunriseIcon = AppCompatResources.getDrawable(getContext(), R.drawable.vector_sunrise_yellow);
        sunsetIcon = AppCompatResources.getDrawable(getContext(), R.drawable.vector_sunset_yellow);
        iconSize = DensityUtils.dp2px(getContext(), 24);
        sideIconSize = DensityUtils.dp2px(getContext(), 24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // width and height are set only in onSizeChanged; until then they are 0 and the radius and
        // anchors are not computed, so drawing is skipped.
        if (width == 0 || height == 0)
            return;

        drawArcProgress(canvas);
        // Both side icons are centred on an arc endpoint's x and hang below iconTop, the arc's
        // diameter line.
        sunriseIcon.setBounds(arcPadding + arcInset - sideIconSize / 2, iconTop, arcPadding + arcInset + sideIconSize / 2, iconTop + sideIconSize);
        sunriseIcon.draw(canvas);
        sunsetIcon.setBounds(width - arcPadding - arcInset - sideIconSize / 2, iconTop, width - arcPadding - arcInset + sideIconSize / 2, iconTop + sideIconSize);
        sunsetIcon.draw(canvas);
        drawTimeTexts(canvas);
        // The sun icon is drawn last so it stays above the arc and side icons.
        sunnyIcon.setBounds(sunIconX, sunIconY, sunIconX + iconSize, sunIconY + iconSize);
        sunnyIcon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // super.onMeasure receives EXACTLY specs built from the width for both axes, which
        // replaces the first measured size with width by width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = getWidth();
        height = getHeight();
        // With a square view, height / 2 is the arc centre y: at density 1, a width of 360 gives
        // arcRadius (360 - 36) / 2 - 20 = 142, bounds from 38 to 322, centre 180 = iconTop.
        iconTop = height / 2;
        arcRadius = (width - 2 * arcPadding) / 2 - arcInset;
        // The sun icon is centred on the arc's left endpoint (x = arcPadding + arcInset, y =
        // iconTop); onDraw uses the integer copies.
        sunIconLeft = arcPadding + arcInset - iconSize / 2;
        sunIconTop = iconTop - iconSize / 2;
        sunIconX = (int) sunIconLeft;
        sunIconY = (int) sunIconTop;
    }
}
