// Stand-in for Play Core in-app updates, a store service that is not rebuilt here: the
// AppUpdateType values that the app compares with.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
