// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.CommonDialog;

/** What PermissionHelper.request asks for: the activity, a request code, the permissions. */
public final class PermissionRequest {
    final Activity activity;
    final int requestCode;
    final String[] perms;
    final CommonDialog.AlertDialogBuilder dialogParams;

    private PermissionRequest(Builder b) {
        activity = b.activity;
        requestCode = b.requestCode;
        perms = b.perms;
        dialogParams = b.dialogParams;
    }

    public static final class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] perms;
        private CommonDialog.AlertDialogBuilder dialogParams;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        /** The rationale dialog, shown first when the system says one is due. */
        public Builder setDialogParams(CommonDialog.AlertDialogBuilder dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
