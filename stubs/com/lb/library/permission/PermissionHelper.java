// Stand-in for the missing utility library com.lb.library, written from its callers in this tree.
package com.lb.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runtime permissions: checks, requests (with a rationale dialog) and splitting the results. */
public final class PermissionHelper {
    /** Receives the results that handleResult splits. */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private PermissionHelper() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the request's permissions. When the system says a rationale is due and the request
     * has dialog params, that dialog comes first: OK asks, Cancel reports all as denied to the
     * activity (if it takes PermissionCallbacks).
     */
    public static void request(final PermissionRequest request) {
        final Activity activity = request.activity;
        boolean rationale = false;
        for (String perm : request.perms) {
            rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        CommonDialog.AlertDialogBuilder b = request.dialogParams;
        if (b == null || !rationale) {
            ActivityCompat.requestPermissions(activity, request.perms, request.requestCode);
            return;
        }
        if (b.positiveText == null) {
            b.positiveText = activity.getString(android.R.string.ok);
        }
        if (b.negativeText == null) {
            b.negativeText = activity.getString(android.R.string.cancel);
        }
        b.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, request.perms, request.requestCode);
            }
        };
        b.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activity instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) activity).onPermissionsDenied(request.requestCode, Arrays.asList(request.perms));
                }
            }
        };
        CommonDialog.show(activity, b);
    }

    /** Splits a permission result into granted and denied, and reports each non-empty list. */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }
}
