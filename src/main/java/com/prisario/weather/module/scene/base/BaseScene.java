/*
 * Paints a full-surface background and keeps an animation clock for subclasses. The background
 * comes from a GradientDrawable returned by createDrawable or, when that returns null, from a
 * bitmap decoded from getDrawableResId. init loads these once and then calls onLoad. resize stores
 * the size and sets the drawable bounds; once initialized, it also rebuilds the center-crop matrix
 * and calls onResize. release recycles the bitmap and calls onRecycle, and elapsed time from
 * advanceTime feeds the loop and ping-pong progress helpers.
 */
package com.prisario.weather.module.scene.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.prisario.weather.utils.ModeChecks;
import com.lb.library.AppContextHolder;
import com.lb.library.LogUtil;
import com.lb.library.ScreenUtils;

public class BaseScene implements Scene {

    protected int width;
    protected int height;

    /**
     * Animation clock, summed by advanceTime from the render loop; setElapsedTime overwrites it.
     */
    private long elapsedTime;

    /**
     * Only written by setAlpha; this class never reads it, so only subclasses can make use of it.
     */
    protected float alpha = 1.0f;

    private Drawable drawable;
    private Bitmap bitmap;
    private boolean initialized;
    /**
     * Center-crop transform from source pixels to surface pixels, rebuilt by resize and used by
     * draw for the bitmap.
     */
    protected final Matrix matrix = new Matrix();

    // Scales the source to cover the surface and centers it.
    private void computeCenterCropMatrix(Matrix outMatrix, int sourceWidth, int sourceHeight,
                                         int surfaceWidth, int surfaceHeight) {
        float scaleX = surfaceWidth / (float) sourceWidth;
        float scaleY = surfaceHeight / (float) sourceHeight;
        float translateX = 0;
        float translateY = 0;
        float scale;
        // Compares aspect ratios by cross-multiplying, with no division. A wider source fits the
        // height and is centered horizontally; otherwise it fits the width and is centered
        // vertically. Example, 720x1280 into 1080x1080: 777600 is not greater than 1382400, so
        // scale is 1.5 and translateY is (1080 - 1920) / 2 = -420.
        if (sourceWidth * surfaceHeight > surfaceWidth * sourceHeight) {
            scale = scaleY;
            translateX = (surfaceWidth - scale * sourceWidth) * 0.5f;
        } else {
            scale = scaleX;
            translateY = (surfaceHeight - scale * sourceHeight) * 0.5f;
        }
        outMatrix.reset();
        outMatrix.setScale(scale, scale);
        outMatrix.postTranslate(Math.round(translateX), Math.round(translateY));
    }


