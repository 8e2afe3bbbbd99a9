/*
 * Checks runtime permissions for one activity and reports the result to a PermissionsListener.
 * onGranted is called when every permission is held or the OS predates Marshmallow; otherwise
 * onDenied receives the missing ones. It does not itself ask the user: requestPermissions hands a
 * list to the system with request code 100, and showSettingsDialog opens the app's settings screen
 * with request code 101, so the activity must handle those results. The listener must be set
 * through requestPermissionsWithListener before requestMissingPermissions or the dialog's Cancel
 * button runs.
 */
package com.tuya.smart.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.braralor.meshlamp.utils.PermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private Activity activity;
    private String[] permissions;

    /**
     * Null until the first check on Marshmallow or later, then reused across calls.
     */
    private List<String> pendingPermissions;

    private PermissionsListener listener;

    public PermissionHelper(Activity activity, String... permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void requestPermissionsWithListener(PermissionsListener listener) {
        this.listener = listener;
        requestMissingPermissions();
    }

    public void requestMissingPermissions() {
        //检查权限
        if (isMarshmallowOrLater()) {
            if (pendingPermissions == null) {
                pendingPermissions = new ArrayList<>();
            }

            for (String permission : permissions) {
                if (!isPermissionGranted(permission)) {
                    pendingPermissions.add(permission);
                }
            }

            // The missing permissions are copied into an array in the order of the constructor's
            // list; when none are missing, the listener gets onGranted instead.
            if (pendingPermissions.size() > 0) {
                int i = 0;
                String array[] = new String[pendingPermissions.size()];

                for (String permission : pendingPermissions) {
                    array[i] = permission;
                    //keeps increasing i by 1 every iteration of for-each loop
                    i++;
                }

                listener.onDenied(array);
                // Cleared after reporting, so the next call does not repeat names that were
                // already reported.
                pendingPermissions.clear();
            } else {
                listener.onGranted();
            }
        } else {
            listener.onGranted();
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch, so the user must pick Open
     * Now, which opens settings, or Cancel, which calls listener.onCancel.
     */
    public void showSettingsDialog(String title, String message) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(message)
                .setPositiveButton("Open Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        }).setCancelable(false).show();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        //请求当前activity的结果
        activity.startActivityForResult(intent, 101);
    }

    /*调用原生的request*/
    public void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 100);
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //判断检查当前权限是否已经允许
    public boolean isPermissionGranted(String targetPermission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting Marshmallow or later use the activity's own check; older targets go
            // through PermissionChecker, which also counts permissions revoked through app-ops as
            // denied.
            if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {//6.0+
                isGranted = activity.checkSelfPermission(targetPermission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                isGranted = PermissionChecker.checkSelfPermission(activity, targetPermission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }
        return isGranted;
    }

}
