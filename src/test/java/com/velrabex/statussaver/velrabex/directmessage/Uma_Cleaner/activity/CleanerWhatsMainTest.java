/*
 * Drives the WhatsApp cleaner's main screen over files made in the emptied folders. It checks the
 * per-category counts and sizes the background scans report, the totals, and the formatting of
 * large sizes. It also checks that long-pressed tiles are deleted only after the confirm screen,
 * and which screen each tile opens.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;

import org.junit.Test;

import java.io.File;

public class CleanerWhatsMainTest extends CleanerTestBase {

    private static String text(CleanerWhatsMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts the screen and waits until the wallpaper and image progress bars are hidden, which
     * the tests take as the scans having reported.
     */
    private CleanerWhatsMain open() throws InterruptedException {
        CleanerWhatsMain activity = start(CleanerWhatsMain.class, new Intent());
        settle(() -> activity.findViewById(R.id.pbWallpaper).getVisibility() == View.GONE
                && activity.findViewById(R.id.pbImage).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void scanShowsCountsSizesAndTotal() throws Exception {
        // Worked numbers: images count both folders, 2048 + 3072 + 1024 = 6144 bytes, so 3 files
        // and 6 KB.
        make(FileUtils.imagesDir, "a.jpg", 2048);
        make(FileUtils.imagesDir, "b.jpg", 3072);
        make(FileUtils.sentImagesDir, "c.jpg", 1024);
        // The voice note sits in a subfolder, so the scan must descend into it to count 1 file.
        make(FileUtils.voiceNotesDir + "/202301", "v.opus", 2048);
        make(FileUtils.databasesDir, "msgstore.db", 4096);

        CleanerWhatsMain activity = open();

        assertEquals("3 files | 6 KB", text(activity, R.id.tv_ImageDetails));
        assertEquals("1 files | 2 KB", text(activity, R.id.tv_VoiceDetails));
        assertEquals("1 files | 4 KB", text(activity, R.id.tv_DataBaseDetails));
        assertEquals(activity.getString(R.string.no_file), text(activity, R.id.tv_VideoDetails));
        // Total is 5 files and 2048 + 3072 + 1024 + 2048 + 4096 = 12288 bytes, shown as the number
        // 12 with the unit " KB" in a separate view.
        assertEquals("Total files: 5", text(activity, R.id.totalFiles));
        assertEquals("12", text(activity, R.id.totalMB));
        assertEquals(" KB", text(activity, R.id.filetextMB));
        assertEquals(View.GONE, activity.findViewById(R.id.pbDocument).getVisibility());

        // a category reported in more batches shows the size of all of them
        for (int category : new int[]{4, 6, 8, 9, 8, 9}) {
            activity.onFilesCounted(category, 1, 1024);
        }
        assertEquals("2 files | 3 KB", text(activity, R.id.tv_VoiceDetails));
        assertEquals("2 files | 5 KB", text(activity, R.id.tv_DataBaseDetails));
        assertEquals("2 files | 2 KB", text(activity, R.id.tv_ProfileDetails));
        assertEquals("2 files | 2 KB", text(activity, R.id.tv_WallpaperDetails));
    }

    @Test
    public void largeSizesShowInMegabytes() {
        // Sizes divide by 1024 and truncate: 5,000,000 / 1024² ≈ 4.77 shows as 4 MB, and
        // 3,000,000,000 / 1024³ ≈ 2.79 shows as 2 GB.
        assertEquals("4 MB", FileUtils.formatSize(5_000_000L));
        assertEquals("2 GB", FileUtils.formatSize(3_000_000_000L));
    }

    @Test
    public void selectedCategoriesAreDeletedAfterConfirmation() throws Exception {
        File image = make(FileUtils.imagesDir, "a.jpg", 2048);
        File sent = make(FileUtils.sentImagesDir, "b.jpg", 2048);
        File video = make(FileUtils.videoDir, "v.mp4", 2048);
        File doc = make(FileUtils.documentsDir, "d.pdf", 2048);
        CleanerWhatsMain activity = open();

        // image and video stay selected; a second long press on the document tile must not
        // keep it selected after one tap
        activity.findViewById(R.id.rl_Image).performLongClick();
        activity.findViewById(R.id.rl_Video).performLongClick();
        activity.findViewById(R.id.rl_Document).performLongClick();
        activity.findViewById(R.id.rl_Document).performLongClick();
        activity.findViewById(R.id.rl_Document).performClick();
        // The delete bar appears as soon as any tile is selected.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteFolder).getVisibility());

        activity.findViewById(R.id.deleteFile).performClick();
        // Deleting goes through ChatMessageDeleteActivity rather than removing files at once.
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatMessageDeleteActivity.class.getName(), confirm.getComponent().getClassName());
        ChatMessageDeleteActivity dialog = start(ChatMessageDeleteActivity.class, confirm);
        assertEquals(activity.getString(R.string.permanently_delete), ((TextView) dialog.findViewById(R.id.tv_chat_message_delete)).getText().toString());
        dialog.findViewById(R.id.chat_message_yes_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The image tile read "2 files …" before the delete, so waiting until it changes waits for
        // the rescan.
        settle(() -> !text(activity, R.id.tv_ImageDetails).startsWith("2"));

        assertFalse(image.exists());
        assertFalse(sent.exists());
        assertFalse(video.exists());
        assertTrue(doc.exists());
        assertTrue(dialog.isFinishing());
        assertEquals(activity.getString(R.string.no_file), text(activity, R.id.tv_ImageDetails));
        assertEquals(activity.getString(R.string.no_file), text(activity, R.id.tv_VideoDetails));
        assertEquals("1 files | 2 KB", text(activity, R.id.tv_DocumentDetails));
        // Only the document is left, so the total shows one file.
        assertEquals(activity.getString(R.string.total_files_count) + "1", text(activity, R.id.totalFiles));
        // After the delete no tile stays selected, so the delete bar hides again.
        assertEquals(View.GONE, activity.findViewById(R.id.deleteFolder).getVisibility());
    }

    @Test
    public void tilesOpenTheirCategoryScreens() throws Exception {
        CleanerWhatsMain activity = open();
        // Media tiles such as GIF open the tabbed grid, while the profile tile opens the single
        // list; each passes its category in the "name" extra.
        activity.findViewById(R.id.rl_GIF).performClick();
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDisplayGrid.class.getName(), grid.getComponent().getClassName());
        assertEquals("Gif", grid.getStringExtra("name"));
        activity.findViewById(R.id.rl_Profile).performClick();
        Intent single = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileDisplaySingle.class.getName(), single.getComponent().getClassName());
        assertEquals("ProfilePic", single.getStringExtra("name"));
    }
}
