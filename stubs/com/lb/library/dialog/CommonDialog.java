// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

/** A message dialog with up to two buttons, styled from a builder of plain fields. */
public final class CommonDialog {
    private CommonDialog() {
    }

    /** Texts, listeners and looks of one dialog. Colours and sizes of 0 keep the defaults. */
    public static class AlertDialogBuilder {
        public String message;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        /** Set by the app's styler; these dialogs carry no title, so nothing uses it. */
        public int titleColor;
        public int messageColor;
        public float messageTextSize;
        public Drawable background;
        public int positiveButtonTextColor;
        public int negativeButtonTextColor;
        public int neutralButtonTextColor;
        public Drawable positiveButtonBackground;
        public Drawable negativeButtonBackground;
        public Drawable neutralButtonBackground;
        public boolean cancelOnTouchOutside = true;

        public static AlertDialogBuilder create(Activity activity) {
            return new AlertDialogBuilder();
        }
    }

    /** Shows the dialog; DialogManager.dismissAll() closes it while it is showing. */
    public static AlertDialog show(Activity activity, AlertDialogBuilder b) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(b.message);
        if (b.positiveText != null) {
            builder.setPositiveButton(b.positiveText, b.positiveListener);
        }
        if (b.negativeText != null) {
            builder.setNegativeButton(b.negativeText, b.negativeListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(b.cancelOnTouchOutside);
        DialogManager.track(dialog);
        dialog.show();
        if (b.background != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(b.background);
        }
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            if (b.messageColor != 0) {
                messageView.setTextColor(b.messageColor);
            }
            if (b.messageTextSize > 0) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.messageTextSize);
            }
        }
        style(dialog.getButton(DialogInterface.BUTTON_POSITIVE), b.positiveButtonTextColor, b.positiveButtonBackground);
        style(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), b.negativeButtonTextColor, b.negativeButtonBackground);
        style(dialog.getButton(DialogInterface.BUTTON_NEUTRAL), b.neutralButtonTextColor, b.neutralButtonBackground);
        return dialog;
    }

    private static void style(Button button, int textColor, Drawable background) {
        if (button == null) {
            return;
        }
        if (textColor != 0) {
            button.setTextColor(textColor);
        }
        if (background != null) {
            button.setBackground(background);
        }
    }
}
