/*
 * Checks the profile screen, which opens a WhatsApp chat for a country code and a number. setUp
 * makes unresolvable intents fail, and open builds the screen, fills the number and presses send,
 * so each test sets up installed apps first and then reads the result.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_SearchProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;


import com.hbb20.CountryCodePicker;
import com.velrabex.statussaver.velrabex.directmessage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileWhatsActivityTest {

    /**
     * A fresh application per test, so the handler registered in one test is absent in the others.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Unresolvable intents throw ActivityNotFoundException, as on a device
        shadowOf(app).checkActivities(true);
    }

    private ProfileWhatsActivity open(String number) {
        ProfileWhatsActivity activity = Robolectric.buildActivity(ProfileWhatsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CountryCodePicker) activity.findViewById(R.id.CodePicker)).setCountryForPhoneCode(91);
        ((EditText) activity.findViewById(R.id.number)).setText(number);
        // The send click is part of open, so each test only reads back what the click caused.
        activity.findViewById(R.id.sendWhatsapp).performClick();
        return activity;
    }

    @Test
    public void opensChatForTypedNumber() {
        // Registers an app whose filter takes VIEW intents with the whatsapp scheme, so the chat
        // intent resolves.
        ComponentName component = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("whatsapp");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);

        open("8866667722");

        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // 91 + 8866667722 gives phone=918866667722, with no text parameter.
        assertEquals("whatsapp://send/?phone=918866667722", chat.getDataString());
        assertTrue((chat.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void notInstalledShowsToast() {
        open("8866667722");

        // With resolution checked and no handler, the screen shows a toast and starts nothing.
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyNumberShowsError() {
        ProfileWhatsActivity activity = open("");

        // An empty number sets an error and starts nothing.
        assertEquals("Please enter number", ((EditText) activity.findViewById(R.id.number)).getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
