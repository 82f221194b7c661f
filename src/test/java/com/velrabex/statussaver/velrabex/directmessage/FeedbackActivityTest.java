/*
 * Robolectric tests of the feedback screen. The first covers the screenshot flow through the
 * storage permission request and the gallery picker, then checks the mail intent that is built.
 * The second checks that a blank message is refused, and the third checks the fallback to the
 * system chooser when Gmail is absent. Each test builds the screen through open and fills in and
 * submits the form through submit.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** The gallery: every image row holds the path of one file in its data column. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider. The caller must
         * ask for exactly one column, or addRow throws because the row length differs from the
         * column count.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The remaining operations store and count nothing; these tests depend only on query.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * setup runs create, start, resume and visible. The idle then runs work posted during startup
     * before the test clicks anything.
     */
    private FeedbackActivity open() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The text is set before the click, so the click handler sees it.
     */
    private void submit(FeedbackActivity activity, String message) {
        ((EditText) activity.findViewById(R.id.edtMessage)).setText(message);
        activity.findViewById(R.id.cardSubmit).performClick();
    }

    @Test
    public void messageAndScreenshotGoToGmailAfterPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty file in external storage. Its path is what the fake gallery returns for any
        // image row, and the mail is later expected to attach its file Uri.
        File shot = new File(Environment.getExternalStorageDirectory(), "shot.png");
        shot.getParentFile().mkdirs();
        new FileOutputStream(shot).close();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        GalleryProvider.path = shot.getPath();
        Robolectric.buildContentProvider(GalleryProvider.class).create("media");
        FeedbackActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        // Without the storage permission the screen asks for it and opens nothing else yet.
        activity.findViewById(R.id.cardImg2).performClick();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The permission is granted in the shadow app and the result callback is also called by
        // hand, so the screen both holds the permission and hears the result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertNull(shadow.getNextStartedActivity()); // no second viewer on top of the picker
        // Returns the picked content Uri as an OK result. The idle lets any handling the screen
        // posts finish.
        shadow.receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.rbSuggestion).performClick();
        // The leading and trailing spaces are expected to be trimmed away: the body must start
        // with "Saving fails".
        submit(activity, "  Saving fails  ");
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("com.google.android.gm", mail.getPackage());
        assertArrayEquals(new String[]{"support@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.app_name) + " (Issue)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is the trimmed message, three newlines, then a support info block. The version
        // line pins 2.5.2, so changing the app version requires changing this assertion as well.
        assertTrue(text, text.startsWith("Saving fails\n\n\n--Support info--\n"));
        assertTrue(text, text.contains("Phone Model : " + AppUtils.getPhoneModel() + "\nApp Version : 2.5.2\n"));
        ArrayList<Uri> stream = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly one attachment: the file Uri built from the path the gallery row gave, not the
        // content Uri that was picked.
        assertEquals(Collections.singletonList(Uri.fromFile(shot)), stream);
    }

    @Test
    public void blankMessageIsRefused() {
        FeedbackActivity activity = open();
        submit(activity, "   ");
        // Three spaces count as blank, and no mail intent is started.
        assertEquals("Please add message", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Implicit startActivity matching requires CATEGORY_DEFAULT, so it is added to the caller's
     * filter object in place before the activity is registered.
     */
    private void install(ComponentName component, IntentFilter filter) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addActivityIfNotPresent(component);
        shadowOf(pm).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void withoutGmailTheChooserOffersAnInstalledMailApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gmail is not installed; a mail app and the system chooser are.
        ComponentName mailApp = new ComponentName("com.android.email", "com.android.email.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        // The mail app matches only SEND_MULTIPLE with the type text/plain.
        filter.addDataType("text/plain");
        install(mailApp, filter);
        // Registered because, once checking is on, starting an intent that no installed activity
        // matches throws instead of being recorded.
        install(new ComponentName("android", "com.android.internal.app.ChooserActivity"), new IntentFilter(Intent.ACTION_CHOOSER));
        shadowOf(app).checkActivities(true);
        FeedbackActivity activity = open();

        submit(activity, "Nice app");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped mail intent is expected to name the installed mail app's package.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.email", target.getPackage());
    }
}
