package com.velrabex.statussaver.velrabex.directmessage.files;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

/**
 * Deletes a media file together with its MediaStore entry, so galleries forget it as well. An
 * entry the media store refuses to remove (another app's, from Android 10 on) leaves the file
 * deletion to go ahead.
 */
public class MediaFileDeleter {
    public static boolean delete(ContentResolver resolver, File file) {
        int rows = 0;
        try {
            rows = resolver.delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (SecurityException e) {
            // the file itself is still deleted below
        }
        return file.delete() || rows > 0;
    }
}
