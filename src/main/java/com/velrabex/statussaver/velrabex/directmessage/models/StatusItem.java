/*
 * Plain holder with getters and setters; the fields stay null or 0 until set.
 */
package com.velrabex.statussaver.velrabex.directmessage.models;

/** A status video: file name, path and time. */
public class StatusItem {
    private String name;
    private String path;
    /**
     * A plain long with no unit or check applied here; it reads 0 until set.
     */
    private long lastModified;

    public StatusItem() {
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

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
