/*
 * Tests ImageViewerActivity paging over the shared AppConstants.IMAGE_LIST: saving the shown
 * image, a failed copy, sharing, set-as and reposting. setUp mounts external storage and writes
 * two status images whose content is their own name. It adds them to IMAGE_LIST and points the
 * saved path at a Saved folder that is not created here. open starts the viewer at a chosen page,
 * and later checks read the copied files, toasts, started intents and the visibility of the two
 * download rows.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.velrabex.statussaver.velrabex.directmessage.FileProviderRoots;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.HackyViewPager;
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {
    /**
     * Target folder for saved copies. setUp does not create it, so listFiles returns the one copy
     * only if saving created the folder.
     */
    private File saved;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File statuses = new File(root, "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        saved = new File(root, "Saved");
        FileUtils.setSavedPath(RuntimeEnvironment.getApplication(), saved.getPath());
        // As StatusImageFragment fills it before opening the viewer.
        AppConstants.IMAGE_LIST.clear();
        // Each file's bytes equal its name, so reading a copy back tells which source was saved.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(statuses, name);
            Files.write(file.toPath(), name.getBytes());
            MediaItem item = new MediaItem();
            item.setName(name);
            item.setPath(file.getPath());
            AppConstants.IMAGE_LIST.add(item);
        }
    }

    /**
     * The position extra picks the page the pager starts on.
     */
    private ImageViewerActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra(AppConstants.IMAGE_POSITION_KEY, position);
        return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
    }

    /**
     * Only the last path segment of the shared Uri is compared, so the file name matters and not
     * how the Uri's path is built.
     */
    private static String streamOf(Intent intent) {
        return ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    @Test
    public void savesTheShownStatusAndRemembersIt() throws Exception {
        // Page 1 is b.jpg, and the llDownload row offers saving before anything is saved.
        ImageViewerActivity activity = open(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDownload).getVisibility());

        activity.findViewById(R.id.btnDownload).performClick();

        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        // Copies are named wa_img_ followed by seventeen digits and the .jpg extension. The digits
        // are not checked further.
        assertTrue(files[0].getName().matches("wa_img_\\d{17}\\.jpg"));
        assertEquals("b.jpg", new String(Files.readAllBytes(files[0].toPath())));
        assertEquals("Image Download", ShadowToast.getTextOfLatestToast());
        // After a save, llDownload is hidden and llDownload1 shows the saved state.
        assertEquals(View.GONE, activity.findViewById(R.id.llDownload).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDownload1).getVisibility());

        // A new viewer on the same page starts in the saved state, so the save is remembered
        // beyond the first activity instance.
        assertEquals(View.VISIBLE, open(1).findViewById(R.id.llDownload1).getVisibility());
        // Paging back to the unsaved image offers saving again.
        HackyViewPager pager = activity.findViewById(R.id.pager);
        // Passing false skips the scroll animation, so the page change and its row update happen
        // before the assertion.
        pager.setCurrentItem(0, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDownload).getVisibility());
    }

    @Test
    public void failedCopyKeepsOfferingTheDownload() {
        ImageViewerActivity activity = open(1);
        // The status is gone by the time it is saved.
        new File(AppConstants.IMAGE_LIST.get(1).getPath()).delete();

        activity.findViewById(R.id.btnDownload).performClick();

        // After the failed copy, the offer to download stays and the saved row stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llDownload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llDownload1).getVisibility());
    }

    @Test
    public void sharesAndSetsAsThePageInView() {
        // The viewer opens on page 0 and is then paged to 1. Share and set-as must follow the page
        // in view, not the starting page.
        ImageViewerActivity activity = open(0);
        ((HackyViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);

        activity.findViewById(R.id.btnShare).performClick();
        // Share is wrapped in a chooser, and its EXTRA_INTENT is the ACTION_SEND intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("b.jpg", streamOf(share));

        activity.findViewById(R.id.btnprofile).performClick();
        // Set-as is started for a result, with ACTION_ATTACH_DATA and the image as the intent data
        // instead of a stream extra.
        Intent setAs = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("b.jpg", setAs.getData().getLastPathSegment());
    }

    @Test
    public void repostsToWhatsAppOnlyWhenInstalled() {
        ImageViewerActivity activity = open(0);
        activity.findViewById(R.id.btnWhatsApp).performClick();
        // With no package installed, reposting only shows a toast and starts nothing.
        assertEquals("Whatsapp app is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = "com.whatsapp";
        // Installs a minimal package record for com.whatsapp in the shadow package manager so the
        // second click finds it.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);

        activity.findViewById(R.id.btnWhatsApp).performClick();
        Intent repost = shadowOf(activity).getNextStartedActivity();
        // The repost intent targets that package directly and streams page 0's image, a.jpg.
        assertEquals("com.whatsapp", repost.getPackage());
        assertEquals("a.jpg", streamOf(repost));
    }
}
