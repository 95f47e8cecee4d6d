/*
 * Lets the user choose a display setting (date, time, temperature, pressure, wind speed,
 * precipitation, visibility or notification) from a list picked by the unitKey given to the
 * constructor. loadUnitItems maps that key to a string array and a title once, and any unknown key
 * falls back to the notification list. A row click writes the chosen value under unitKey in
 * WeatherPreferences, reinitialises WeatherUnits, posts a PanelMessage for the current city on the
 * EventBus and dismisses the dialog. Rows are bound by reading the same preference back, so the
 * stored value and the row index must map both ways.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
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
import com.prisario.weather.utils.DateUtils;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.AppContextHolder;

import app.core.event.EventBus;
import app.core.weather.module.event.PanelMessage;

import app.city.manager.CityManager;
import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class UnitSettingDialog {

    class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView icon;

        TextView messageText;

        SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.unit_select_icon);
            messageText = itemView.findViewById(R.id.unit_message);
            messageText.setTextColor(itemView.getContext().getResources().getColor(TempRemindSwitch.getInstance().getEnabled() ? R.color.white : R.color.black));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // For unit_time the stored value is not the row index: row 0 stores -1, row 1 stores 0
            // and row 2 stores 1.
            if ("unit_time".equals(unitKey)) {
                WeatherPreferences.getInstance().setIntPreference(unitKey, getAdapterPosition() == 0 ? -1 : (getAdapterPosition() == 2 ? 1 : 0));
            } else {
                // Every other key stores the row index directly; for example, the third row stores
                // 2.
                WeatherPreferences.getInstance().setIntPreference(unitKey, getAdapterPosition());
            }
            // WeatherUnits.init runs after the preference write and before the PanelMessage post,
            // so anything reacting to the message runs after init.
            WeatherUnits.getInstance().init(AppContextHolder.getInstance().getContext());
            // The PanelMessage carries the current city from CityManager.
            EventBus.getInstance().post(new PanelMessage(CityManager.getInstance().getCurrentCity()));
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SettingViewHolder(activity.getLayoutInflater().inflate(R.layout.layout_unit_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
            // unit_time reverses the click mapping: a stored 0 selects row 1, a stored 1 selects
            // row 2 and a stored -1 selects row 0.
            if (unitKey.equals("unit_time")) {
                int unitSetting = WeatherPreferences.getInstance().getUnitSetting("unit_time");
                // A stored value other than -1, 0 or 1 matches no case, so setSelected is not
                // called for this row.
                switch (unitSetting) {
                    case 0:
                        settingViewHolder.icon.setSelected(position == 1);
                        break;
                    case 1:
                        settingViewHolder.icon.setSelected(position == 2);
                        break;
                    case -1:
                        settingViewHolder.icon.setSelected(position == 0);
                        break;
                }
            } else {
                settingViewHolder.icon.setSelected(WeatherPreferences.getInstance().getUnitSetting(unitKey) == position);
            }
            // For unit_date each item is a pattern, so the row shows the current time formatted
            // with it for the current city instead of the pattern text.
            boolean isDate = unitKey.equals("unit_date");
            settingViewHolder.messageText.setText(isDate ? DateUtils.formatWithPattern(System.currentTimeMillis(), items[position], CityManager.getInstance().getCurrentCity()) : items[position]);
        }

        @Override
        public int getItemCount() {
            // The row count follows the string array chosen by loadUnitItems.
            return items.length;
        }
    }

    private final BaseActivity activity;

    private AlertDialog dialog;

    /**
     * title and items are set together by loadUnitItems in the constructor.
     */
    private String title;

    private String[] items;

    private final String unitKey;

    public UnitSettingDialog(BaseActivity activity, String unitKey) {
        this.activity = activity;
        this.unitKey = unitKey;
        // Loaded once here; unitKey is final, so the list cannot switch keys later.
        loadUnitItems();
    }

    private void loadUnitItems() {
        // A switch on a null String throws a NullPointerException, so unitKey must not be null.
        switch (unitKey) {
            case "unit_date":
                items = activity.getResources().getStringArray(R.array.unit_date);
                title = activity.getString(R.string.date_format);
                break;
            case "unit_time":
                items = activity.getResources().getStringArray(R.array.unit_time);
                title = activity.getString(R.string.time_format);
                break;
            case "unit_temperature":
                items = activity.getResources().getStringArray(R.array.unit_temperature);
                title = activity.getString(R.string.temperature);
                break;
            case "unit_pressure":
                items = activity.getResources().getStringArray(R.array.unit_pressure);
                title = activity.getString(R.string.pressure);
                break;
            case "unit_wind_speed":
                items = activity.getResources().getStringArray(R.array.unit_wind_speed);
                title = activity.getString(R.string.wind_speed);
                break;
            case "unit_precipitation":
                items = activity.getResources().getStringArray(R.array.unit_precipitation);
                title = activity.getString(R.string.precipitation);
                break;
            case "unit_visibility":
                items = activity.getResources().getStringArray(R.array.unit_visibility);
                title = activity.getString(R.string.visibility);
                break;
            // Any key not listed above, including the notification key, uses the notification
            // title and list.
            default:
                title = activity.getString(R.string.notification);
                items = activity.getResources().getStringArray(R.array.unit_notification);
                break;
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The view is inflated without a parent, which is why InflateParams is suppressed; setView
        // attaches it to the dialog.
        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_unit, null);
        View body = contentView.findViewById(com.google.android.material.R.id.content);
        body.setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        builder.setView(contentView);
        dialog = builder.create();
        // Cancelable, so back closes the dialog without writing any preference.
        dialog.setCancelable(true);
        TextView titleText = contentView.findViewById(R.id.unit_dialog_title);
        titleText.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xdeffffff : 0xde000000);
        titleText.setText(title);
        RecyclerView recyclerView = contentView.findViewById(R.id.unit_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        SettingAdapter adapter = new SettingAdapter();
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
}