    @Override
    public void draw(Canvas canvas, Paint paint) {
        // A drawable takes precedence; the bitmap is drawn through the matrix at full opacity, and
        // a recycled bitmap is skipped.
        if (drawable != null) {
            drawable.draw(canvas);
        } else if (bitmap != null && !bitmap.isRecycled()) {
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public void setAlpha(float alphaScale) {
        this.alpha = alphaScale;
    }

    @Override
    public final boolean init(Context context) {
        // A second call returns false without reloading; the render thread then skips its initial
        // resize.
        if (initialized) {
            return false;
        }
        // The bitmap is decoded only when createDrawable returns null and the resource id is
        // nonzero, and loadBitmap may still leave it null.
        drawable = createDrawable();
        if (drawable == null) {
            int resId = getDrawableResId();
            if (resId != 0) {
                bitmap = BitmapLoader.loadBitmap(context, resId);
            }
        }
        onLoad(context);

        initialized = true;
        return true;
    }

    @Override
    public final void release() {
        LogUtil.log("SamLeeLog", "动画背景资源回收");
        // Clearing the flag lets a later init load resources again.
        if (initialized) {
            initialized = false;
        }
        recycleBitmap(bitmap);
        onRecycle();
    }

    protected GradientDrawable createDrawable() {
        throw new NullPointerException();
    }

    protected int getDrawableResId() {
        return 0;
    }

    protected void onLoad(Context context) {

    }

    @Override
    public void drawForeground(Canvas canvas, Paint paint) {

    }

    @Override
    public boolean equals( Object obj) {
        // Any two instances of the same concrete class compare equal, whatever their state.
        if (this == obj) {
            return true;
        }
        return obj != null && getClass() == obj.getClass();
    }

    @Override
    public long getFrameDelay() {
        int mode = ModeChecks.currentMode();
        // Modes 0, 3, 4 and 5 get a 120 ms frame delay; every other mode gets 80 ms.
        if (mode == 0 || mode == 3 || mode == 4 || mode == 5) {
            return 120;
        }
        return 80;
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        // Drawable bounds follow every resize, but the matrix and onResize wait until init has
        // run.
        if (initialized) {
            if (drawable != null) {
                // With a drawable there is no bitmap size, so a fixed 720 by 1280 source size is
                // center-cropped instead.
                computeCenterCropMatrix(matrix,
                        720,
                        1280,
                        width,
                        height);

            } else if (bitmap != null) {
                computeCenterCropMatrix(matrix,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        width,
                        height);
            }
            onResize(width, height);
        }
    }

    protected void onResize(int width,int height) {
    }

    protected final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    protected void onRecycle() {

    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    @Override
    public void advanceTime(long deltaTime) {
        elapsedTime += deltaTime;
    }

    protected float getLoopProgress(int interval1, int interval2) {
        // Progress through interval1 within a cycle of interval1 + interval2; during the second
        // interval it exceeds 1. Example: 1000 and 500 at 1200 ms gives 1200 % 1500 / 1000 = 1.2.
        return (elapsedTime % (interval1 + interval2)) / (float) interval1;
    }

    protected float getPingPongProgress(int duration, boolean enablePingPong) {
        // Example: duration 1000 at 2300 ms is cycle 2 with progress 0.3; at 1300 ms it is cycle
        // 1, which ping-pong reverses to 0.7. A zero duration throws ArithmeticException.
        long loopTime = elapsedTime / duration;
        float progress = (elapsedTime % duration) / (float) duration;
        if (enablePingPong && loopTime % 2 == 1) {
            progress = 1 - progress;
        }
        return progress;
    }

    protected float getPingPongProgressAt(int duration, boolean enablePingPong, float offsetX) {
        // Shifting the clock by offsetX of a cycle lets elements share one clock out of phase;
        // offsetX 0.5 with duration 1000 at 0 ms gives 0.5.
        long loopTime = (long) (elapsedTime + duration * offsetX) / duration;
        float progress = ((long) (elapsedTime + duration * offsetX) % duration) / (float) duration;
        if (enablePingPong && loopTime % 2 == 1) {
            progress = 1 - progress;
        }
        return progress;
    }

    public float scaleForScreenAspect(float scale) {
        Application context = AppContextHolder.getInstance().getApplication();
        float screenWidth = ScreenUtils.getScreenWidth(context);
        float screenHeight = ScreenUtils.getScreenHeight(context);
        // Ratios are height over width, defaulting to 16:9 portrait without a bitmap. Example: a
        // 1080x2340 screen gives 2.1667 against 1.7778, so scale 1 becomes about 0.82; less tall
        // screens keep the scale.
        float screenAspectRatio = screenHeight / screenWidth;
        float bitmapAspectRatio = 16f / 9f;
        if (bitmap != null) {
            bitmapAspectRatio = bitmap.getHeight() / (float) bitmap.getWidth();
        }
        if (screenAspectRatio > bitmapAspectRatio) {
            return bitmapAspectRatio * scale / screenAspectRatio;
        }
        return scale;
    }

    /**
     * Centers a width by height box on the given point and maps it through the matrix. The result
     * is the bounding rectangle, with each edge truncated toward zero.
     */
    protected Rect getTransformedRect(Matrix transformMatrix, int width, int height, int centerX, int centerY) {
        RectF rectF = new RectF(0, 0, width, height);
        rectF.offsetTo(centerX - width / 2f, centerY - height / 2f);
        transformMatrix.mapRect(rectF);
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    protected void mapPoint(Matrix matrix, PointF outPoint, int rawX, int rawY) {
        float[] pos = new float[]{rawX, rawY};
        matrix.mapPoints(pos);
        outPoint.set(pos[0], pos[1]);
    }
}
