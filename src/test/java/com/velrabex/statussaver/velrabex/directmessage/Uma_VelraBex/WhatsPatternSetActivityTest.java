/*
 * Tests the pattern lock screen in its "Set" and "Open" modes, checking results in the
 * "MyPreferences" shared preferences. draw() simulates one finger dragging over a 3x3 grid of
 * dots. In Set mode the same pattern must be drawn twice; it is then stored with IsPassword, and
 * the screen moves on to the web view, or to the logout prompt when the prompt flag is set, or
 * only finishes when HomeActivity.patternSetPending is false. Open mode lets only the stored
 * pattern through, skip stores IsSkip, and forgot clears web storage before opening settings only
 * in Open mode.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Home.HomeActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Home.PromptPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhatsPatternSetActivityTest {

    /**
     * Same file name and private mode as the code under test, so tests can preset values and read
     * back what it stores.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", 0);

    /** Draws through the dots (digits 1-9) with one finger, as a user would. */
    static void draw(WhatsPatternSetActivity activity, String dots) {
        LockViewActivity view = activity.findViewById(R.id.lock_9_view);
        // Dots are taken to sit in a centred square with side min(width, height), split into
        // thirds; a 300x450 view gives cell 100 and a vertical offset of (450-300)/2 = 75.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            // Digits '1'..'9' map to n 0..8, with column n%3 and row n/3; '5' gives n=4, so with
            // cell 100 and offset 75 the point is (150, 225).
            int n = dots.charAt(i) - '1';
            float x = (view.getWidth() - 3 * cell) / 2 + (n % 3 + 0.5f) * cell;
            float y = (view.getHeight() - 3 * cell) / 2 + (n / 3 + 0.5f) * cell;
            // The first point starts the gesture with ACTION_DOWN and later points extend it with
            // ACTION_MOVE; an ACTION_UP at the last point ends it, so a one-digit string gives
            // DOWN then UP.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the handling posted after the gesture ends, so toasts, stored values and started
        // intents are visible to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The "Type" extra selects the mode the screen opens in.
     */
    static WhatsPatternSetActivity open(String type) {
        return Robolectric.buildActivity(WhatsPatternSetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WhatsPatternSetActivity.class).putExtra("Type", type)).setup().get();
    }

    private String instruction(WhatsPatternSetActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    /**
     * Uses the real intent from the home screen's card click, so the tests start the screen
     * exactly as home does, and checks that it asks for Set mode.
     */
    private Intent firstPatternFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.cvWW).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WhatsPatternSetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Set", intent.getStringExtra("Type"));
        return intent;
    }

    @Test
    public void firstPatternSetFromHomeIsStoredAndGoesOnToWeb() {
        WhatsPatternSetActivity activity = Robolectric.buildActivity(WhatsPatternSetActivity.class, firstPatternFromHome()).setup().get();

        draw(activity, "1235");
        // A first drawing is only held; the instruction changes to ask for it again.
        assertEquals("Re-Draw Pattern", instruction(activity));
        draw(activity, "1235");

        assertEquals("1235", prefs.getString("Pattern", null));
        assertTrue(prefs.getBoolean("IsPassword", false));
        assertEquals(WhatsAppWebView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Completing the first set turns the prompt flag on, so later unlocks go through the
        // logout prompt.
        assertTrue(new PromptPreferences(activity).getPromptFlag());
    }

    @Test
    public void firstPatternFromHomeGoesThroughPromptWhenItsFlagIsSet() {
        // With the flag already on, a completed first set leads to the logout prompt instead of
        // the web view.
        new PromptPreferences(RuntimeEnvironment.getApplication()).setPromptFlag(true);
        WhatsPatternSetActivity activity = Robolectric.buildActivity(WhatsPatternSetActivity.class, firstPatternFromHome()).setup().get();

        draw(activity, "753");
        draw(activity, "753");

        assertEquals(WhatsLogoutPrompt.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void differentRedrawStartsAgainAndSetFromSettingsOnlyFinishes() {
        // With patternSetPending false, a completed set finishes the screen without starting
        // anything.
        HomeActivity.patternSetPending = false;
        WhatsPatternSetActivity activity = open("Set");

        draw(activity, "123");
        // A second drawing that differs shows the toast, resets the instruction and stores
        // nothing, so the next drawing counts as a new first one.
        draw(activity, "456");
        assertEquals("Both Pattern did not match - Try again", ShadowToast.getTextOfLatestToast());
        assertEquals("Draw Pattern", instruction(activity));
        assertNull(prefs.getString("Pattern", null));

        draw(activity, "789");
        draw(activity, "789");
        assertEquals("789", prefs.getString("Pattern", null));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void skipStoresIsSkipAndOpensWeb() {
        WhatsPatternSetActivity activity = open("Set");
        View skip = activity.findViewById(R.id.txtskip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();

        assertTrue(prefs.getBoolean("IsSkip", false));
        assertEquals(WhatsAppWebView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Once IsSkip is stored, a new Set screen hides the skip button.
        assertEquals(View.GONE, open("Set").findViewById(R.id.txtskip).getVisibility());
    }

    @Test
    public void openModeLetsOnlyTheStoredPatternThrough() {
        // commit writes synchronously, so the screen reads these values when it is created.
        prefs.edit().putString("Pattern", "1235").putBoolean("IsPassword", true).commit();
        WhatsPatternSetActivity activity = open("Open");
        assertEquals(View.GONE, activity.findViewById(R.id.txtskip).getVisibility());

        // A wrong pattern shows a toast and keeps the screen open with nothing started.
        draw(activity, "159");
        assertEquals("Pattern did not match - Try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        draw(activity, "1235");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhatsAppWebView.class.getName(), web.getComponent().getClassName());
        // A successful unlock tags the web intent with "From" = "password".
        assertEquals("password", web.getStringExtra("From"));
        assertTrue(activity.isFinishing());

        // The first open set the prompt flag, so the next one goes through the logout prompt.
        WhatsPatternSetActivity again = open("Open");
        draw(again, "1235");
        assertEquals(WhatsLogoutPrompt.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = WhatsLogoutPromptTest.RecordingWebStorage.class)
    public void forgotOnTheUnlockScreenWipesTheWebDataBeforeTheSettings() {
        // Reset because the shadow's static record survives from earlier tests.
        WhatsLogoutPromptTest.RecordingWebStorage.clearedBeforeWeb = null;
        WhatsPatternSetActivity set = open("Set");
        set.findViewById(R.id.txtforgot).performClick();
        // In Set mode forgot leaves web storage alone and goes straight to settings.
        assertNull(WhatsLogoutPromptTest.RecordingWebStorage.clearedBeforeWeb);
        assertEquals(WhatsSettingActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putString("Pattern", "1235").putBoolean("IsPassword", true).commit();
        WhatsPatternSetActivity activity = open("Open");
        // Points the shadow at this activity so its peek checks this screen's started intents.
        WhatsLogoutPromptTest.RecordingWebStorage.prompt = activity;
        activity.findViewById(R.id.txtforgot).performClick();
        // True: storage was cleared before the settings screen was started.
        assertTrue(WhatsLogoutPromptTest.RecordingWebStorage.clearedBeforeWeb);
        assertEquals(WhatsSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
