// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/** Keeps the dialogs CommonDialog shows until they close, so they can be closed together. */
public final class DialogManager {
    private static final List<Dialog> SHOWING = new ArrayList<>();

    private DialogManager() {
    }

    static void track(final Dialog dialog) {
        SHOWING.add(dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SHOWING.remove(dialog);
            }
        });
    }

    public static void dismissAll() {
        for (Dialog dialog : new ArrayList<>(SHOWING)) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its activity's window is already gone
            }
        }
        SHOWING.clear();
    }
}
