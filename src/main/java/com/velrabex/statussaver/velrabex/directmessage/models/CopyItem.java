package com.velrabex.statussaver.velrabex.directmessage.models;

import java.io.File;

/** A copy job: the status file and the file it is saved to. */
public class CopyItem {
    private File source;
    private File destination;

    public CopyItem() {
    }

    public File getSource() {
        return source;
    }

    public void setSource(File source) {
        this.source = source;
    }

    public File getDestination() {
        return destination;
    }

    public void setDestination(File destination) {
        this.destination = destination;
    }
}
