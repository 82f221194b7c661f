/*
 * Plain holder with getters and setters and no logic. Every field starts as null, 0 or false until
 * a setter is called.
 */
package com.velrabex.statussaver.velrabex.directmessage.models;

import android.net.Uri;

/** A status image (or a saved image): file name, path, time and whether a copy was saved. */
public class MediaItem {
    private String name;
    private String path;
    /**
     * Path and uri are kept separately, and nothing here ties them together: setting one leaves
     * the other as it was.
     */
    private Uri uri;
    private long lastModified;
    private boolean downloaded;
    /**
     * Set on its own, independent of downloaded; nothing in this class changes one flag when the
     * other changes.
     */
    private boolean selected;

    public MediaItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
