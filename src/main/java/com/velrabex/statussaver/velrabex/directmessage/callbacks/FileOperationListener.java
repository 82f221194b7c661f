package com.velrabex.statussaver.velrabex.directmessage.callbacks;

import java.io.File;
import java.util.ArrayList;

/**
 * Results of counting and saving files come through these three callbacks.
 */
public interface FileOperationListener {
    void onFilesCounted(int videos, int image, long size);

    public void onFilesSaved(ArrayList<File> files, int num, String type);
    public void onError(int num);
}
