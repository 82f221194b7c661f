// Stand-in for Play Core in-app updates, a store service that is not rebuilt here: the answer for an
// app that has no update.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    public int updateAvailability() {
        return 1;
    }

    /** InstallStatus.UNKNOWN */
    public int installStatus() {
        return 0;
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return false;
    }
}
