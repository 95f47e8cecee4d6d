/*
 * Shows a single-choice dialog of font-size options read from a string array, stores the tapped
 * row's index under the given preference key, and posts a RecreateEvent. show() builds the view
 * and a RecyclerView whose UnitAdapter creates one UnitViewHolder per option. Each holder marks
 * the stored index as selected and previews its option at its own text size. The constructor runs
 * loadResources, so units is filled before the adapter asks for its length. Holders close the
 * dialog through the shared dialog field, which show() sets.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.event.EventBus;
import app.event.RecreateEvent;
import app.city.manager.TempRemindSwitch;
import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.lb.library.AppContextHolder;
import com.lb.library.DensityUtils;

import weather.local.weather.forecast.channel.R;

public class UnitDialog2 {
    private final BaseActivity activity;
    /**
     * System font scale captured once at construction; bind divides every preview size by it.
     */
    private final float fontScale;
    private final String prefKey;
    /**
     * 15 sp converted to pixels once through DensityUtils; every row's preview size is derived
     * from this value.
     */
    private final float baseTextSize;
    /**
     * Filled by loadResources; its length sets the row count, and row i shows units[i].
     */
    private String[] units;
    private String title;
    /**
     * Replaced on each show() call, so holder clicks dismiss the most recently shown dialog.
     */
    private AlertDialog dialog;

    public UnitDialog2(BaseActivity activity, String prefKey) {
        this.activity = activity;
        this.prefKey = prefKey;
        Configuration config = activity.getResources().getConfiguration();
        fontScale = config.fontScale;
        baseTextSize = DensityUtils.sp2px(activity, 15.0f);
        loadResources();
    }

    private void loadResources() {
        Resources resources = activity.getResources();
        units = resources.getStringArray(R.array.unit_font_size);
        title = activity.getString(R.string.font_size);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_unit, null);
        // Background and title color each pick one of two values by TempRemindSwitch.getEnabled(),
        // which is read only at show time.
        view.findViewById(R.id.content).setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        builder.setView(view);
        this.dialog = builder.create();
        this.dialog.setCancelable(true);
        TextView titleView = view.findViewById(R.id.unit_dialog_title);
        titleView.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? -553648129 : -570425344);
        titleView.setText(this.title);
        RecyclerView recyclerView = view.findViewById(R.id.unit_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // A new adapter is made on each show(), so rows rebind to the currently stored setting
        // every time the dialog opens.
        recyclerView.setAdapter(new UnitAdapter());
        Window window = this.dialog.getWindow();
        if (window != null) {
            // The window background is made transparent so only the content view's own drawable
            // shows around the dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Any exception from show() is caught and dropped, so the call returns normally even when
        // nothing appears.
        try {
            this.dialog.show();
        } catch (Exception e) {
        }
    }

    class UnitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView icon;
        TextView message;

        UnitViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.unit_select_icon);
            message = view.findViewById(R.id.unit_message);
            // Text color is fixed once, when the holder is created, not on each bind.
            message.setTextColor(view.getContext().getResources().getColor(TempRemindSwitch.getInstance().getEnabled() ? R.color.white : R.color.black));
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Only the row whose position equals the stored value for prefKey gets a selected
            // icon; if the stored value matches no row, none is marked.
            icon.setSelected(WeatherPreferences.getInstance().getUnitSetting(prefKey) == position);
            message.setText(units[position]);

            TextView targetTextView = null;
            float fontSize = 0f;

            // Switch on position for different font sizes
            switch (position) {
                // A row's size is baseTextSize / fontScale times a per-row factor: row 1 uses 0.8,
                // row 2 uses 1, row 3 uses 1.1, row 4 uses 1.2 and row 5 uses 1.3, while row 0
                // uses the static WeatherUnits.fontScale. With baseTextSize 45 px and fontScale
                // 1.5, row 4 gets 45 / 1.5 * 1.2 = 36 px. Positions above 5 leave targetTextView
                // null and keep the layout's size.
                case 0:
                    targetTextView = message;
                    float scaledFontSize = baseTextSize * (1f / fontScale);
                    fontSize = scaledFontSize * WeatherUnits.fontScale;
                    break;
                case 5:
                    targetTextView = message;
                    fontSize = baseTextSize * (1f / fontScale) * 1.3f;
                    break;
                case 4:
                    targetTextView = message;
                    fontSize = baseTextSize * (1f / fontScale) * 1.2f;
                    break;
                case 3:
                    targetTextView = message;
                    fontSize = baseTextSize * (1f / fontScale) * 1.1f;
                    break;
                case 2:
                    targetTextView = message;
                    fontSize = baseTextSize * (1f / fontScale);
                    break;
                case 1:
                    targetTextView = message;
                    fontSize = baseTextSize * (1f / fontScale) * 0.8f;
                    break;
            }

            if (targetTextView != null) {
                // fontSize is taken as pixels.
                targetTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }
        }

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The preference is written before WeatherUnits.init and the RecreateEvent, so both
            // run with the new index already stored.
            WeatherPreferences.getInstance().setIntPreference(prefKey, getAdapterPosition());
            WeatherUnits.getInstance().init(AppContextHolder.getInstance().getContext());
            EventBus.getInstance().post(new RecreateEvent());
        }
    }

    class UnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return units.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((UnitViewHolder) holder).bind(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UnitViewHolder(activity.getLayoutInflater().inflate(R.layout.layout_unit_item, parent, false));
        }
    }
}
