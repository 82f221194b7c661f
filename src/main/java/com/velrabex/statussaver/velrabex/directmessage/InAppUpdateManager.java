/*
 * Wraps Play Core in-app updates for one activity and reports whether an update exists through an
 * UpdateCallback. checkForUpdate must run first, because it creates the manager and the install
 * listener that every other method here uses. After a successful query it starts a flexible flow
 * with the listener registered, or otherwise an immediate flow. The listener installs the update
 * once the download finishes. resumeUpdate queries again later, to install a finished download or
 * to bring an immediate flow back.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

public class InAppUpdateManager {
    private Activity activity;
    public com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager;
    public com.google.android.play.core.install.InstallStateUpdatedListener installStateListener;

    public InAppUpdateManager(Activity activity) {
        this.activity = activity;
    }

    public void checkForUpdate(final UpdateCallback callback) {
        // The manager is created here, not in the constructor. Until this runs, appUpdateManager
        // is null, and resumeUpdate and the start methods cannot be used.
        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(activity);
        final com.google.android.play.core.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Unregisters itself and completes the update (installs it) when the install status is
        // DOWNLOADED. The second log line prints on every state change, not only that one.
        installStateListener = new com.google.android.play.core.install.InstallStateUpdatedListener() {
            public void onStateUpdate(com.google.android.play.core.install.InstallState installState) {

                System.out.println("InAppUpdateManager.onStateUpdate " + installState.installStatus());

                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    unregisterInstallListener();
                    appUpdateManager.completeUpdate();
                }
                System.out.println("InAppUpdateManager.onStateUpdate InstallStatus.DOWNLOADED");
            }
        };

        // Only the success path is handled. If the info query fails, neither onUpdateAvailable nor
        // onNoUpdate is called.
        appUpdateInfoTask.addOnSuccessListener(
                new com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
                    public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
                        System.out.println("InAppUpdateManager.onSuccess " + appUpdateInfo.updateAvailability());
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            callback.onUpdateAvailable(); // Update is available

                            // If FLEXIBLE is allowed, the listener is registered and the flexible
                            // flow starts. IMMEDIATE is tried only otherwise. onUpdateAvailable has
                            // already been called even if neither type is allowed.
                            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                appUpdateManager.registerListener(installStateListener);
                                startFlexibleUpdate(appUpdateInfo);
                            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                startImmediateUpdate(appUpdateInfo);
                            }
                        } else {
                            callback.onNoUpdate(); // No update is available
                        }
                    }
                });
    }

    /**
     * Precondition: checkForUpdate has already run. The method queries state again: a download
     * that has already completed is installed, and an app-started update that is still in progress
     * gets its immediate flow launched again.
     */
    public void resumeUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                new com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>() {
                    public void onSuccess(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
                        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            unregisterInstallListener();
                            appUpdateManager.completeUpdate();
                        }
                        // This availability value is reported while an update that the app started
                        // is still running, so the immediate flow is launched again to show its
                        // screen.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            startImmediateUpdate(appUpdateInfo);
                        }
                    }
                });
    }

    public void startFlexibleUpdate(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        try {
            // The flexible flow lets the user keep using the app while the download runs.
            // Installing is left to installStateListener.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, 530);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // No download will follow a flow that failed to start, so the listener registered just
            // before this call in checkForUpdate is removed.
            unregisterInstallListener();
        }

    }

    public void startImmediateUpdate(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {

        try {
            // No listener is registered for this type. Only a failure to start is handled, and it
            // is only logged.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, 530);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }

    public void unregisterInstallListener() {
        // Does nothing until checkForUpdate has assigned both fields.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }
}
