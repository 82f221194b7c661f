package com.velrabex.statussaver.velrabex.directmessage.h;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;

/**
 * Deletes a media file together with its MediaStore entry, so galleries forget it as well.
 */
public class MediaFileDeleter {
    public static boolean delete(ContentResolver resolver, File file) {
        int rows = resolver.delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        return file.delete() || rows > 0;
    }
}
