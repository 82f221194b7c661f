/*
 * Checks the direct chat screen, which turns a country code, a number and a message into a VIEW
 * intent for WhatsApp or WhatsApp Business. setUp makes unresolvable intents fail, and install
 * registers a fake app for a scheme, so each test decides which apps exist before open builds the
 * screen and fills its fields. The tests cover both send buttons, the toasts shown when no app
 * handles the intent, and the error shown on an empty number.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_DirectChat;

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

/**
 * Each test gets a fresh application, so apps installed by one test do not carry over to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectWhatsChatActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Unresolvable intents throw ActivityNotFoundException, as on a device
        shadowOf(app).checkActivities(true);
    }

    /** Makes an app installed that opens VIEW intents with the given scheme. */
    static void install(Application app, String pkg, String scheme) {
        // The component is named pkg plus ".Main"; its filter needs ACTION_VIEW, CATEGORY_DEFAULT
        // and the scheme, or resolution of the activity's implicit VIEW intent would not match it.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Runs the looper after setup so pending work from creation is done before the fields are set;
     * country 91 is the prefix that the expected links below start with.
     */
    private DirectWhatsChatActivity open(String number, String message) {
        DirectWhatsChatActivity activity = Robolectric.buildActivity(DirectWhatsChatActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CountryCodePicker) activity.findViewById(R.id.CodePicker)).setCountryForPhoneCode(91);
        ((EditText) activity.findViewById(R.id.number)).setText(number);
        ((EditText) activity.findViewById(R.id.messagetxt)).setText(message);
        return activity;
    }

    @Test
    public void sendsToWhatsAppAndBusiness() {
        install(app, "com.whatsapp", "whatsapp");
        // Business is found through an https filter on its own package, because its intent is
        // aimed at that package with an https link.
        install(app, "com.whatsapp.w4b", "https");
        DirectWhatsChatActivity activity = open("8866667722", "hi there");

        activity.findViewById(R.id.sendWhatsapp).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The number gets the picker's code in front, 91 + 8866667722 = 918866667722, and the
        // space in "hi there" is encoded as "+".
        assertEquals("whatsapp://send/?text=hi+there&phone=918866667722", chat.getDataString());

        activity.findViewById(R.id.sendBWhatsapp).performClick();
        Intent business = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp.w4b", business.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=918866667722&text=hi+there", business.getDataString());
        // The business intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((business.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void notInstalledShowsToasts() {
        DirectWhatsChatActivity activity = open("8866667722", "hi");

        activity.findViewById(R.id.sendWhatsapp).performClick();
        // With nothing installed and resolution checked, each button shows its own toast instead
        // of starting an activity.
        assertEquals("Please install WhatsApp", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.sendBWhatsapp).performClick();
        assertEquals("Please Install Whatsapp Business", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyNumberShowsErrorAndSendsNothing() {
        install(app, "com.whatsapp", "whatsapp");
        install(app, "com.whatsapp.w4b", "https");
        DirectWhatsChatActivity activity = open("", "hi");
        EditText number = activity.findViewById(R.id.number);

        activity.findViewById(R.id.sendWhatsapp).performClick();
        assertEquals("Please enter number", number.getError().toString());
        // Clearing the error means the next assertion proves the business button sets it on its
        // own.
        number.setError(null);
        activity.findViewById(R.id.sendBWhatsapp).performClick();
        assertEquals("Please enter number", number.getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
