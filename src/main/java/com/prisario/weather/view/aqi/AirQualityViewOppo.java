/*
 * Draws a horizontal track on a 0–500 scale as a colour gradient, shown only inside three rounded
 * pieces: a round knob at the current value and the two track parts on either side of it, with a
 * gap between them. The constructor fixes the colours and gradient stops for the layout direction.
 * updateShader rebuilds the gradient after every measure, size change and setData. onDraw paints
 * the pieces into a layer and then fills them through SRC_IN. setData clamps the value and
 * redraws, and getCurColor maps the same value to one of six band colours.
 */
package com.prisario.weather.view.aqi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.weather.utils.WeatherUtils;

import weather.local.weather.forecast.channel.R;

/**
 * 版本使用
 * oppo aqi版本
 */
public class AirQualityViewOppo extends View {
    private final Paint paint;
    /**
     * Ordered to match the gradient direction: aqi_color1 first for left-to-right and reversed for
     * RTL, so getLevelIndex has to mirror its indices the same way.
     */
    private final int[] colors = new int[6];// 6 种颜色
    /**
     * One stop per colour. The RTL set is the LTR set mirrored, each stop being 1 minus its
     * opposite (1 − 0.67769 = 0.32231), so each band keeps its on-screen width.
     */
    private final float[] positions;
    private final RectF rect;
    /**
     * Shared by all instances and used only in onDraw, where it lets the gradient fill keep just
     * the pixels already drawn in the layer.
     */
    private static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * 当前空气质量值
     */
    private float value;
    /**
     * 当前显示质量值
     */
    private float displayValue = value;
    private boolean drawn = false;

    public AirQualityViewOppo(Context context) {
        this(context, null);
    }

    public AirQualityViewOppo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirQualityViewOppo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Layout direction is read only here for colours and stops, while getLevelIndex and onDraw
        // query it again on every call.
        if (WeatherUtils.isRtlLayout(context)) {
            colors[0] = getResources().getColor(R.color.aqi_color6);
            colors[1] = getResources().getColor(R.color.aqi_color5);
            colors[2] = getResources().getColor(R.color.aqi_color4);
            colors[3] = getResources().getColor(R.color.aqi_color3);
            colors[4] = getResources().getColor(R.color.aqi_color2);
            colors[5] = getResources().getColor(R.color.aqi_color1);
            positions = new float[]{0, 0.32230997F, 0.533039F, 0.69389904F, 0.854725F, 1};
        } else {
            colors[0] = getResources().getColor(R.color.aqi_color1);
            colors[1] = getResources().getColor(R.color.aqi_color2);
            colors[2] = getResources().getColor(R.color.aqi_color3);
            colors[3] = getResources().getColor(R.color.aqi_color4);
            colors[4] = getResources().getColor(R.color.aqi_color5);
            colors[5] = getResources().getColor(R.color.aqi_color6);
            positions = new float[]{0, 0.145275F, 0.306101F, 0.466961F, 0.67769F, 1};
        }
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(0f);
        rect = new RectF();
    }

    /**
     * 获取当前值对应的颜色的索引
     */
    private int getLevelIndex(float value) {
        // Bands are 0–50, 51–100, 101–150, 151–200, 201–300 and above 300. In RTL the index is
        // mirrored because colors is reversed, so a value picks the same colour either way: 120
        // gives index 2 in LTR and 3 in RTL, both aqi_color3. Negative values fall through to the
        // last branch.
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

    private void updateShader() {
        // Runs from the top-left to the bottom-right corner of the measured size, clamped past
        // both ends, so it has to be rebuilt whenever the bounds change.
        paint.setShader(new LinearGradient(0, 0, getMeasuredWidth(), getMeasuredHeight(), colors, positions, Shader.TileMode.CLAMP));
    }

    /**
     * 获取当前指示器指向的颜色
     */
    public int getCurColor() {
        // Uses value rather than displayValue; setData always sets both to the same clamped
        // number.
        return colors[getLevelIndex(value)];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float width = getWidth();
        if (width <= 0) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT);
        final float height = getHeight();
        final float radius = height / 2;
        // setData caps the value at 500 but not below 0, so the clamp on cx below is what keeps
        // the knob inside the track.
        final float curProgress = WeatherUtils.isRtlLayout(getContext()) ? 1 - displayValue / 500 : displayValue / 500; //当前的进度
        // With width 300 and height 20 (radius 10) and displayValue 250: progress 0.5, so cx = 10
        // + 280 × 0.5 = 150, left 140, right 160.
        float cx = radius + (width - 2 * radius) * curProgress;
        if (cx < radius) cx = radius;
        else if (cx > width - radius) cx = width - radius;
        float left = cx - radius;
        float right = cx + radius;
        // The gap on each side of the knob equals the radius: in that example the side pieces end
        // at 130 and start at 170.
        float strokeWidth = radius;
        float startX1 = 0;
        // At value 0 in LTR, left is 0 and stopX1 is clamped to 0, so the left piece is empty.
        float stopX1 = Math.max(0, left - strokeWidth);
        float startX2 = left;
        float stopX2 = right;
        float startX3 = Math.min(width, right + strokeWidth);
        float stopX3 = width;
        rect.set(0, 0, width, height);
        // The separate layer makes SRC_IN combine only with the pieces drawn here, not with
        // whatever lies underneath on the canvas.
        int saveLayer = canvas.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG);
        rect.set(startX1, 0, stopX1, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.set(startX2, 0, stopX2, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.set(startX3, 0, stopX3, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // From here the paint keeps only what overlaps the three pieces and takes its colour from
        // the gradient shader.
        paint.setXfermode(srcInXfermode);
        // 画彩色背景
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Reset so the next onDraw draws the pieces in the normal mode again.
        paint.setXfermode(null);
        canvas.restoreToCount(saveLayer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public void setData(int value) {
        // Only the upper bound is clamped; the int is stored as a float in both fields.
        this.displayValue = value = Math.min(500, value);
        this.value = value;
        updateShader();
        invalidate();
    }
}
