/*
 * Collects five settings (temperature, time format, wind speed, notification and precipitation) on
 * two-option HorizontalRadioLayout switches in one dialog, and writes them to WeatherPreferences
 * when OK is pressed. setupViews turns each stored value into a checked index. Any change, made by
 * a switch or by the button that flips all five, sets unitChanged. OK then maps the indices back
 * to stored values, refreshes the notification and WeatherUnits, and posts a PanelMessage for the
 * current city; with no change it only closes. Every dismissal, back-press cancel included,
 * reaches the optional DismissListener.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;

import app.core.event.EventBus;
import app.core.weather.module.event.PanelMessage;
import app.city.manager.CityManager;
import app.city.manager.TempRemindSwitch;
import com.prisario.weather.service.NotificationService;
import com.prisario.weather.utils.WeatherPreferences;
import com.prisario.weather.utils.WeatherUnits;
import com.prisario.weather.view.HorizontalRadioLayout;
import com.lb.library.AppContextHolder;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;

import weather.local.weather.forecast.channel.R;

public class UnitInitDialog implements HorizontalRadioLayout.OnCheckChangeListener {
    private final Context context;
    /**
     * Starts false, so OK without any interaction writes nothing; onCheckChanged and the flip-all
     * button set it, and nothing resets it.
     */
    private boolean unitChanged = false;
    private HorizontalRadioLayout tempSwitch;
    private HorizontalRadioLayout timeSwitch;
    private HorizontalRadioLayout windSwitch;
    private HorizontalRadioLayout notificationSwitch;
    private HorizontalRadioLayout precipitationSwitch;
    private DismissListener dismissListener;
    /**
     * Created in show(); the OK handler uses it, which works because OK can only be tapped after
     * show() has run.
     */
    private AlertDialog dialog;

    public UnitInitDialog(Context context) {
        this.context = context;
    }

    private void setupViews(View view) {
        view.findViewById(R.id.content).setBackgroundResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.shape_push_dialog_bg_3_night : R.drawable.shape_push_dialog_bg_3);

        AppCompatImageView icon1 = view.findViewById(R.id.icon_1);
        AppCompatImageView icon2 = view.findViewById(R.id.icon_2);
        AppCompatImageView icon3 = view.findViewById(R.id.icon_3);
        AppCompatImageView icon4 = view.findViewById(R.id.icon_4);
        AppCompatImageView icon5 = view.findViewById(R.id.icon_5);
        TextView title1 = view.findViewById(R.id.title_1);
        TextView title2 = view.findViewById(R.id.title_2);
        TextView title3 = view.findViewById(R.id.title_3);
        TextView title4 = view.findViewById(R.id.title_4);
        TextView title5 = view.findViewById(R.id.title_5);
        // One color serves all icon tints and titles, chosen by TempRemindSwitch at setup time.
        int textColor = TempRemindSwitch.getInstance().getEnabled() ? Color.WHITE : Color.BLACK;
        icon1.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        icon2.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        icon3.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        icon4.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        icon5.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        title1.setTextColor(textColor);
        title2.setTextColor(textColor);
        title3.setTextColor(textColor);
        title4.setTextColor(textColor);
        title5.setTextColor(textColor);

        tempSwitch = view.findViewById(R.id.temp_switch);
        styleSwitch(tempSwitch);
        // A stored temperature of 0 checks index 1 ("C"), and any other value checks "F". OK
        // writes the inverse (index 0 to 1, index 1 to 0), so the pair round-trips.
        tempSwitch.setItems(new String[]{"F", "C"}, WeatherPreferences.getInstance().getUnitSetting("unit_temperature") == 0 ? 1 : 0);
        tempSwitch.setOnCheckChangeListener(this);

        timeSwitch = view.findViewById(R.id.time_format_switch);
        styleSwitch(timeSwitch);
        // A stored time of -1 checks "Auto", and any other value, such as 1 or 0, checks "12". OK
        // writes 1 for "12" and -1 for "Auto", so a stored 0 becomes 1 once saved.
        timeSwitch.setItems(new String[]{"12", "Auto"}, WeatherPreferences.getInstance().getUnitSetting("unit_time") == -1 ? 1 : 0);
        timeSwitch.setOnCheckChangeListener(this);

        windSwitch = view.findViewById(R.id.wind_speed_switch);
        styleSwitch(windSwitch);
        // Wind speed maps directly: a stored 0 checks "KM", anything else checks "Mi", and OK
        // writes the checked index itself.
        windSwitch.setItems(new String[]{"KM", "Mi"}, WeatherPreferences.getInstance().getUnitSetting("unit_wind_speed") == 0 ? 0 : 1);
        windSwitch.setOnCheckChangeListener(this);

        notificationSwitch = view.findViewById(R.id.notification_switch);
        styleSwitch(notificationSwitch);
        notificationSwitch.setItems(new String[]{"OFF", "ON"}, WeatherPreferences.getInstance().isNotificationSwitchOn() ? 1 : 0);
        notificationSwitch.setOnCheckChangeListener(this);

        precipitationSwitch = view.findViewById(R.id.precipitation_switch);
        styleSwitch(precipitationSwitch);
        // A stored precipitation of 2 checks "in", and anything else checks "mm". OK writes 2 for
        // "in" and 0 for "mm", so a stored 1 is saved back as 0.
        precipitationSwitch.setItems(new String[]{"in", "mm"}, WeatherPreferences.getInstance().getUnitSetting("unit_precipitation") == 2 ? 0 : 1);
        precipitationSwitch.setOnCheckChangeListener(this);

        // Flips all five switches at once, the notification switch included, and marks the dialog
        // changed even if no switch reports a check change.
        view.findViewById(R.id.unit_dialog_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitChanged = true;
                tempSwitch.setCheckedIndex(tempSwitch.getCheckedIndex() == 0 ? 1 : 0);
                timeSwitch.setCheckedIndex(timeSwitch.getCheckedIndex() == 0 ? 1 : 0);
                windSwitch.setCheckedIndex(windSwitch.getCheckedIndex() == 0 ? 1 : 0);
                notificationSwitch.setCheckedIndex(notificationSwitch.getCheckedIndex() == 0 ? 1 : 0);
                precipitationSwitch.setCheckedIndex(precipitationSwitch.getCheckedIndex() == 0 ? 1 : 0);
            }
        });

        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are written before NotificationService, WeatherUnits.init and the
                // PanelMessage post, so those run with the new values in place.
                if (unitChanged) {
                    WeatherPreferences.getInstance().setIntPreference("unit_temperature", tempSwitch.getCheckedIndex() == 0 ? 1 : 0);
                    WeatherPreferences.getInstance().setIntPreference("unit_time", timeSwitch.getCheckedIndex() == 0 ? 1 : -1);
                    WeatherPreferences.getInstance().setIntPreference("unit_wind_speed", windSwitch.getCheckedIndex() == 0 ? 0 : 1);
                    boolean notificationSwitchOn = notificationSwitch.getCheckedIndex() == 1;
                    WeatherPreferences.getInstance().setNotificationSwitch(notificationSwitchOn);
                    WeatherPreferences.getInstance().setIntPreference("unit_precipitation", precipitationSwitch.getCheckedIndex() == 0 ? 2 : 0);
                    NotificationService.showNotification();
                    WeatherUnits.getInstance().init(AppContextHolder.getInstance().getContext());
                    EventBus.getInstance().post(new PanelMessage(CityManager.getInstance().getCurrentCity()));
                }
                // Dismisses whether or not anything changed; the dismiss listener set in show()
                // then notifies dismissListener.
                dialog.dismiss();
            }
        });
    }

    private void styleSwitch(HorizontalRadioLayout switchLayout) {
        boolean isNightTheme = TempRemindSwitch.getInstance().getEnabled();
        // The switch background is one of two fixed colors chosen by TempRemindSwitch; the theme
        // color comes from R.color.activity_theme, and selected text is always white.
        switchLayout.setBackgroundColor(isNightTheme ? -12434877 : -2960686);
        switchLayout.setThemeColor(context.getResources().getColor(R.color.activity_theme));
        switchLayout.setTextSelectedColor(Color.WHITE);
    }

    @Override
    public void onCheckChanged(HorizontalRadioLayout layout, int position) {
        // Any check change marks the dialog dirty, whether it comes from a tap or from
        // setCheckedIndex if the layout reports it; which switch or position changed is not
        // recorded.
        unitChanged = true;
    }

    public void resizeWindow(Window window) {
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Landscape gets a fixed 360 dp width; other orientations take ScreenUtils.getScreenWidth
        // with factor 0.9. A null window leaves the size untouched.
        params.width = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? DensityUtils.dp2px(context, 360.0f) : ScreenUtils.getScreenWidth(context, 0.9f);
        window.setAttributes(params);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_unit_init, null);
        setupViews(view);
        builder.setView(view);
        dialog = builder.create();
        // Outside touches are ignored, but the back key still cancels, and cancelling also runs
        // the dismiss listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // dismissListener may be null; it is read at dismiss time, so a listener set after
                // show() still fires.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        try {
            dialog.show();
            // Resizing happens after show(), once the dialog's window exists. If show() throws,
            // the resize is skipped and the exception dropped.
            resizeWindow(dialog.getWindow());
        } catch (Exception e) {
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}
