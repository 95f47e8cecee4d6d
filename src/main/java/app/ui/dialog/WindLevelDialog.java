/*
 * Shows a cancelable dialog that lists wind force levels 0 to 12, each row with its number, name,
 * speed range and icon. The constructor picks the range strings for the unit that WeatherUnits
 * reports before it inflates the layout. LevelAdapter creates one row per entry in windLevelNames.
 * Each LevelViewHolder reads the name, range and icon at its own position, so the three arrays
 * must keep the same length and order. show() resizes the window after the dialog is displayed.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.city.manager.TempRemindSwitch;

import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.ScreenUtils;

import weather.local.weather.forecast.channel.R;

public class WindLevelDialog {

    private final Context context;

    private final AlertDialog dialog;
    private final View dialogView;

    /**
     * String resources indexed by force level; this array's length sets the row count.
     */
    private static final int[] windLevelNames = {
        R.string.calm, R.string.light_air, R.string.light_breeze, R.string.gentle_breeze, R.string.moderate_breeze, R.string.fresh_breeze,
            R.string.strong_breeze, R.string.near_gale, R.string.gale, R.string.strong_gale, R.string.storm, R.string.violent_storm,
            R.string.hurricane
    };

    /**
     * Filled once in the constructor with thirteen range labels in the chosen unit, in the same
     * level order as windLevelNames.
     */
    private final String[] descriptions;

    @SuppressLint("InflateParams")
    public WindLevelDialog(Context context) {
        this.context = context;

        // Index 1 selects mile/h, 2 m/s, 3 knots and 4 ft/s; any other index falls to default and
        // gets km/h. Every branch assigns the final field.
        switch (WeatherUnits.getInstance().getWindSpeedIndex()) {
            default:
                descriptions = new String[]{
                        "0~2 km/h", "3~5 km/h", "6~11 km/h", "12~19 km/h", "20~28 km/h", "29~38 km/h",
                        "39~49 km/h", "50~61 km/h", "62~74 km/h", "75~88 km/h", "89~102 km/h", "103~117 km/h",
                        "≥118 km/h"};
                break;
            case 1:
                descriptions = new String[]{
                        "0~1 mile/h", "2~3 mile/h", "4~7 mile/h", "8~12 mile/h", "13~18 mile/h", "19~24 mile/h",
                        "25~31 mile/h", "32~38 mile/h", "39~46 mile/h", "47~54 mile/h", "55~63 mile/h", "64~72 mile/h",
                        "≥73 mile/h"};
                break;
            case 2:
                descriptions = new String[]{
                        "0~0.2 m/s", "0.3~1.5 m/s", "1.6~3.3 m/s", "3.4~5.5 m/s", "5.6~7.9 m/s", "8~10.7 m/s",
                        "10.8~13.8 m/s", "13.9~17.1 m/s", "17.2~20.7 m/s", "20.8~24.4 m/s", "24.5~28.4 m/s", "28.5~32.6 m/s",
                        "≥32.7 m/s"};
                break;
            case 3:
                descriptions = new String[]{
                        "<1 knots", "1~3 knots", "4~6 knots", "7~10 knots", "11~16 knots", "17~21 knots",
                        "22~27 knots", "28~33 knots", "34~40 knots", "41~47 knots", "48~55 knots", "56~63 knots",
                        "≥64 knots"};
                break;
            case 4:
                descriptions = new String[]{
                        "0~1 ft/s", "2~5 ft/s", "6~10 ft/s", "11~18 ft/s", "19~26 ft/s", "27~35 ft/s",
                        "36~45 ft/s", "46~56 ft/s", "57~68 ft/s", "69~80 ft/s", "81~93 ft/s", "94~106 ft/s",
                        "≥107 ft/s"};
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_wind_level, null);
        builder.setView(dialogView);
        dialog = builder.create();
        // Tapping outside the dialog or pressing back closes it, as the confirm button does.
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // The drawable with the night suffix is used when TempRemindSwitch reports enabled,
            // matching the light title color set in initViews.
            window.setBackgroundDrawableResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        }
        initViews();
    }

    private void initViews() {
        TextView title = dialogView.findViewById(R.id.dialog_title);
        title.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xdeffffff : 0xde000000);

        dialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through dismiss(), so a dialog that is already hidden is left alone.
                dismiss();
            }
        });

        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        // A vertical list, so the thirteen rows can scroll inside the reduced window height.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new LevelAdapter());
    }

    public void dismiss() {
        // The isShowing check makes repeated calls harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets the window to 80% of screen height: on a 2000 px tall screen the dialog becomes 1600
     * px. A null window is ignored.
     */
    public void setHeight(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = (int) (ScreenUtils.getScreenHeight(context) * 0.8F);
        window.setAttributes(layoutParams);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // The height is applied each time the dialog is shown, once the window is on screen.
            setHeight(dialog.getWindow());
        }
    }

    /**
     * One icon per force level, in the same order as windLevelNames.
     */
    private static final int[] windLevelIcons = {
        R.drawable.bg_wind_force_00, R.drawable.bg_wind_force_01, R.drawable.bg_wind_force_02, R.drawable.bg_wind_force_03,
            R.drawable.bg_wind_force_04, R.drawable.bg_wind_force_05, R.drawable.bg_wind_force_06, R.drawable.bg_wind_force_07,
            R.drawable.bg_wind_force_08, R.drawable.bg_wind_force_09, R.drawable.bg_wind_force_10, R.drawable.bg_wind_force_11,
            R.drawable.bg_wind_force_12
    };

    public class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_wind_level, parent, false);
            return new LevelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The adapter creates only LevelViewHolder, so the cast is guarded but always applies.
            if (holder instanceof LevelViewHolder) {
                ((LevelViewHolder) holder).bind();
            }
        }

        @Override
        public int getItemCount() {
            // Row count comes from the names array alone; descriptions and windLevelIcons must be
            // at least this long.
            return windLevelNames.length;
        }
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder {

        private final TextView numberView;
        private final TextView titleView;
        private final TextView describeView;

        private final AppCompatImageView iconView;

        public LevelViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.number);
            // Text colors are fixed when the holder is created, so they follow the
            // TempRemindSwitch state at that moment.
            numberView.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xffffffff : 0xff000000);

            titleView = itemView.findViewById(com.google.android.material.R.id.title);
            titleView.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xccffffff : 0xcc000000);

            describeView = itemView.findViewById(R.id.describe);
            describeView.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xffffffff : 0xff000000);

            iconView = itemView.findViewById(com.google.android.material.R.id.image);
        }

        public void bind() {
            // The adapter position doubles as the force level, so row 0 is level 0 and row 12 is
            // level 12.
            int index = getAdapterPosition();
            // Alternating row shading: odd and even rows get different gray backgrounds, with a
            // separate pair for each TempRemindSwitch state.
            itemView.setBackgroundColor(index % 2 == 1 ? (TempRemindSwitch.getInstance().getEnabled() ? 0xff444444 : 0xffe0e0e0) : (TempRemindSwitch.getInstance().getEnabled() ? 0xff555555 : 0xfff0f0f0));
            numberView.setText(String.valueOf(index));
            titleView.setText(windLevelNames[index]);
            describeView.setText(descriptions[index]);
            iconView.setImageResource(windLevelIcons[index]);
        }
    }
}
