/*
 * Tests the saved tab of MainActivity's view pager using the StatusTestSupport helpers. The first
 * test fills DCIM/Camera with files where only wa_-prefixed ones are listed. It checks order, item
 * clicks into the viewers, action-mode share and delete (including the saved-item database
 * record), and a share that still ends when the list is emptied underneath it. The second test
 * checks that files saved while a viewer is open appear after returning and after the screen is
 * recreated, and that a stale last row can be drawn while a paused background rescan is pending.
 */
package com.velrabex.statussaver.velrabex.directmessage.savedlist;

import static com.velrabex.statussaver.velrabex.directmessage.savedlist.StatusTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.SaveImageViewerActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.VideoViewerActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.HackyViewPager;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedListFragmentTest {

    @Test
    public void savedTabListsNewestFirstOpensViewersSharesAndDeletes() throws Exception {
        reset(true);
        // This column preference gives the 2 columns asserted below in the default portrait
        // configuration.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "gridColumn", "2 in portrait(4 in landscape)");
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File img1 = file(camera, "wa_img_1.jpg", 1000);
        file(camera, "wa_img_3.jpeg", 2000);
        File video = file(camera, "wa_video_2.mp4", 3000);
        // other.jpg lacks the wa_ prefix and s.mp4 is in the status folder, so the saved list
        // holds three files.
        file(camera, "other.jpg", 4000);
        file(statuses(false), "s.mp4", 5000);
        MainActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The Videos tab is loaded first so the test can show that loading the saved tab leaves
        // STATUS_LIST untouched.
        pager.setCurrentItem(1);
        grid(activity, StatusVideoFragment.class, R.id.gvvideolist);
        pager.setCurrentItem(2);
        GridView grid = grid(activity, SavedListFragment.class, R.id.gvsavedlist);
        SavedListFragment tab = tab(activity, SavedListFragment.class);

        // The Saved tab keeps its own list; the Videos tab's list is untouched.
        assertEquals(3, grid.getCount());
        assertEquals(2, grid.getNumColumns());
        assertEquals("wa_video_2.mp4", AppConstants.SAVED_LIST.get(0).getName());
        assertEquals("wa_img_1.jpg", AppConstants.SAVED_LIST.get(2).getName());
        assertEquals("s.mp4", AppConstants.STATUS_LIST.get(0).getName());

        // Position 0 is the video; the viewer gets its path and FROM_ALL_STATUS_KEY true.
        grid.performItemClick(null, 0, 0);
        Intent videoIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewerActivity.class.getName(), videoIntent.getComponent().getClassName());
        assertEquals(video.getPath(), videoIntent.getStringExtra(AppConstants.VIDEO_PATH_KEY));
        assertTrue(videoIntent.getBooleanExtra(AppConstants.FROM_ALL_STATUS_KEY, false));

        // The image viewer pages over the saved images only (wa_img_3 then wa_img_1), so it has
        // two pages and the clicked wa_img_1 sits at index 1.
        grid.performItemClick(null, 2, 2);
        Intent imageIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveImageViewerActivity.class.getName(), imageIntent.getComponent().getClassName());
        SaveImageViewerActivity viewer = Robolectric.buildActivity(SaveImageViewerActivity.class, imageIntent).setup().get();
        HackyViewPager viewerPager = viewer.findViewById(R.id.pager);
        assertEquals(1, viewerPager.getCurrentItem());
        assertEquals(2, viewerPager.getAdapter().getCount());

        // Checking an item opens the tab's action mode; share runs off the main thread, so await
        // polls until an intent is queued.
        grid.setItemChecked(0, true);
        tab.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(activity).getNextStartedActivity().getAction());

        // A record linking a status name to wa_img_1.jpg lets the test see that delete also
        // removes the database entry.
        SaveItemDbHelper db = new SaveItemDbHelper(activity);
        db.insertRecord("st.jpg", "wa_img_1.jpg");
        // Position 2 is wa_img_1.jpg; the confirm dialog's button starts the deletion, and await
        // waits for the list to shrink to two.
        grid.setItemChecked(2, true);
        tab.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
        await(() -> AppConstants.SAVED_LIST.size() == 2);
        assertFalse(img1.exists());
        assertFalse(db.existsBySavedName("wa_img_1.jpg"));
        assertTrue(video.exists());

        // Sharing a selection the list no longer holds in full still ends.
        grid.setItemChecked(1, true);
        // Clearing SAVED_LIST while position 1 is checked leaves the share pointing at an index
        // the list no longer has; the only requirement is that the action mode ends.
        AppConstants.SAVED_LIST.clear();
        tab.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        await(() -> tab.actionMode == null);
    }

    @Test
    public void filesSavedWhileTheViewerIsOpenAreLaidOutAndARebuiltScreenLoadsThem() throws Exception {
        reset(true);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        file(camera, "wa_img_1.jpg", 1000);
        file(camera, "wa_img_2.jpg", 2000);
        MainActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        GridView grid = grid(activity, SavedListFragment.class, R.id.gvsavedlist);

        // Two more are saved while the viewer is open; the grown grid is laid out twice.
        grid.performItemClick(null, 0, 0);
        file(camera, "wa_img_3.jpg", 3000);
        file(camera, "wa_img_4.jpg", 4000);
        leaveAndReturn();
        // Position 3 only exists in the grown list, so the grid is laid out before and after
        // checking it.
        layOut(grid);
        grid.setItemChecked(3, true);
        layOut(grid);
        assertEquals(4, grid.getCount());
        // Ends the selection before the next click.
        tab(activity, SavedListFragment.class).actionMode.finish();

        // The screen is rebuilt (a night-mode change) while the viewer is open.
        grid.performItemClick(null, 0, 0);
        screen.recreate();
        idle();
        // The old activity and grid belong to the destroyed screen, so both are looked up again on
        // the rebuilt one.
        MainActivity rebuilt = screen.get();
        ((ViewPager) rebuilt.findViewById(R.id.viewpager)).setCurrentItem(2);
        grid = grid(rebuilt, SavedListFragment.class, R.id.gvsavedlist);
        assertEquals(4, grid.getCount());

        // Two are deleted elsewhere before the next return: until the new scan reaches the grid,
        // its last row can still be drawn.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        new File(camera, "wa_img_3.jpg").delete();
        new File(camera, "wa_img_4.jpg").delete();
        leaveAndReturn();
        background.runAll();
        // After the scan has run but before idle delivers its result, the grid can still ask for
        // position 3; this call must not fail, and after idling the count is 2.
        grid.getAdapter().getView(3, null, grid);
        idle();
        assertEquals(2, grid.getCount());
    }
}
