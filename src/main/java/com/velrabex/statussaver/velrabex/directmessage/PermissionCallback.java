package com.velrabex.statussaver.velrabex.directmessage;

/**
 * Told by PermissionActivity.checkPermission once the storage permission is held.
 */
public interface PermissionCallback {
    void onPermissionGranted();
}
