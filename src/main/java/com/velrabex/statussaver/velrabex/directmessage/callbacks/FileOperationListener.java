/*
 * Callback through which file work reports, per integer category, a file count and byte size, the
 * saved files with their folder name, or an error.
 */
package com.velrabex.statussaver.velrabex.directmessage.callbacks;

import java.io.File;
import java.util.ArrayList;

public interface FileOperationListener {
    void onFilesCounted(int category, int count, long size);

    public void onFilesSaved(ArrayList<File> files, int category, String folderName);
    public void onError(int category);
}
