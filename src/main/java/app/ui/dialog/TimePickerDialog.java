/*
 * Shows a 24-hour time picker for the daily push time, starting from the saved hour and minute in
 * WeatherPreferences. The hour and minute fields track every change the picker reports, and the OK
 * button hands them to the TimeSetListener. The not-remind button sends -1 for both values, and
 * cancel closes without calling the listener. The framework's own hour and minute number pickers
 * are found by resource name and passed to PickerUtils for styling.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prisario.weather.utils.PickerUtils;
import com.prisario.weather.utils.WeatherPreferences;

import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class TimePickerDialog {

    private final Context context;

    private TimePicker timePicker;

    /**
     * Current picker value: it starts from preferences, is updated by the change listener, and is
     * read when OK is pressed.
     */
    private int hour;

    private int minute;

    private final TimeSetListener listener;

    public TimePickerDialog(Context context, TimeSetListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        View body = contentView.findViewById(com.google.android.material.R.id.content);
        body.setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        TextView title = contentView.findViewById(R.id.dialog_title);
        title.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xdeffffff : 0xde000000);
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        hour = WeatherPreferences.getInstance().getDailyPushHours();
        // -1 means no saved value, and hour and minute default separately. For example, a saved
        // hour of -1 with a saved minute of 30 opens the picker at 20:30.
        if (hour == -1) {
            hour = 20;
        }
        minute = WeatherPreferences.getInstance().getDailyPushMinutes();
        if (minute == -1) {
            minute = 0;
        }
        timePicker = contentView.findViewById(R.id.time_picker);
        // Blocks focus on the inner fields, so values change by scrolling rather than by typed
        // input.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                TimePickerDialog.this.hour = hour;
                TimePickerDialog.this.minute = minute;
            }
        });

        //时和分两个选择器
        Resources system = Resources.getSystem();
        // The ids are looked up at runtime in the android package; getIdentifier returns 0 when a
        // name is not found.
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        NumberPicker hourNumberPicker = timePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = timePicker.findViewById(minuteNumberPickerId);
        PickerUtils.setPickerStyle(context, hourNumberPicker);
        PickerUtils.setPickerStyle(context, minuteNumberPicker);

        contentView.findViewById(R.id.not_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // -1, -1 is the same marker this dialog treats as "no saved time" when it
                    // reads preferences.
                    listener.onTimeSet(-1, -1);
                }
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Sends the last values from the change listener, or the starting values if
                    // the picker was never moved.
                    listener.onTimeSet(hour, minute);
                }
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the saved time untouched.
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window lets only the rounded body background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface TimeSetListener {

        /**
         * Receives 0–23 and 0–59 from the picker, or -1 and -1 from the not-remind button.
         */
        void onTimeSet(int hourOfDay, int minute);
    }
}
