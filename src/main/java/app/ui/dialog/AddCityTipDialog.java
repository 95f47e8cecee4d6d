/*
 * Shows a non-cancelable dialog built from the dialog_add_city_tip layout. Its OK button dismisses
 * the dialog and then calls AppContextHolder's exit; its cancel button only dismisses. Text colour
 * and window background follow TempRemindSwitch at the moment show is called. Each show call
 * builds a new dialog and replaces the stored one.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.city.manager.TempRemindSwitch;

import com.lb.library.AppContextHolder;

import weather.local.weather.forecast.channel.R;

public class AddCityTipDialog {

    private final Context context;

    /**
     * Set by show; the button listeners dismiss whichever dialog was created last.
     */
    private AlertDialog dialog;

    public AddCityTipDialog(Context context) {
        this.context = context;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_city_tip, null);
        builder.setView(contentView);
        dialog = builder.create();
        // With cancel disabled, back presses and outside touches leave the dialog open, so the two
        // buttons are the only way to close it.
        dialog.setCancelable(false);
        TextView messageText = contentView.findViewById(R.id.dialog_message);
        messageText.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? 0xdeffffff : 0xde000000);
        contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before exit so the dialog window is closed before AppContextHolder
                // acts.
                dialog.dismiss();
                AppContextHolder.getInstance().exit();
            }
        });
        contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(TempRemindSwitch.getInstance().getEnabled() ? R.drawable.dialog_fillet_bg_night : R.drawable.dialog_fillet_bg);
        }
        // Any exception from show is printed instead of thrown.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
