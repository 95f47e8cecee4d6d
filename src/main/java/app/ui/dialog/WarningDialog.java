/*
 * Shows a non-cancelable warning with OK and Cancel buttons, either for a network problem (type 1)
 * or for location settings (type 2); other types keep the layout's own title and message. OK on
 * type 2 closes the dialog and opens location settings with extra; on any other type it opens
 * Wi-Fi settings and leaves the dialog open. Cancel closes the dialog and calls the optional
 * WarningListener.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prisario.weather.base.BaseActivity;
import com.prisario.weather.utils.LocationHelper;
import com.prisario.weather.utils.NetworkUtil;

import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class WarningDialog {
    private final BaseActivity activity;
    private final WarningListener listener;
    private final int type;
    /**
     * Passed to LocationHelper.openLocationSettings on OK; the shorter constructors default it to
     * 0.
     */
    private final int extra;
    private AlertDialog dialog;

    public WarningDialog(BaseActivity activity, int warningType, int extra, WarningListener listener) {
        this.activity = activity;
        this.type = warningType;
        this.extra = extra;
        this.listener = listener;
    }

    public WarningDialog(BaseActivity activity, int warningType, WarningListener listener) {
        this(activity, warningType, 0, listener);
    }

    public WarningDialog(BaseActivity activity, int warningType) {
        this(activity, warningType, null);
    }

    /**
     * Exceptions are swallowed here, including a call made before show() while dialog is still
     * null.
     */
    public void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_warning, null);
        builder.setView(view);
        dialog = builder.create();
        // Not cancelable, so back presses and outside touches do nothing; only the buttons close
        // it.
        dialog.setCancelable(false);

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        // The title color picks one of two values by TempRemindSwitch.
        dialogTitle.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? -553648129 : -570425344);
        TextView dialogMessage = view.findViewById(R.id.dialog_message);

        if (type == 1) {
            dialogTitle.setText(R.string.network_error);
            dialogMessage.setText(R.string.network_error_msg);
        } else if (type == 2) {
            dialogTitle.setText(R.string.gps_setting);
            dialogMessage.setText(R.string.gps_message);
        }

        TextView okButton = view.findViewById(R.id.dialog_button_ok);
        TextView cancelButton = view.findViewById(R.id.dialog_button_cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    dismissDialog();
                    LocationHelper.openLocationSettings(activity, extra);
                } else {
                    // The dialog stays up in this case, so it is still showing when the user
                    // returns from Wi-Fi settings.
                    NetworkUtil.openWifiSettings(activity);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            // The window background drawable is the _night variant when TempRemindSwitch is
            // enabled.
            window.setBackgroundDrawableResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        }

        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public interface WarningListener {
        void onCancel();
    }
}
