// Stand-in for storage-chooser (com.codekidlabs.storagechooser, not on Maven Central): a small
// folder picker. show() lists the folders under external storage in a dialog; tapping one opens
// it, ".." goes up, and "Select" hands the open folder's path to the OnSelectListener.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class StorageChooser {
    public static final String DIRECTORY_CHOOSER = "dir";

    private final Activity activity;
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private StorageChooser(Activity activity) {
        this.activity = activity;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void show() {
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(final File folder) {
        final File root = Environment.getExternalStorageDirectory();
        final ArrayList<String> names = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        if (!folder.equals(root)) {
            names.add(0, "..");
        }
        new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    String name = names.get(which);
                    showFolder("..".equals(name) ? folder.getParentFile() : new File(folder, name));
                })
                .setPositiveButton("Select", (dialog, which) -> {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(folder.getAbsolutePath());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static class Builder {
        private Activity activity;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        // The picker is a plain dialog of the activity, so the fragment manager is not needed.
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        // No memory bar is drawn.
        public Builder withMemoryBar(boolean memoryBar) {
            return this;
        }

        // Folders can always be browsed below the storage root.
        public Builder allowCustomPath(boolean allowCustomPath) {
            return this;
        }

        // Only DIRECTORY_CHOOSER is offered.
        public Builder setType(String type) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(activity);
        }
    }
}
