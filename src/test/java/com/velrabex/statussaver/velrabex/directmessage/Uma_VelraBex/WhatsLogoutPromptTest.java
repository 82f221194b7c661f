/*
 * Tests the two choices of the logout prompt. Continue opens the web view without touching web
 * storage, new account clears WebStorage first, and both finish the prompt. A custom shadow
 * replaces WebStorage, and its deleteAllData records whether the prompt had already queued a
 * started activity when clearing happened, which checks the order of the two steps. open() resets
 * that record and hands the shadow the new activity before any click.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebStorage;

import com.velrabex.statussaver.velrabex.directmessage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WhatsLogoutPromptTest.RecordingWebStorage.class)
public class WhatsLogoutPromptTest {

    /** Records whether the web storage was cleared and whether the web view had been opened then. */
    @Implements(WebStorage.class)
    public static class RecordingWebStorage {
        /**
         * Static because the shadow has no other way to reach the test's activity; open() assigns
         * it after setup so later clicks find it.
         */
        static Activity prompt;
        /**
         * Null means deleteAllData was never called; true means it ran before any activity was
         * started; false means it ran after.
         */
        static Boolean clearedBeforeWeb;

        @Implementation
        protected static WebStorage getInstance() {
            // Returns a real WebStorage built through its constructor, so the code under test gets
            // an instance whose deleteAllData lands in this shadow.
            return ReflectionHelpers.callConstructor(WebStorage.class);
        }

        @Implementation
        protected void deleteAllData() {
            // peek leaves the queued intent in place for the test's own later
            // getNextStartedActivity.
            clearedBeforeWeb = shadowOf(prompt).peekNextStartedActivity() == null;
        }
    }

    private WhatsLogoutPrompt open() {
        // Reset on every launch because static values outlive a single test.
        RecordingWebStorage.clearedBeforeWeb = null;
        WhatsLogoutPrompt prompt = Robolectric.buildActivity(WhatsLogoutPrompt.class).setup().get();
        RecordingWebStorage.prompt = prompt;
        return prompt;
    }

    @Test
    public void continueOpensWebKeepingItsData() {
        WhatsLogoutPrompt activity = open();
        activity.findViewById(R.id.rl_continue).performClick();

        assertEquals(WhatsAppWebView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Still null, so continue never cleared storage.
        assertNull(RecordingWebStorage.clearedBeforeWeb);
    }

    @Test
    public void newAccountClearsWebStorageFirst() {
        WhatsLogoutPrompt activity = open();
        activity.findViewById(R.id.rl_new_account).performClick();

        assertTrue(RecordingWebStorage.clearedBeforeWeb);
        assertEquals(WhatsAppWebView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // After new account the banner layout is expected to be hidden as well.
        assertFalse(activity.findViewById(R.id.bannerlayout).isShown());
    }
}
