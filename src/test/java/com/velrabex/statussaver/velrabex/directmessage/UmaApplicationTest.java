/*
 * Checks that UmaApplication.setNightMode saves a NIGHT_MODE boolean in the default shared
 * preferences and that MainActivity, when created, sets the matching AppCompat default night mode.
 * modeMainActivityApplies runs a full activity lifecycle and then reads the static default mode.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UmaApplicationTest {

    private int modeMainActivityApplies() {
        // The whole lifecycle runs and the activity is destroyed before reading, so the mode read
        // is the one MainActivity's creation left behind.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        return AppCompatDelegate.getDefaultNightMode();
    }

    @Test
    public void nightModeIsStoredAndMainActivityAppliesIt() {
        // Activities that earlier tests in this JVM left open would be recreated by a mode change.
        ReflectionHelpers.<Set<?>>getStaticField(AppCompatDelegate.class, "sActivityDelegates").clear();
        UmaApplication app = (UmaApplication) RuntimeEnvironment.getApplication();
        // getInstance must return the same application object that Robolectric created.
        assertSame(app, UmaApplication.getInstance());

        app.setNightMode(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NIGHT_MODE", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, modeMainActivityApplies());

        app.setNightMode(false);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, modeMainActivityApplies());
    }
}
