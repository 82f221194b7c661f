/*
 * Tests SaveImageViewerActivity over the Saved tab's list, where the viewer keeps only the images
 * and the pager index counts images only. setUp fills AppConstants.SAVED_LIST with a video
 * followed by two images and records both images in SaveItemDbHelper. It opens the viewer at image
 * index 1. The tests check which image is shown, shared and reposted. They also check that a
 * confirmed delete removes the file and its database record, and that deleting the last image
 * closes the viewer.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.velrabex.statussaver.velrabex.directmessage.FileProviderRoots;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;
import com.velrabex.statussaver.velrabex.directmessage.models.SavedMediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SaveImageViewerActivityTest {
    /**
     * The Saved folder under external storage, holding all three seeded files.
     */
    private File saved;
    /**
     * Built once in setUp, so every test starts on wa_img_2.jpg.
     */
    private SaveImageViewerActivity activity;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saved = new File(Environment.getExternalStorageDirectory(), "Saved");
        saved.mkdirs();
        // The Saved tab's list, a video before the two images, as SavedListFragment fills it.
        AppConstants.SAVED_LIST.clear();
        for (String name : new String[]{"wa_video_1.mp4", "wa_img_1.jpg", "wa_img_2.jpg"}) {
            File file = new File(saved, name);
            Files.write(file.toPath(), name.getBytes());
            SavedMediaItem item = new SavedMediaItem();
            item.setName(name);
            item.setPath(file.getPath());
            item.setVideo(name.endsWith(".mp4"));
            AppConstants.SAVED_LIST.add(item);
        }
        SaveItemDbHelper database = new SaveItemDbHelper(RuntimeEnvironment.getApplication());
        // The second argument is the saved file name. The tests later check it with
        // existsBySavedName.
        database.insertRecord("s1.jpg", "wa_img_1.jpg");
        database.insertRecord("s2.jpg", "wa_img_2.jpg");
        // The Saved tab passes the index among images: wa_img_2.jpg is image 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveImageViewerActivity.class)
                .putExtra(AppConstants.IMAGE_POSITION_KEY, 1);
        activity = Robolectric.buildActivity(SaveImageViewerActivity.class, intent).setup().get();
    }

    private String shown() {
        // Reads the activity's own items list at the pager's current page, so it names what the
        // user sees.
        return activity.items.get(activity.pager.getCurrentItem()).getName();
    }

    @Test
    public void sharesTheTappedImage() {
        // Two items, not three: the video is left out.
        assertEquals(2, activity.items.size());
        assertEquals("wa_img_2.jpg", shown());

        activity.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("wa_img_2.jpg", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Installs a minimal com.whatsapp package so the repost button starts an intent instead of
        // refusing.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        activity.findViewById(R.id.btnWhatsApp).performClick();
        Intent repost = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals("wa_img_2.jpg", ((Uri) repost.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void deleteRemovesFileAndRecordAfterConfirming() {
        SaveItemDbHelper database = new SaveItemDbHelper(activity);
        activity.findViewById(R.id.btnDelete).performClick();
        // Cancel must leave the file untouched.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCancel).performClick();
        assertTrue(new File(saved, "wa_img_2.jpg").exists());

        activity.findViewById(R.id.btnDelete).performClick();
        // Confirming deletes only the shown image and its record, and the other image and its
        // record remain.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();

        assertFalse(new File(saved, "wa_img_2.jpg").exists());
        assertTrue(new File(saved, "wa_img_1.jpg").exists());
        assertFalse(database.existsBySavedName("wa_img_2.jpg"));
        assertTrue(database.existsBySavedName("wa_img_1.jpg"));
        // The list shrinks to one, and the viewer stays open because an image is left.
        assertEquals(1, activity.items.size());
        assertFalse(activity.isFinishing());

        // The remaining image is now shown, so a second confirmed delete removes wa_img_1.jpg.
        // With nothing left, the viewer finishes.
        activity.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
        assertFalse(new File(saved, "wa_img_1.jpg").exists());
        assertTrue(activity.isFinishing());
    }
}
