/*
 * Tests SplashActivity fetching a JSON config and handing over to HomeActivity. startAndFollow
 * writes the given JSON to a temporary file and serves it with ConfigServer. It points
 * AppConstants.BASE_URL at that server, builds the splash screen and pumps the main looper until
 * the splash starts another activity. It returns the intent for that activity. The stored
 * APP_VERSION in PrefsHelper is then checked, and HomeActivity is built from the returned intent
 * to see whether it offers an update.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrabex.statussaver.velrabex.directmessage.Uma_Home.HomeActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefsHelper;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the splash screen and waits until it opens the next screen (the request runs on a pool thread). */
    static Intent startAndFollow(String config) throws Exception {
        // The body is written as UTF-8 bytes, so the server serves exactly the JSON text the test
        // passed.
        File json = File.createTempFile("config", ".json");
        Files.write(json.toPath(), config.getBytes("UTF-8"));
        ConfigServer server = new ConfigServer(json, 0);
        server.start();
        String baseUrl = AppConstants.BASE_URL;
        // BASE_URL is static, so the splash reads the test server's URL. The original value is
        // kept for the finally block.
        AppConstants.BASE_URL = server.url();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Waits at most 400 rounds of 25 ms, about 10 seconds. Each round idles the main
            // looper so the response, which arrives on a pool thread, can be delivered and start
            // the next screen.
            for (int i = 0; i < 400 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(splash.isFinishing());
            return shadowOf(splash).getNextStartedActivity();
        } finally {
            AppConstants.BASE_URL = baseUrl;
            server.stop();
            json.delete();
        }
    }

    @Test
    public void onlineStoresConfigAndHomeOffersTheUpdate() throws Exception {
        // A config reporting version 2.5 is stored, and HomeActivity then shows the update dialog.
        Intent home = startAndFollow("{\"first\": \"2.5\", \"second\": \"https://store.example/app\"}");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        PrefsHelper config = new PrefsHelper(RuntimeEnvironment.getApplication());
        assertEquals("2.5", config.getPref(AppConstants.APP_VERSION));

        // HomeActivity is built from the very intent the splash started, carrying whatever the
        // splash put in it.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        SweetAlertDialog update = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("Update App!", update.getTitleText());
        // Confirming opens the store link from the config's second field with ACTION_VIEW, and
        // home finishes.
        update.findViewById(R.id.confirm_button).performClick();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameVersionOrBadConfigOpensHomeWithoutDialog() throws Exception {
        Intent home = startAndFollow("{\"first\": \"1.0\", \"second\": \"https://store.example/app\"}");
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        // With version 1.0 in the config, home shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // The first call in this test stored 1.0. The unparseable body must leave that value alone
        // while still opening home.
        home = startAndFollow("not json");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1.0", new PrefsHelper(RuntimeEnvironment.getApplication()).getPref(AppConstants.APP_VERSION));
    }

    @Test
    public void offlineShowsDialogAndOkFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the splash take its offline branch without contacting
        // any server.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentText().startsWith("Network Not Available!"));
        // the label fits the library's fixed-height button
        Button ok = dialog.findViewById(R.id.confirm_button);
        // The layout height in pixels minus the top and bottom padding is the space left for one
        // line of text. It must be at least the text size.
        assertTrue(ok.getLayoutParams().height - ok.getPaddingTop() - ok.getPaddingBottom() >= ok.getTextSize());
        ok.performClick();

        assertTrue(splash.isFinishing());
        // Dismissing the offline dialog finishes the splash without opening any other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
