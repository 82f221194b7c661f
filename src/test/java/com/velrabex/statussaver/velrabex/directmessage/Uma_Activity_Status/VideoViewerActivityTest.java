/*
 * Tests VideoViewerActivity in its two modes. Opened from the Saved tab with a path and name, it
 * plays, shares and deletes the video. Opened with a position into AppConstants.STATUS_LIST, it
 * offers saving and keeps the saved state on reopening. setUp mounts storage, creates the Saved
 * and status folders, stores the Saved path and opens SaveItemDbHelper. It also clears
 * Robolectric's close-guard record, so openCursors counts only cursors the test's own steps left
 * open. A null status list must close the viewer with a toast.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import com.velrabex.statussaver.velrabex.directmessage.FileProviderRoots;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;
import com.velrabex.statussaver.velrabex.directmessage.models.SavedMediaItem;
import com.velrabex.statussaver.velrabex.directmessage.models.StatusItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoViewerActivityTest {
    /**
     * Saved copies land in saved; statuses holds the source clips.
     */
    private File saved, statuses;
    private SaveItemDbHelper database;

    @Before
    public void setUp() throws Exception {
        FileProviderRoots.forget();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        saved = new File(root, "Saved");
        saved.mkdirs();
        statuses = new File(root, "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        FileUtils.setSavedPath(RuntimeEnvironment.getApplication(), saved.getPath());
        database = new SaveItemDbHelper(RuntimeEnvironment.getApplication());
        // Starts the close-guard count from zero for this test.
        ShadowCloseGuard.reset();
    }

    /** Database cursors opened since the set-up and never closed. */
    private static long openCursors() {
        // String.valueOf turns a null message into the text null, so errors without a message are
        // skipped instead of throwing.
        return ShadowCloseGuard.getErrors().stream()
                .filter(e -> String.valueOf(e.getMessage()).contains("AbstractCursor")).count();
    }

    private VideoViewerActivity open(Intent intent) {
        // setClass targets the viewer while keeping the caller's extras, so each test only
        // describes how it opens the screen.
        return Robolectric.buildActivity(VideoViewerActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), VideoViewerActivity.class)).setup().get();
    }

    private static int visibility(VideoViewerActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void savedVideoPlaysSharesAndDeletes() throws Exception {
        // Two saved videos, so a delete can be seen to spare the other one. Only the second gets a
        // database record.
        File other = new File(saved, "wa_video_1.mp4");
        File video = new File(saved, "wa_video_2.mp4");
        AppConstants.SAVED_LIST.clear();
        for (File file : new File[]{other, video}) {
            Files.write(file.toPath(), file.getName().getBytes());
            SavedMediaItem item = new SavedMediaItem();
            item.setName(file.getName());
            item.setPath(file.getPath());
            item.setVideo(true);
            AppConstants.SAVED_LIST.add(item);
        }
        database.insertRecord("s.mp4", video.getName());
        // As the Saved tab opens a saved video.
        VideoViewerActivity activity = open(new Intent()
                .putExtra(AppConstants.VIDEO_PATH_KEY, video.getPath())
                .putExtra(AppConstants.VIDEO_NAME_KEY, video.getName())
                .putExtra(AppConstants.FROM_ALL_STATUS_KEY, true));

        ShadowVideoView player = shadowOf((VideoView) activity.findViewById(R.id.playVidioView));
        assertEquals(video.getPath(), player.getVideoPath());
        // The shadow reports the given path and the START state, so playback began when the screen
        // opened.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // For a saved video, the delete row shows and the download row stays hidden.
        assertEquals(View.VISIBLE, visibility(activity, R.id.lldelete));
        assertEquals(View.GONE, visibility(activity, R.id.llDownload));

        activity.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(video.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        activity.findViewById(R.id.btndelete).performClick();
        // Confirming removes the file and its record, leaves the other video and closes the
        // viewer.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConfirm).performClick();
        assertFalse(video.exists());
        assertTrue(other.exists());
        assertFalse(database.existsBySavedName(video.getName()));
        assertTrue(activity.isFinishing());
        // Zero means the database reads along this path closed their cursors.
        assertEquals(0, openCursors());
    }

    @Test
    public void statusVideoIsSavedWithItsExtensionOnce() throws Exception {
        // A .3gp source shows that the saved copy keeps the source's extension.
        File status = new File(statuses, "s.3gp");
        Files.write(status.toPath(), "clip".getBytes());
        AppConstants.STATUS_LIST.clear();
        StatusItem item = new StatusItem();
        item.setName(status.getName());
        item.setPath(status.getPath());
        AppConstants.STATUS_LIST.add(item);
        Intent intent = new Intent().putExtra(AppConstants.VIDEO_POSITION_KEY, 0)
                .putExtra(AppConstants.FROM_ALL_STATUS_KEY, false);

        VideoViewerActivity activity = open(intent);
        assertEquals(View.VISIBLE, visibility(activity, R.id.llDownload));
        activity.findViewById(R.id.btnWhatsApp).performClick();
        assertEquals("Whatsapp app is not installed", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btnDownload).performClick();
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        // The copy is named wa_video_ followed by seventeen digits and the source's .3gp
        // extension, with the original bytes.
        assertTrue(files[0].getName().matches("wa_video_\\d{17}\\.3gp"));
        assertEquals("clip", new String(Files.readAllBytes(files[0].toPath())));
        // The record is found by the status's own name, s.3gp, which is what a reopened viewer can
        // look up.
        assertTrue(database.existsByWaName("s.3gp"));
        assertEquals(View.VISIBLE, visibility(activity, R.id.llDownload1));

        // Reopening with the same intent starts in the saved state, so the same status cannot be
        // offered for saving twice.
        VideoViewerActivity again = open(intent);
        assertEquals(View.GONE, visibility(again, R.id.llDownload));
        assertEquals(View.VISIBLE, visibility(again, R.id.llDownload1));
        assertEquals(0, openCursors());
    }

    @Test
    public void noStatusListClosesTheViewer() {
        // STATUS_LIST is static and shared by other tests, so the finally block puts back an empty
        // list even if an assertion fails.
        AppConstants.STATUS_LIST = null;
        try {
            VideoViewerActivity activity = open(new Intent().putExtra(AppConstants.VIDEO_POSITION_KEY, 0));
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.strNoVideoAvailable), ShadowToast.getTextOfLatestToast());
        } finally {
            AppConstants.STATUS_LIST = new ArrayList<>();
        }
    }
}
