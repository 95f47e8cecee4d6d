/*
 * Decodes a raw resource into a Bitmap, returning null when opening or decoding throws; the stream
 * is closed either way.
 */
package com.prisario.weather.module.scene.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lb.library.IoUtil;

import java.io.InputStream;

public class BitmapLoader {

    public static Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception ignore) {
        } finally {
            IoUtil.close(inputStream);
        }
        return bitmap;
    }

}
