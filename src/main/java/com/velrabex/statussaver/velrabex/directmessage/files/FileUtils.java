/*
 * Static helpers for WhatsApp media folders on external storage: fixed folder paths per media
 * kind, recursive deletion, a media-scanner request, readable size text, size summing, and opening
 * a file in another app. openFile gets its MIME type from getMimeType, and deleteAll delegates
 * each entry to deleteRecursive. The only state is the path constants, computed once when the
 * class loads.
 */
package com.velrabex.statussaver.velrabex.directmessage.files;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {
    /**
     * Each path is built from the external storage root when the class is initialised, and each
     * "Sent" path is a subfolder of the matching received folder.
     */
    public static final String imagesDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Images";
    public static final String sentImagesDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Images/Sent";
    public static final String videoDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Video";
    public static final String sentVideoDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Video/Sent";
    public static final String audioDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Audio";
    public static final String sentAudioDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Audio/Sent";
    public static final String voiceNotesDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Voice Notes";
    public static final String documentsDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Documents";
    public static final String sentDocumentsDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Documents/Sent";
    public static final String databasesDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Databases";
    public static final String animatedGifsDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Animated Gifs";
    public static final String sentAnimatedGifsDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Animated Gifs/Sent";
    public static final String profilePhotosDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Profile Photos";
    public static final String wallpaperDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WallPaper";


    /**
     * Asks the system media scanner to index one file so media apps can see it. The null MIME
     * argument lets the scanner infer the type. The completion callback is empty, so callers are
     * never told when the scan finishes.
     */
    public static void scanMedia(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }


    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * non-empty directory. Results of delete are not checked, so a failed deletion passes
     * silently.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    /**
     * Each entry is resolved to its absolute path and then deleted recursively. An empty list does
     * nothing.
     */
    public static void deleteAll(ArrayList<File> files) {
        for (File file : files)
            deleteRecursive(file.getAbsoluteFile());
    }

    /**
     * Picks a unit with integer division, so values truncate. Examples: 1536 bytes gives size/1024
     * = 1, which is under 1024, so the result is "1 KB". 5,242,880 bytes divided by 1,048,576
     * gives "5 MB". 3,221,225,472 bytes gives 3072 after that division, and a further division by
     * 1024 gives "3 GB". Anything below 1024 bytes becomes "0 KB".
     */
    public static String formatSize(long size) {

        String unit;

        if (size >= 1024)
            if ((size / 1024) < 1024) {
                size /= 1024;
                unit = "KB";
            } else {
                size /= 1024 * 1024;
                if (size >= 1024) {
                    size /= 1024;
                    unit = "GB";
                } else
                    unit = "MB";
            }
        else if ((size / 1024) < 1024) {
            size /= 1024;
            unit = "KB";
        } else {
            size /= 1024;
            if (size >= 1024) {
                size /= 1024;
                unit = "GB";
            } else
                unit = "MB";
        }

        // The digits are taken after the unit division, so the grouping applies to the scaled
        // number.
        StringBuilder sizeBuffer = new StringBuilder(Long.toString(size));

        // Commas are inserted from the right every three digits. For "1023", commaIndex starts at
        // 1, which gives "1,023". The loop stops once the index reaches 0, so no leading comma
        // appears.
        int commaIndex = sizeBuffer.length() - 3;

        while (commaIndex > 0) {
            sizeBuffer.insert(commaIndex, ',');
            commaIndex -= 3;
        }

        return sizeBuffer.append(" " + unit).toString();

    }

    /**
     * Each Long is unboxed as it is added, so a null element throws NullPointerException. An empty
     * list returns 0, and a sum past Long.MAX_VALUE wraps silently.
     */
    public static Long sumSizes(ArrayList<Long> sizes) {
        long sum = 0;
        for (Long size : sizes)
            sum += size;

        return sum;
    }


    /**
     * The extension comes from MimeTypeMap, which parses the path as a URL. The method returns
     * null when there is no extension or the extension is not a known type.
     */
    public static String getMimeType(String path) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static void openFile(String path, Context context) {

        File file = new File(path);
        String mimeType = getMimeType(path);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file), mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {

                // Before N, a plain file URI can be passed to the viewer directly.
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, mimeType);
                context.startActivity(intent);
            }


        } catch (ActivityNotFoundException e) {

            // Only ActivityNotFoundException is caught, so a toast appears when no installed app
            // handles the MIME type.
            Toast.makeText(context, "Oops! No Applications found to open this", Toast.LENGTH_SHORT).show();
        }


    }
}
