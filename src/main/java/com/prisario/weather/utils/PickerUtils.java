package com.prisario.weather.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import app.city.manager.TempRemindSwitch;

/**
 * Styles the platform's NumberPicker to match the dialogs: text in the day or night colour.
 */
public class PickerUtils {

    /**
     * A null picker (the platform used other ids) is left alone.
     */
    public static void setPickerStyle(Context context, NumberPicker picker) {
        if (picker == null) {
            return;
        }
        int color = TempRemindSwitch.getInstance().getEnabled() ? 0xdeffffff : 0xde000000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(color);
        }
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
    }
}
