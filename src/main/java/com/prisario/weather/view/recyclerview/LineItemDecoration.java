/*
 * Paints a faint divider along the bottom edge of each attached child. It runs in onDraw, so it is
 * drawn beneath the items, and one Paint is built once and reused every frame.
 */
package com.prisario.weather.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-pixel translucent line under each item.
 */
public class LineItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public LineItemDecoration() {
        paint.setColor(0x1f888888);
        paint.setStrokeWidth(1f);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps the line under a row while that row is animated or
            // dragged.
            float y = child.getBottom() + child.getTranslationY();
            canvas.drawLine(child.getLeft(), y, child.getRight(), y, paint);
        }
    }
}
