package com.prisario.weather.module.scene.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Makes a new bitmap of a given size from a sprite. The source is left as it is, so the caller
 * recycles both. A null or recycled source, or a size below 1, gives null.
 */
public class BitmapCropper {

    /**
     * Scales the source so that it covers width x height and cuts the overflow evenly from both
     * sides, like a centre crop.
     */
    public static Bitmap cropCenter(Bitmap src, int width, int height) {
        if (!isUsable(src, width, height)) {
            return null;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Rect from;
        if ((long) srcWidth * height > (long) srcHeight * width) {
            // Wider than the target: keep the full height, cut the sides.
            int w = Math.max(1, (int) ((long) srcHeight * width / height));
            int left = (srcWidth - w) / 2;
            from = new Rect(left, 0, left + w, srcHeight);
        } else {
            // Taller than the target: keep the full width, cut top and bottom.
            int h = Math.max(1, (int) ((long) srcWidth * height / width));
            int top = (srcHeight - h) / 2;
            from = new Rect(0, top, srcWidth, top + h);
        }
        return draw(src, from, width, height);
    }

    /**
     * Scales the whole source to exactly width x height.
     */
    public static Bitmap cropFill(Bitmap src, int width, int height) {
        if (!isUsable(src, width, height)) {
            return null;
        }
        return draw(src, new Rect(0, 0, src.getWidth(), src.getHeight()), width, height);
    }

    private static boolean isUsable(Bitmap src, int width, int height) {
        return src != null && !src.isRecycled() && width > 0 && height > 0;
    }

    private static Bitmap draw(Bitmap src, Rect from, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(src, from, new Rect(0, 0, width, height), paint);
        return out;
    }
}
