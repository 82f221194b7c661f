/*
 * Two Robolectric tests drive the video tab of MainActivity through real files on emulated
 * storage. The first checks that only video files are listed, newest first, and then follows one
 * list through opening the viewer, saving with the row button and with the selection menu,
 * sharing, and confirming a delete. It ends with two edge cases: a status deleted from disk and a
 * list cleared under a live selection. The second checks that statuses written while WhatsApp is
 * open appear after a return, including when a background scan is held back.
 */
package com.velrabex.statussaver.velrabex.directmessage.savedlist;

import static com.velrabex.statussaver.velrabex.directmessage.savedlist.StatusTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.VideoViewerActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatusVideoFragmentTest {

    @Test
    public void videosTabListsOpensSavesSharesAndDeletes() throws Exception {
        // Write permission is granted before the screen opens.
        reset(true);
        // The two-column setting gives 2 columns in portrait.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "gridColumn", "2 in portrait(4 in landscape)");
        // Times 1000, 2000 and 3000 fix the order; z.jpg is written to check that images are left
        // out of this tab.
        File x = file(statuses(false), "x.mp4", 1000);
        File y = file(statuses(false), "y.3gp", 2000);
        file(statuses(false), "z.jpg", 3000);
        MainActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the pager holds StatusVideoFragment.
        GridView grid = grid(activity, StatusVideoFragment.class, R.id.gvvideolist);
        StatusVideoFragment tab = tab(activity, StatusVideoFragment.class);

        // A count of 2 rather than 3 shows z.jpg is excluded.
        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getCount());
        // the picture fills its square tile
        View tile = grid.getAdapter().getView(0, null, grid);
        // The width is exact at 240 and the height is unspecified, so a measured height of 240
        // shows the picture takes its height from its width.
        tile.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(240, tile.findViewById(R.id.imgView).getMeasuredHeight());
        // y.3gp (time 2000) comes before x.mp4 (time 1000), so the list is newest first.
        assertEquals("y.3gp", AppConstants.STATUS_LIST.get(0).getName());

        // Position 1 is therefore x.mp4, and the viewer receives that position and a false
        // all-status flag.
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(AppConstants.VIDEO_POSITION_KEY, -1));
        assertFalse(viewer.getBooleanExtra(AppConstants.FROM_ALL_STATUS_KEY, true));

        File savedDir = new File(FileUtils.getSavedPath(activity));
        // Row 1 is x.mp4; saving copies it under a wa_video_<digits>.mp4 name and records its
        // WhatsApp name in the database.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.imgdownload).performClick();
        assertTrue(savedDir.list()[0].matches("wa_video_\\d+\\.mp4"));
        SaveItemDbHelper db = new SaveItemDbHelper(activity);
        assertTrue(db.existsByWaName("x.mp4"));

        // Checking an item opens the tab's action mode; the menu download runs in the background,
        // so the test waits for a second saved file, which keeps the .3gp extension.
        grid.setItemChecked(0, true);
        tab.actionMode.getMenu().performIdentifierAction(R.id.menu_download, 0);
        await(() -> savedDir.list().length == 2);
        assertTrue(Arrays.toString(savedDir.list()).contains(".3gp"));
        assertTrue(db.existsByWaName("y.3gp"));

        // Only one stream is shared, so the earlier selection was cleared after the download.
        grid.setItemChecked(1, true);
        tab.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The delete waits for the confirm button in the dialog; afterwards only x.mp4 is gone
        // from disk, from the list and from the database.
        grid.setItemChecked(1, true);
        tab.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
        await(() -> AppConstants.STATUS_LIST.size() == 1);
        assertFalse(x.exists());
        assertTrue(y.exists());
        assertFalse(db.existsByWaName("x.mp4"));

        // A status gone from the folder (expired) is not recorded as saved.
        db.deleteByWaName("y.3gp");
        y.delete();
        // Row 0 is still y.3gp in the adapter even though its file is gone; the tap must neither
        // record it nor hide the download button.
        View row = grid.getAdapter().getView(0, null, grid);
        row.findViewById(R.id.imgdownload).performClick();
        assertFalse(db.existsByWaName("y.3gp"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgdownload).getVisibility());

        // Sharing a selection the list no longer holds in full still ends.
        grid.setItemChecked(0, true);
        // The checked position no longer exists in the cleared list, and await passes only once
        // the action mode has ended and been set back to null.
        AppConstants.STATUS_LIST.clear();
        tab.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        await(() -> tab.actionMode == null);
    }

    @Test
    public void returningFromWhatsAppShowsNewStatusesAndAResumeKeepsTheGridWhole() throws Exception {
        reset(true);
        // WhatsApp is installed so that the empty view's button has an app to start.
        installWhatsApp();
        File a = file(statuses(false), "a.mp4", 1000);
        MainActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        GridView grid = grid(activity, StatusVideoFragment.class, R.id.gvvideolist);
        StatusVideoFragment tab = tab(activity, StatusVideoFragment.class);
        // Deleting the only status leaves the list empty.
        grid.setItemChecked(0, true);
        tab.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
        await(() -> AppConstants.STATUS_LIST.isEmpty());
        // No activity has been started so far, even after select all is pressed on an empty list.
        shadowOf(activity).clickMenuItem(R.id.menu_select_all);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Nothing listed: WhatsApp is opened from the empty view, two statuses come in.
        tab.getView().findViewById(R.id.whtsappbtn).performClick();
        // These files appear while the user is away, and the return reloads the list to two items.
        file(statuses(false), "b.mp4", 2000);
        file(statuses(false), "c.mp4", 3000);
        leaveAndReturn();
        await(() -> grid.getCount() == 2);

        // Two more come in while WhatsApp is open; the grown grid is laid out twice.
        tab.getView().findViewById(R.id.whtsappbtn).performClick();
        File d = file(statuses(false), "d.mp4", 4000);
        File e = file(statuses(false), "e.mp4", 5000);
        leaveAndReturn();
        layOut(grid);
        // Item 3 is the last of the four rows, and the grid is laid out both before and after it
        // is checked.
        grid.setItemChecked(3, true);
        layOut(grid);
        assertEquals(4, grid.getCount());
        tab.actionMode.finish();

        // Two expire before the next return: until the new scan reaches the grid, the last row it
        // shows still finds its status when its download button is tapped.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        d.delete();
        e.delete();
        leaveAndReturn();
        background.runAll();
        // runAll ran the scan on this thread, but what it posts to the main looper waits for idle;
        // row 3 is therefore built from the four-row adapter while only two files remain.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.imgdownload).performClick();
        idle();
        // After idle, the new scan has reached the grid.
        assertEquals(2, grid.getCount());
    }
}
