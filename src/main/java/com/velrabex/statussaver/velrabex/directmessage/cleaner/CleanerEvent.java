package com.velrabex.statussaver.velrabex.directmessage.cleaner;

/**
 * Sticky EventBus event of the cleaner screens. Codes: 9999 selection mode started, 8888 selection
 * mode left (and the home screen rescans), 9001 files deleted (lists reload); a subscriber writes
 * 100 or 0 back once it has handled the event, so a replayed sticky event does nothing.
 */
public class CleanerEvent {
    private long code;

    public CleanerEvent(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }
}
