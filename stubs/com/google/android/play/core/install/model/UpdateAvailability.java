// Stand-in for Play Core in-app updates, a store service that is not rebuilt here: the
// UpdateAvailability values that the app compares with.
package com.google.android.play.core.install.model;

public final class UpdateAvailability {
    public static final int UPDATE_AVAILABLE = 2;
    public static final int DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3;
}
