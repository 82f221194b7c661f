/*
 * Tests the images tab of the status list. setUp creates three images and one video in the status
 * folder, sets 2 columns, opens MainActivity and takes the images grid; the list order asserted is
 * b.jpeg, c.png, a.jpg. The tests cover the viewer launch, downloading a row into the saved path
 * with a record in SaveItemDbHelper, an expired status, statuses arriving while WhatsApp is open,
 * select-all on an empty list, and action-mode download, share and delete.
 */
package com.velrabex.statussaver.velrabex.directmessage.savedlist;

import static com.velrabex.statussaver.velrabex.directmessage.savedlist.StatusTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.ImageViewerActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StatusImageFragmentTest {
    private MainActivity activity;
    private GridView grid;
    /**
     * Sizes 1000, 3000 and 2000 bytes; the grid shows b, c, a in that order.
     */
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        reset(true);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "gridColumn", "2 in portrait(4 in landscape)");
        a = file(statuses(false), "a.jpg", 1000);
        b = file(statuses(false), "b.jpeg", 3000);
        c = file(statuses(false), "c.png", 2000);
        file(statuses(false), "d.mp4", 4000);
        activity = open();
        grid = grid(activity, StatusImageFragment.class, R.id.gvimagelist);
    }

    /**
     * File.list returns null when the folder does not exist yet, so an empty array keeps the
     * length checks valid before anything is saved.
     */
    private String[] savedFiles() {
        String[] names = new File(FileUtils.getSavedPath(activity)).list();
        return names == null ? new String[0] : names;
    }

    private void action(int id) {
        // Runs a menu item on the tab's action mode, then idles so the posted handling runs.
        tab(activity, StatusImageFragment.class).actionMode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void listsImagesNewestFirstOpensViewerAndSavesOneRow() throws Exception {
        assertEquals(3, grid.getCount());
        assertEquals(2, grid.getNumColumns());
        assertEquals("b.jpeg", AppConstants.IMAGE_LIST.get(0).getName());
        // the picture fills its square tile
        View tile = grid.getAdapter().getView(0, null, grid);
        // Width is fixed at 240 and height left open, so a measured image height of 240 shows the
        // tile is square.
        tile.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(240, tile.findViewById(R.id.imgView).getMeasuredHeight());
        assertEquals("a.jpg", AppConstants.IMAGE_LIST.get(2).getName());

        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(AppConstants.IMAGE_POSITION_KEY, -1));

        // Row 1 is c.png; its download button saves one wa_img_ file and records the status name.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgdownload).performClick();
        String[] saved = savedFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].startsWith("wa_img_"));
        assertTrue(new SaveItemDbHelper(activity).existsByWaName("c.png"));

        // A status gone from the folder (expired) is not recorded as saved.
        a.delete();
        // Row 2 still shows a.jpg although the file is gone; downloading it records nothing and
        // the button stays visible.
        View row = grid.getAdapter().getView(2, null, grid);
        row.findViewById(R.id.imgdownload).performClick();
        assertFalse(new SaveItemDbHelper(activity).existsByWaName("a.jpg"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgdownload).getVisibility());
    }

    @Test
    public void statusesThatComeInWhileWhatsAppIsOpenAreLaidOutAndSelectAllOnNoneStays() throws Exception {
        // WhatsApp must be resolvable for the button to start it.
        installWhatsApp();
        // Two more come in while WhatsApp is open; the grown grid is laid out twice.
        tab(activity, StatusImageFragment.class).getView().findViewById(R.id.whtsappbtn).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        File d = file(statuses(false), "d.jpg", 4000);
        File e = file(statuses(false), "e.jpg", 5000);
        leaveAndReturn();
        layOut(grid);
        // Position 4 exists only in the grown list of five images.
        grid.setItemChecked(4, true);
        layOut(grid);
        assertEquals(5, grid.getCount());
        // Leaving with the selection open and coming back ends it.
        leaveAndReturn();
        await(() -> tab(activity, StatusImageFragment.class).actionMode == null);
        layOut(grid);

        // All gone: select all does nothing.
        for (File f : new File[]{a, b, c, d, e}) {
            f.delete();
        }
        leaveAndReturn();
        await(() -> AppConstants.IMAGE_LIST.isEmpty());
        // Select all on an empty list changes nothing and starts nothing.
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One comes in while WhatsApp is open from the empty view.
        tab(activity, StatusImageFragment.class).getView().findViewById(R.id.whtsappbtn).performClick();
        file(statuses(false), "f.jpg", 6000);
        leaveAndReturn();
        await(() -> grid.getCount() == 1);
    }

    @Test
    public void selectedImagesDownloadShareAndDelete() throws Exception {
        // Position 0 is b.jpeg; the download runs off the main thread, so await waits for the
        // saved file.
        grid.setItemChecked(0, true);
        action(R.id.menu_download);
        await(() -> savedFiles().length == 1);
        assertTrue(new SaveItemDbHelper(activity).existsByWaName("b.jpeg"));

        // Position 2 is a.jpg; sharing it sends ACTION_SEND_MULTIPLE with a single stream.
        grid.setItemChecked(2, true);
        action(R.id.menu_share);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Deleting a.jpg after confirmation leaves two images and keeps b and c on disk.
        grid.setItemChecked(2, true);
        action(R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
        await(() -> AppConstants.IMAGE_LIST.size() == 2);
        assertFalse(a.exists());
        assertTrue(b.exists() && c.exists());
    }
}
