/*
 * Keeps one style object, chosen from the widget-style preference, and passes RemoteViews requests
 * to it. getRemoteViews reuses the cached style while the stored index matches and builds a new
 * one when the index changes. reset drops the cache so the next call rebuilds. getSelectStyle
 * exposes whatever is cached, which is null before the first getRemoteViews call or after reset.
 */
package com.prisario.weather.widget.style;

import android.content.Context;
import android.widget.RemoteViews;

import com.prisario.weather.utils.WeatherPreferences;

public class WidgetStyleManager {
    private BaseStyle mBaseStyle = null;
    /**
     * A value of -1 together with a null mBaseStyle forces the next getRemoteViews call to build a
     * style.
     */
    private int mSelectedIndex = -1;
    /**
     * Being volatile lets the double-checked lock in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile WidgetStyleManager singleton;

    private WidgetStyleManager() {
        // do nothing
    }

    public static WidgetStyleManager getInstance() {
        if (singleton == null) {
            synchronized (WidgetStyleManager.class) {
                if (singleton == null) {
                    singleton = new WidgetStyleManager();
                }
            }
        }
        return singleton;
    }

    public RemoteViews getRemoteViews(Context context, int cellWidth, int cellHeight, int appWidgetId, boolean reloadBitmapEnable) {
        int selectedIndex = WeatherPreferences.getInstance().getWidgetStyle();
        // The preference is read on every call, so changing it takes effect on the next request.
        if (mSelectedIndex == selectedIndex && (mBaseStyle != null)) {
            // BaseStyle's method takes appWidgetId before the cell sizes, the reverse of this
            // method's parameter order.
            return mBaseStyle.getRemoteViews(context, appWidgetId, cellWidth, cellHeight, reloadBitmapEnable);
        }
        mSelectedIndex = selectedIndex;

        // Indices 0 to 11 each build a new instance of one style.
        switch (selectedIndex) {
            case 0:
                mBaseStyle = new NaturalStyle();
                break;
            case 1:
                mBaseStyle = new TownIllustrationStyle();
                break;
            case 2:
                mBaseStyle = new SunsetGlowStyle();
                break;
            case 3:
                mBaseStyle = new LucencyStyle();
                break;
            case 4:
                mBaseStyle = new DarkStyle();
                break;
            case 5:
                mBaseStyle = new MetalStyle();
                break;
            case 6:
                mBaseStyle = new River3DStyle();
                break;
            case 7:
                mBaseStyle = new Technology1Style();
                break;
            case 8:
                mBaseStyle = new JapaneseStyle();
                break;
            case 9:
                mBaseStyle = new BookStyle();
                break;
            case 10:
                mBaseStyle = new GradientStyle();
                break;
            case 11:
                mBaseStyle = new Technology2Style();
                break;
            // An unknown index leaves mBaseStyle as it was. On a fresh manager, index 12 gives
            // null here, which the check below turns into TownIllustrationStyle. After index 2,
            // index 12 keeps SunsetGlowStyle while mSelectedIndex becomes 12.
            default:
                break;
        }
        if (mBaseStyle == null) {
            mBaseStyle = new TownIllustrationStyle();
        }
        return mBaseStyle.getRemoteViews(context, appWidgetId, cellWidth, cellHeight, reloadBitmapEnable);
    }

    public BaseStyle getSelectStyle() {
        return mBaseStyle;
    }

    /**
     * Clears both fields, so the next getRemoteViews call builds a new style even if the
     * preference is unchanged.
     */
    public void reset() {
        mBaseStyle = null;
        mSelectedIndex = -1;
    }
}
