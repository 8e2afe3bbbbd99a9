/*
 * Callbacks for a permission request: granted, denied with the refused permissions, or cancelled.
 */
package com.braralor.meshlamp.utils;

public interface PermissionsListener {
    void onGranted();

    void onDenied(String... perms);

    void onCancel();
}
