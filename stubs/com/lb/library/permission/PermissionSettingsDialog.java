// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.CommonDialog;

/** Explains a refused permission and offers the app's system settings page, where it can be granted. */
public final class PermissionSettingsDialog {
    private final Activity activity;
    private final CommonDialog.AlertDialogBuilder params;
    private final int requestCode;

    private PermissionSettingsDialog(Builder b) {
        activity = b.activity;
        params = b.params != null ? b.params : CommonDialog.AlertDialogBuilder.create(b.activity);
        requestCode = b.requestCode;
    }

    /** OK opens the settings page; its result comes back under the request code, if one was set. */
    public void show() {
        if (params.positiveText == null) {
            params.positiveText = activity.getString(android.R.string.ok);
        }
        if (params.negativeText == null) {
            params.negativeText = activity.getString(android.R.string.cancel);
        }
        params.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        };
        CommonDialog.show(activity, params);
    }

    public static final class Builder {
        private final Activity activity;
        private CommonDialog.AlertDialogBuilder params;
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(CommonDialog.AlertDialogBuilder params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            return new PermissionSettingsDialog(this);
        }
    }
}
