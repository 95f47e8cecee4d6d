/*
 * Lets the user pick a temperature reminder threshold from a fixed seven-row list in a cancelable
 * dialog. Row 0 means no reminder and rows 1 to 6 show a formatted temperature. On click, the row
 * index is written straight to WeatherPreferences as the limit, passed to the optional listener,
 * and then the dialog is dismissed. Each bind reads the saved limit to mark the selected row, and
 * TempRemindSwitch picks the light or night colours when the views are made.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;

import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class TemperatureRemindDialog {

    /**
     * An inner class, so clicks can reach the outer listener and dialog.
     */
    class RemindViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;

        TextView messageText;

        RemindViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.unit_select_icon);
            messageText = itemView.findViewById(R.id.unit_message);
            messageText.setTextColor(itemView.getContext().getResources().getColor(TempRemindSwitch.getInstance().getEnabled() ? R.color.white : R.color.black));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The stored limit is the row index itself, not a temperature, so any reader must
            // apply the same position-plus-4 mapping used in binding.
            WeatherPreferences.getInstance().setTempRemindLimit(getAdapterPosition());
            if (listener != null) {
                listener.onSelected(getAdapterPosition());
            }
            // Dismiss failures are printed rather than thrown.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class RemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RemindViewHolder(activity.getLayoutInflater().inflate(R.layout.layout_unit_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RemindViewHolder remindHolder = (RemindViewHolder) holder;
            // Exactly one row is marked: the one whose index equals the saved limit.
            remindHolder.icon.setSelected(WeatherPreferences.getInstance().getTempRemindLimit() == position);
            if (position == 0) {
                remindHolder.messageText.setText(R.string.not_remind);
            } else {
                // The row index plus 4 gives the temperature, so row 1 shows 5 degrees and row 6
                // shows 10, formatted by WeatherUnits.
                String temp = WeatherUnits.getInstance().formatTemperatureDegree(position + 4);
                // The same formatted value fills both placeholders of temp_remind_format.
                remindHolder.messageText.setText(activity.getString(R.string.temp_remind_format, temp, temp));
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at seven rows, the no-reminder row plus six thresholds; changing this count
            // changes the range of limits that can be stored.
            return 7;
        }
    }

    private final BaseActivity activity;

    private final RemindSelectListener listener;

    private AlertDialog dialog;

    public TemperatureRemindDialog(BaseActivity activity, RemindSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_unit, null);
        // The view with the Material content id gets the rounded background, and the window is
        // made transparent below so only that shape shows.
        View body = contentView.findViewById(com.google.android.material.R.id.content);
        body.setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        builder.setView(contentView);
        dialog = builder.create();
        // Cancelable, so back closes the dialog without changing the saved limit or calling the
        // listener.
        dialog.setCancelable(true);
        TextView title = contentView.findViewById(R.id.unit_dialog_title);
        title.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xdeffffff : 0xde000000);
        title.setText(R.string.weather_temp_remind);
        RecyclerView recyclerView = contentView.findViewById(R.id.unit_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        RemindAdapter adapter = new RemindAdapter();
        recyclerView.setAdapter(adapter);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface RemindSelectListener {
        void onSelected(int index);
    }
}
