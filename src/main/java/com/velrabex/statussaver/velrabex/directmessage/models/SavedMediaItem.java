/*
 * Plain holder with getters and no logic; the fields stay null, 0 or false until set.
 */
package com.velrabex.statussaver.velrabex.directmessage.models;

import android.net.Uri;

/** One file of the saved folder, image or video. */
public class SavedMediaItem {
    private String name;
    private String path;
    private Uri uri;
    private long date;
    /**
     * One class serves both images and videos, and only this flag tells them apart.
     */
    private boolean video;
    /**
     * Independent of video; each flag is set by its own setter.
     */
    private boolean downloaded;

    public SavedMediaItem() {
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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
