// Stand-in for Play Core in-app updates, a store service that is not rebuilt here: the
// InstallStatus values that the app compares with.
package com.google.android.play.core.install.model;

public final class InstallStatus {
    public static final int DOWNLOADED = 11;
}
