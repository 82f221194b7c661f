/*
 * Checks the home screen: the version prompt, where each card leads, how the web card picks its
 * screen, the storage permission flow for the cleaner, the options menu and the exit dialog on
 * back. The field builds one HomeActivity per test, and click and assertOpens read the next intent
 * it started. Some tests store a value first and then build a new HomeActivity, since it acts on
 * stored values when it is created.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.velrabex.statussaver.velrabex.directmessage.FeedbackActivity;
import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_CaptionStatus.Captionitem;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.CleanerWhatsMain;
import com.velrabex.statussaver.velrabex.directmessage.Uma_DirectChat.DirectWhatsChatActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_DirectChat.DirectWhatsCreateLinkActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_SearchProfile.ProfileWhatsActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefsHelper;
import com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex.WhatsAppWebView;
import com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex.WhatsLogoutPrompt;
import com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex.WhatsPatternSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts from a freshly
     * created screen.
     */
    private final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

    /**
     * Returns null when the click starts nothing, so the caller sees whether a screen was opened.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Compares only the class name of the target, so extras and flags are not checked here.
     */
    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newerVersionAsksForTheUpdate() {
        // The stored version "9" is newer than the installed one, and a new activity is built so
        // the check on creation sees it.
        new PrefsHelper(home).putPref(AppConstants.APP_VERSION, "9");
        HomeActivity updated = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update App!", dialog.getTitleText());
        // the label fits the library's fixed-height button
        Button update = dialog.findViewById(R.id.confirm_button);
        // The height left for the label after top and bottom padding must be at least the text
        // size.
        assertTrue(update.getLayoutParams().height - update.getPaddingTop() - update.getPaddingBottom() >= update.getTextSize());
        update.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(updated).getNextStartedActivity().getAction());
        // Accepting opens a VIEW intent and finishes the screen.
        assertTrue(updated.isFinishing());
    }

    @Test
    public void twoDigitMinorVersionIsNewer() {
        // The installed versionName is set to "2.10" so the check compares it with the stored
        // value.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionName = "2.10";
        new PrefsHelper(home).putPref(AppConstants.APP_VERSION, "2.9");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Versions compare part by part as numbers: stored 2.9 against installed 2.10 has 9 < 10,
        // so no prompt; stored 2.11 has 11 > 10, so the prompt shows.
        assertNull(ShadowDialog.getLatestDialog());
        new PrefsHelper(home).putPref(AppConstants.APP_VERSION, "2.11");
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals("Update App!", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }

    @Test
    public void cardsOpenTheirScreens() {
        assertOpens(MainActivity.class, click(R.id.cardSaver));
        assertOpens(Captionitem.class, click(R.id.cardCaption));
        assertOpens(DirectWhatsChatActivity.class, click(R.id.cardDirectChat));
        assertOpens(DirectWhatsCreateLinkActivity.class, click(R.id.cardCreateLink));
        assertOpens(ProfileWhatsActivity.class, click(R.id.cardProfile));
        assertOpens(InAppBillingActivity.class, click(R.id.cardAds));
        // The cleaner card only opens its screen once write storage access is granted.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertOpens(CleanerWhatsMain.class, click(R.id.cardCleaner));
    }

    @Test
    public void webCardRoutesByPatternAndPromptFlag() {
        SharedPreferences prefs = home.getSharedPreferences("MyPreferences", 0);
        // "IsSkip" is written to the "MyPreferences" file that the web card reads.
        prefs.edit().putBoolean("IsSkip", true).commit();
        assertOpens(WhatsAppWebView.class, click(R.id.cvWW));
        // The first web visit sets the prompt flag, so the next click shows WhatsLogoutPrompt
        // instead of the web view.
        assertTrue(new PromptPreferences(home).getPromptFlag());
        assertOpens(WhatsLogoutPrompt.class, click(R.id.cvWW));

        // With a pattern saved and IsPassword on, the web card asks for the pattern first, with
        // Type "Open".
        prefs.edit().putString("Pattern", "1235").putBoolean("IsPassword", true).commit();
        Intent lock = click(R.id.cvWW);
        assertOpens(WhatsPatternSetActivity.class, lock);
        assertEquals("Open", lock.getStringExtra("Type"));
    }

    @Test
    public void cleanerWithoutPermissionExplainsThenAsks() {
        // Without the permission a dialog explains it first; cancelling shows the
        // Permission_Denied toast.
        click(R.id.cardCleaner);
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.btn_dialog_cancel).performClick();
        assertEquals(home.getString(R.string.Permission_Denied), ShadowToast.getTextOfLatestToast());

        click(R.id.cardCleaner);
        // Confirming requests write storage access; a grant for request code 1 opens the cleaner
        // and a denial finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnok).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOpens(CleanerWhatsMain.class, shadowOf(home).getNextStartedActivity());
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuAndBack() {
        shadowOf(home).clickMenuItem(R.id.action_feedback);
        assertOpens(FeedbackActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(home).clickMenuItem(R.id.action_policy);
        assertOpens(PrivacyPolicyActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(home).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(home).clickMenuItem(R.id.action_share);
        // Share sends a chooser whose EXTRA_INTENT is a WhatsApp send with the store link for this
        // package.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + home.getPackageName()));

        // Back shows a dialog: txtRateNow opens InAppBillingActivity and txtNo finishes the
        // screen.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRateNow).performClick();
        assertOpens(InAppBillingActivity.class, shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick();
        assertTrue(home.isFinishing());
    }
}
