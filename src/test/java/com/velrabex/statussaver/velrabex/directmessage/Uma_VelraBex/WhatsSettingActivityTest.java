/*
 * Tests the lock settings screen against "MyPreferences". With no stored "Pattern", the lock row
 * opens the pattern screen in Set mode, and change shows a toast and starts nothing. Once a
 * pattern exists, the lock row and the switch write IsPassword in place, and change opens Set
 * mode.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.velrabex.statussaver.velrabex.directmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhatsSettingActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0);

    /**
     * Pops the next started intent and checks both its target and the Set mode extra.
     */
    private void assertOpensSetMode(WhatsSettingActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhatsPatternSetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Set", intent.getStringExtra("Type"));
    }

    @Test
    public void withoutPatternLockOpensSetModeAndChangeAsksForOne() {
        WhatsSettingActivity activity = Robolectric.buildActivity(WhatsSettingActivity.class).setup().get();

        activity.findViewById(R.id.laychangepwd).performClick();
        assertEquals("Please set Password First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.laypwd).performClick();
        assertOpensSetMode(activity);
        // Opening Set mode from the lock row does not write IsPassword while no pattern exists.
        assertFalse(prefs.contains("IsPassword"));
    }

    @Test
    public void withPatternLockSwitchStoresIsPassword() {
        // Only Pattern is stored and IsPassword is absent, so the switch starts unchecked.
        prefs.edit().putString("Pattern", "1235").commit();
        WhatsSettingActivity activity = Robolectric.buildActivity(WhatsSettingActivity.class).setup().get();
        Switch lock = activity.findViewById(R.id.swtpwd);
        assertFalse(lock.isChecked());

        // With a pattern present, the row turns the lock on in place instead of starting a screen.
        activity.findViewById(R.id.laypwd).performClick();
        assertTrue(prefs.getBoolean("IsPassword", false));
        assertNull(shadowOf(activity).getNextStartedActivity());

        lock.performClick();
        // The default true in getBoolean makes this check fail if the key were missing, so false
        // must really be stored.
        assertFalse(prefs.getBoolean("IsPassword", true));

        activity.findViewById(R.id.laychangepwd).performClick();
        assertOpensSetMode(activity);
    }
}
