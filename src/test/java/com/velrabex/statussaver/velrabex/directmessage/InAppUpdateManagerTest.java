/*
 * Robolectric tests of InAppUpdateManager. The first shows that a fresh check reports no update.
 * The second shows that a downloaded flexible update is completed both by the install state
 * listener and by resumeUpdate. Both tests idle the main looper before asserting. The second test
 * swaps the manager's appUpdateManager field after the first check, so later calls reach the stub.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateManagerTest {

    @Test
    public void homeCheckReportsNoUpdate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback appends a tag, so the final string shows which callbacks ran, how often
        // and in what order.
        final StringBuilder calls = new StringBuilder();

        // As HomeActivity does it: new InAppUpdateManager(activity).checkForUpdate(callback).
        new InAppUpdateManager(activity).checkForUpdate(new UpdateCallback() {
            @Override
            public void onUpdateAvailable() {
                calls.append("available;");
            }

            @Override
            public void onNoUpdate() {
                calls.append("none;");
            }
        });
        // Idled before asserting, so any callback posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one onNoUpdate call and no onUpdateAvailable call.
        assertEquals("none;", calls.toString());
    }

    @Test
    public void downloadedUpdateIsInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        InAppUpdateManager manager = new InAppUpdateManager(activity);
        manager.checkForUpdate(new UpdateCallback() {
            @Override
            public void onUpdateAvailable() {
            }

            @Override
            public void onNoUpdate() {
            }
        });
        // The first check uses the manager's own appUpdateManager; the stub replaces it only
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        // The store has downloaded a flexible update (install status 11).
        manager.appUpdateManager = new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                // Only installStatus is overridden to return 11; the other AppUpdateInfo methods
                // keep their base behaviour.
                return new Task<>(new AppUpdateInfo() {
                    @Override
                    public int installStatus() {
                        return 11;
                    }
                });
            }

            @Override
            public Task<Void> completeUpdate() {
                calls.append("complete;");
                // Records the call, then defers to the base completeUpdate.
                return super.completeUpdate();
            }
        };

        // Reported while the screen is open, and seen again when a screen resumes.
        manager.installStateListener.onStateUpdate(new InstallState(11));
        // The listener alone completed the update once, without any looper idling.
        assertEquals("complete;", calls.toString());
        // resumeUpdate reads the update info from the stub again. Because the status is 11 it
        // completes a second time, which appends the second tag.
        manager.resumeUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("complete;complete;", calls.toString());
    }
}
