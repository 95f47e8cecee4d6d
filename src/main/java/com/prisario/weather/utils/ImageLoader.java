/*
 * Loads drawable resources into ImageViews through Glide and passes a low-memory signal to Glide.
 * Each of these first checks that the context is not a destroyed BaseActivity. loadDefaultImage
 * picks the icon for the current city's weather and hands it to the resized loader.
 */
package com.prisario.weather.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.weather.base.BaseActivity;
import com.lb.library.ScreenUtils;

import app.weather.icon.IconManager;
import app.city.manager.CityManager;

public class ImageLoader {

    /** Returns true when the context is a destroyed BaseActivity. */
    private static boolean isActivityDestroyed(Context context) {
        // Only BaseActivity contexts are checked; any other context counts as alive and goes on to
        // Glide.
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).isDestroyed();
        }
        return false;
    }

    public static void loadDefaultImage(ImageView imageView) {
        loadImageResized(imageView, IconManager.getInstance().getCurrentIcon(CityManager.getInstance().getCurrentWeather()));
    }

    public static void loadImageResized(ImageView imageView, int resId) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // Decodes at a fifth of the screen size using integer division, so a 1080 by 2340 screen
        // gives 216 by 468.
        int width = ScreenUtils.getScreenWidth(imageView.getContext()) / 5;
        int height = ScreenUtils.getScreenHeight(imageView.getContext()) / 5;
        // dontAnimate makes the image appear without a transition.
        Glide.with(imageView.getContext()).load(Integer.valueOf(resId)).override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).format(DecodeFormat.DEFAULT).dontAnimate().into(imageView);
    }

    public static void loadImage(ImageView imageView, int resId) {
        if (isActivityDestroyed(imageView.getContext())) {
            return;
        }
        Glide.with(imageView.getContext()).load(Integer.valueOf(resId)).into(imageView);
    }

    public static void clearGlideMemory(Context context) {
        if (isActivityDestroyed(context)) {
            return;
        }
        Glide.with(context).onLowMemory();
    }
}
