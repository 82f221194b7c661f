package com.velrabex.statussaver.velrabex.directmessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppUpdateManagerTest {

    @Test
    public void homeCheckReportsNoUpdate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("none;", calls.toString());
    }
}
