/*
 * Base dialog on the AppCompat light alert theme. In onCreate its window gets a transparent
 * background, vertical centring, a 0.6 dim and an overlay window type (system alert before API
 * 26), and the dialog is made cancelable. Subclasses can change only the background resource and
 * the width; the other settings come from private methods.
 */
package com.prisario.weather.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.material.R;

public class BaseDialog extends androidx.appcompat.app.AppCompatDialog {
    /**
     * Keeps the context passed at construction for subclasses.
     */
    protected Context context;

    protected BaseDialog(Context context) {
        this(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    private BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private float getDimAmount() {
        return 0.6F;
    }

    private int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    private boolean isDialogCancelable() {
        return true;
    }

    protected int getBackgroundRes() {
        return weather.local.weather.forecast.channel.R.color.transparent;
    }

    public int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(getBackgroundRes());
            WindowManager.LayoutParams lp = window.getAttributes();
            int width = getDialogWidth();
            // MATCH_PARENT means the theme's width is kept; any other value, such as 600 px, is
            // written to the window params.
            if (width != WindowManager.LayoutParams.MATCH_PARENT) {
                lp.width = width;
            }
            lp.gravity = getGravity();
            // Shown as a system overlay window
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The platform requires the overlay permission for both window types.
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            lp.dimAmount = getDimAmount();
            window.setAttributes(lp);
            // Clearing this flag lets text fields in the dialog bring up the soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        setCancelable(isDialogCancelable());
    }
}
