/*
 * Lets the user choose between a general and a dark mode, kept as the enabled flag of the shared
 * TempRemindSwitch singleton: false means general and true means dark. initView makes the two rows
 * clickable and marks the stored choice. Each click writes the flag, refreshes both marks, then
 * calls the inherited applyBackground.
 */
package com.prisario.weather.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.view.CustomToolbarLayout;

import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class ModeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Selection marks for the two rows. Only one of them is selected at a time.
     */
    private AppCompatImageView generalCheckBox,darkCheckBox;

    public static void start(Context context) {
        Intent intent = new Intent(context, ModeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        CustomToolbarLayout toolbar = view.findViewById(R.id.custom_toolbar_layout);
        toolbar.setupBackToolbar(this, getResources().getString(R.string.mode));
        view.findViewById(R.id.layout_general).setOnClickListener(this);
        view.findViewById(R.id.layout_dark).setOnClickListener(this);
        generalCheckBox = view.findViewById(R.id.checkbox_general);
        darkCheckBox = view.findViewById(R.id.checkbox_dark);
        // Runs after both marks are looked up, since updateCheckBoxes dereferences them.
        updateCheckBoxes();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mode;
    }

    /**
     * Both marks come from the same flag, one negated, so exactly one is selected. For example, a
     * false flag selects general and clears dark.
     */
    public void updateCheckBoxes() {
        generalCheckBox.setSelected(!TempRemindSwitch.getInstance().getEnabled());
        darkCheckBox.setSelected(TempRemindSwitch.getInstance().getEnabled());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_general) {
            TempRemindSwitch.getInstance().setEnabled(false);
            updateCheckBoxes();
            // Runs after the flag is written so that applyBackground sees the new choice.
            applyBackground();
        } else if (id == R.id.layout_dark) {
            TempRemindSwitch.getInstance().setEnabled(true);
            updateCheckBoxes();
            applyBackground();
        }
    }
}
