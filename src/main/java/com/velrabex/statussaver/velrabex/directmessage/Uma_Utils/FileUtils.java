/*
 * Decides where saved media goes and how it is written. The target directory is a path kept in
 * preferences under saved_path, by default a Camera folder in public DCIM. New files are named
 * there from a prefix and a millisecond timestamp, and copyFile streams bytes into them and asks
 * the media scanner to index the result. createImageFile and createMediaFile build their directory
 * from whatever path is stored, so one should be stored first through initDefaultSavedPath or
 * setSavedPath.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
    /**
     * Copies in 1 KB chunks and overwrites dst. Both streams are closed whether the copy succeeds
     * or fails, and the error is rethrown. Only a completed copy is scanned.
     */
    public static void copyFile(Context context, File src, File dst) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buf = new byte[1024];
            while (true) {
                int read = in.read(buf);
                // read returns -1 at end of stream, and it returns 0 only for an empty buffer, so
                // <= 0 ends the loop.
                if (read <= 0) {
                    break;
                }
                out.write(buf, 0, read);
            }
            // Streams are closed before the scan so the scanner sees the complete file.
            out.close();
            in.close();
            scanMediaFile(context, dst);
        } catch (Throwable e) {
            in.close();
            if (out != null) {
                out.close();
            }
            throw e;
        }
    }

    /**
     * A missing file is ignored, and a failed delete is not reported.
     */
    public static void deleteFile(File file) {
        File target = new File(file.getPath());
        if (target.exists()) {
            target.delete();
        }
    }

    public static File createImageFile(Context context, String imagePrefix) {

        // Returns null when external storage is not mounted, so callers must check for null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File dir = new File(getSavedPath(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String storageDir = dir.getAbsolutePath();
        String timeStamp = new SimpleDateFormat(AppConstants.TIMESTAMP_PATTERN).format(new Date());
        // Example: prefix wa_img gives the saved directory plus /wa_img_, then 17 timestamp
        // digits, then .jpg.
        return new File(storageDir + "/" + imagePrefix + "_" + timeStamp + AppConstants.EXT_JPG);
    }

    /**
     * Pass the extension without a dot, because one is inserted here: mp4 gives name.mp4, but .mp4
     * would give name..mp4.
     */
    public static File createMediaFile(Context context, String videoPrefix, String extension) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File dir = new File(getSavedPath(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String storageDir = dir.getAbsolutePath();
        String timeStamp = new SimpleDateFormat(AppConstants.TIMESTAMP_PATTERN).format(new Date());
        return new File(storageDir + "/" + videoPrefix + "_" + timeStamp + "." + extension);
    }

    /**
     * getFileExtensionFromUrl returns an empty string for names with characters it rejects, such
     * as spaces, so the name is percent-encoded first, with + turned back into %20. Example: my
     * clip.MP4 becomes my%20clip.MP4, which yields mp4.
     */
    public static String getFileExtension(String fileName) {
        try {
            fileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }

        return MimeTypeMap.getFileExtensionFromUrl(fileName).toLowerCase();
    }

    public static String getSavedPath(Context context) {
        return PrefUtils.getString(context, "saved_path");
    }

    public static void initDefaultSavedPath(Context context) {
        // If storage is not mounted, nothing is stored and any earlier saved path is kept.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // java.io.File drops the trailing slash, so the stored path ends in /Camera without a
            // separator.
            File file = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)) + AppConstants.CAMERA_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            setSavedPath(context, file.getAbsolutePath());
        }
    }

    public static void scanMediaFile(Context context, File file) {
        // From KitKat on, a scan broadcast is sent for the file URI. Older versions use
        // MediaScannerConnection with an empty callback, and failures there are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
            return;
        }
        try {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same key that getSavedPath reads.
     */
    public static void setSavedPath(Context context, String savedPath) {
        PrefUtils.putString(context, "saved_path", savedPath);
    }
}
