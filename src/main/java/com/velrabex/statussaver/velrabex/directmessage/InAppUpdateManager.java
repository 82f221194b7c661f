package com.velrabex.statussaver.velrabex.directmessage;

import android.app.Activity;
import android.content.IntentSender;

/**
 * checkForUpdate must run before resumeUpdate, because it creates the appUpdateManager that
 * resumeUpdate uses.
 */
public class InAppUpdateManager {
    private Activity activity;
    public b.c.b.d.a.a.b_2 appUpdateManager;
    public b.c.b.d.a.b.c_2 installStateListener;

    public InAppUpdateManager(Activity activity) {
        this.activity = activity;
    }

    public void checkForUpdate(final UpdateCallback callback) {
        appUpdateManager = b.c.b.d.a.a.c_2.a(activity);
        final b.c.b.d.a.g.d_2<b.c.b.d.a.a.a_2> appUpdateInfoTask = appUpdateManager.a();

        // Unregisters itself when the state value is 11. The second log line prints on every state
        // change, not only that one.
        installStateListener = new b.c.b.d.a.b.c_2() {
            public void a(b.c.b.d.a.b.b_2 installState) {

                System.out.println("InAppUpdateManager.onStateUpdate " + installState.d());

                if (installState.d() == 11) {
                    unregisterInstallListener();
                }
                System.out.println("InAppUpdateManager.onStateUpdate InstallStatus.DOWNLOADED");
            }
        };

        appUpdateInfoTask.b(
                new b.c.b.d.a.g.b_2<b.c.b.d.a.a.a_2>() {
                    public void a(b.c.b.d.a.a.a_2 appUpdateInfo) {
                        System.out.println("InAppUpdateManager.onSuccess " + appUpdateInfo.r());
                        if (appUpdateInfo.r() == 2) {
                            callback.onUpdateAvailable(); // Update is available

                            // If type 0 is allowed, the listener is registered and the flexible
                            // flow starts. Type 1 is tried only otherwise. onUpdateAvailable has
                            // already been called even if neither type is allowed.
                            if (appUpdateInfo.n(0)) {
                                appUpdateManager.b(installStateListener);
                                startFlexibleUpdate(appUpdateInfo);
                            } else if (appUpdateInfo.n(1)) {
                                startImmediateUpdate(appUpdateInfo);
                            }
                        } else {
                            callback.onNoUpdate(); // No update is available
                        }
                    }
                });
    }

    /**
     * appUpdateManager is null until checkForUpdate has run.
     */
    public void resumeUpdate() {
        appUpdateManager.a().b(
                new b.c.b.d.a.g.b_2<b.c.b.d.a.a.a_2>() {
                    public void a(b.c.b.d.a.a.a_2 appUpdateInfo) {
                        if (appUpdateInfo.m() == 11) {
                            unregisterInstallListener();
                        }
                        if (appUpdateInfo.r() == 3) {
                            startImmediateUpdate(appUpdateInfo);
                        }
                    }
                });
    }

    public void startFlexibleUpdate(b.c.b.d.a.a.a_2 appUpdateInfo) {
        try {
            // Both flows share request code 530, so their results cannot be told apart by code.
            appUpdateManager.c(appUpdateInfo, 0, activity, 530);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // A failed flexible start drops the listener that was registered for it.
            unregisterInstallListener();
        }

    }

    public void startImmediateUpdate(b.c.b.d.a.a.a_2 appUpdateInfo) {

        try {
            appUpdateManager.c(appUpdateInfo, 1, activity, 530);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }

    public void unregisterInstallListener() {
        // The null checks let this run before checkForUpdate or more than once.
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.d(installStateListener);
        }
    }
}
