/*
 * Helpers for handing media to other apps. getFileUri wraps a File in a content URI through the
 * app's FileProvider, shareMultipleImages sends a list of such URIs in one multi-item share
 * intent, and isAppInstalled checks whether a package is present.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppShareUtils {

    /**
     * A null list does nothing, but an empty list still starts the intent. NEW_TASK lets a
     * non-Activity context start it. Elements should be Parcelable URIs such as those from
     * getFileUri.
     */
    public static void shareMultipleImages(Context ctx,ArrayList selectedImageURIList) {
        if (selectedImageURIList != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType(AppConstants.IMAGE_MIME_TYPE);

            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedImageURIList);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(shareIntent);
        }
    }

    public static Parcelable getFileUri(Context ctx,File file) {

        // The authority must match the provider declared for the app, and the file must lie under
        // its configured paths, or getUriForFile fails.
        return FileProvider.getUriForFile(ctx,
                "com.velrabex.statussaver.velrabex.directmessage.provider",
                file);
    }

    /**
     * Scans every installed application for an exact package name match. A null or unknown name
     * returns false.
     */
    public static boolean isAppInstalled(Context ctx,String packageName) {
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> installedApps =
                pm.getInstalledApplications(0);

        for (ApplicationInfo appInfo : installedApps) {
            if (appInfo.packageName.equals(packageName)) return true;
        }

        return false;
    }
}
