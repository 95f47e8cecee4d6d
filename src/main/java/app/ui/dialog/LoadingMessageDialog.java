/*
 * Wraps one non-cancelable loading dialog, built once in the constructor, whose message can be
 * changed and reshown any number of times. Because back cannot close it, a key listener hands the
 * back key to an optional DismissListener, which decides what to do. showMessage and
 * showMessageRes set the text and then call show, which closes any visible copy before showing it
 * again.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.city.manager.TempRemindSwitch;

import weather.local.weather.forecast.channel.R;

public class LoadingMessageDialog {

    private final Context context;

    private final AlertDialog dialog;

    private final TextView messageText;

    private DismissListener listener;

    public LoadingMessageDialog(Context context) {
        this.context = context;
        //1.构建Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        messageText = contentView.findViewById(R.id.progress_text);
        messageText.setTextColor(TempRemindSwitch.getInstance().getEnabled() ? Color.WHITE : Color.BLACK);
        builder.setView(contentView);
        // Back presses and outside touches never close the dialog on their own.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release (ACTION_UP) is reported, so one back press produces one
                // callback rather than two.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onBackPressed(LoadingMessageDialog.this.dialog);
                    }
                }
                // Returning false leaves the key event unconsumed.
                return false;
            }
        });
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setMessageRes(int messageRes) {
        // Changes the text without showing the dialog.
        messageText.setText(messageRes);
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Dismissing first makes show safe to call while the dialog is already visible.
        dismiss();
        dialog.show();
    }

    public void showMessageRes(int messageRes) {
        showMessage(context.getResources().getString(messageRes));
    }

    public void showMessage(String message) {
        messageText.setText(message);
        show();
    }

    /**
     * Receives the wrapped dialog so the listener can dismiss it itself.
     */
    public interface DismissListener {
        void onBackPressed(Dialog dialog);
    }

}
