// Stand-in for Play Core in-app updates, a store service that is not rebuilt here.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
