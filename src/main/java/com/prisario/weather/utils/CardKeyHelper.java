/*
 * Supplies the fixed, ordered list of card keys for the weather card list, and span-size and
 * view-holder hooks for a RecyclerView.
 */
package com.prisario.weather.utils;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardKeyHelper {

    /**
     * Appends fifteen keys in display order to the caller's list without clearing it first, so
     * filling the same list twice duplicates every key.
     */
    public static void fillCardKeys(List<String> cardKeys) {
        cardKeys.add("main_ui_bm");
        cardKeys.add("hours");
        cardKeys.add("admob_native_small");
        cardKeys.add("daily_a");
        cardKeys.add("air_quality");
        cardKeys.add("sun_rise_and_set");
        cardKeys.add("wind");
        cardKeys.add("rainfall");
        cardKeys.add("real_feel_temp");
        cardKeys.add("visible");
        cardKeys.add("uiv");
        cardKeys.add("cloud_map");
        cardKeys.add("admob_native_a");
        cardKeys.add("admob_native_b");
        cardKeys.add("weather_source");
    }

    public static int getSpanSize(List<String> ids, int position) {
        return 2;
    }

    public static RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
        return null;
    }
}
