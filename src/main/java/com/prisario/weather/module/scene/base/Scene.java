/*
 * Contract driven by the render thread: init and resize, then repeated draw, drawForeground,
 * getFrameDelay and advanceTime, then release.
 */
package com.prisario.weather.module.scene.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public interface Scene {

    void draw(Canvas canvas, Paint paint);

    void setAlpha(float alphaScale);

    boolean init(Context context);

    void release();

    void drawForeground(Canvas canvas, Paint paint);

    long getFrameDelay();

    void resize(int width, int height);

    void advanceTime(long deltaTime);
}
