package com.velrabex.statussaver.velrabex.directmessage.cleaner;

import android.os.Handler;
import android.os.Looper;

import com.velrabex.statussaver.velrabex.directmessage.callbacks.FileOperationListener;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the files of one cleaner category on a background thread and reports them on the main
 * thread. Ids 1–9 are the main WhatsApp folders (images, video, audio, voice notes, documents,
 * databases, gifs, profile photos, wallpaper), 10–14 the Sent folders of gifs, video, images, audio
 * and documents. Only the files directly in a folder are listed, so a main folder's scan leaves its
 * Sent folder out; voice notes sit in one folder per week, so their scan also lists those folders'
 * files.
 */
public class FileScanner {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final FileOperationListener listener;
    private final boolean newestFirst;

    public FileScanner(FileOperationListener listener) {
        this(listener, false);
    }

    /**
     * newestFirst: the screens that show the files as a list get them newest first.
     */
    public FileScanner(FileOperationListener listener, boolean newestFirst) {
        this.listener = listener;
        this.newestFirst = newestFirst;
    }

    public static String folderOf(int type) {
        switch (type) {
            case 1: return FileUtils.imagesDir;
            case 2: return FileUtils.videoDir;
            case 3: return FileUtils.audioDir;
            case 4: return FileUtils.voiceNotesDir;
            case 5: return FileUtils.documentsDir;
            case 6: return FileUtils.databasesDir;
            case 7: return FileUtils.animatedGifsDir;
            case 8: return FileUtils.profilePhotosDir;
            case 9: return FileUtils.wallpaperDir;
            case 10: return FileUtils.sentAnimatedGifsDir;
            case 11: return FileUtils.sentVideoDir;
            case 12: return FileUtils.sentImagesDir;
            case 13: return FileUtils.sentAudioDir;
            case 14: return FileUtils.sentDocumentsDir;
            default: return null;
        }
    }

    /**
     * The files of one category, read on the calling thread. Hidden files (.nomedia) are left out.
     */
    public static ArrayList<File> listFiles(int type) {
        ArrayList<File> files = new ArrayList<>();
        String folder = folderOf(type);
        File[] entries = folder == null ? null : new File(folder).listFiles();
        if (entries == null) {
            return files;
        }
        for (File entry : entries) {
            if (entry.isFile() && !entry.getName().startsWith(".")) {
                files.add(entry);
            } else if (type == 4 && entry.isDirectory()) {
                File[] notes = entry.listFiles();
                if (notes != null) {
                    for (File note : notes) {
                        if (note.isFile() && !note.getName().startsWith(".")) {
                            files.add(note);
                        }
                    }
                }
            }
        }
        return files;
    }

    public static long sizeOf(ArrayList<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    /**
     * Reports onFilesCounted and onFilesSaved (an empty result too), then onError: the home screen
     * hides the category's spinner there, whether the folder was found or not.
     */
    public void scan(final int type) {
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            final ArrayList<File> files = listFiles(type);
            if (newestFirst) {
                Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            }
            final long size = sizeOf(files);
            final String folder = folderOf(type);
            main.post(() -> {
                listener.onFilesCounted(type, files.size(), size);
                listener.onFilesSaved(files, type, folder == null ? "" : new File(folder).getName());
                listener.onError(type);
            });
        });
    }
}
