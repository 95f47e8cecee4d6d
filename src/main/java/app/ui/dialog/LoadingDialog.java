/*
 * Shows a progress dialog whose text can later be swapped for a location-failure or up-to-date
 * notice that closes it after one second. show must run first because it creates both the dialog
 * and progressText. The two notice methods do nothing while progressText is null.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class LoadingDialog {

    private final Context context;

    private AlertDialog dialog;

    /**
     * Only the value 1 is checked: it replaces the layout's text with the updating string, and any
     * other value keeps the layout's own text.
     */
    private final int type;

    private TextView progressText;

    public LoadingDialog(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * If show has not run, dialog is null and the resulting exception is caught and printed.
     */
    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLocationFail() {
        if (progressText != null) {
            progressText.setText(R.string.location_fail);
            // The delayed dismiss is posted on the view and runs 1000 ms later, leaving the notice
            // readable for one second.
            progressText.postDelayed(this::dismiss, 1000);
        }
    }

    public void showUpToDate() {
        if (progressText != null) {
            progressText.setText(R.string.weather_up_to_date);
            progressText.postDelayed(this::dismiss, 1000);
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        progressText = contentView.findViewById(R.id.progress_text);
        progressText.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? Color.WHITE : Color.BLACK);
        if (type == 1) {
            progressText.setText(R.string.updating);
        }
        builder.setView(contentView);
        dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ignored) {

        }
    }

}
