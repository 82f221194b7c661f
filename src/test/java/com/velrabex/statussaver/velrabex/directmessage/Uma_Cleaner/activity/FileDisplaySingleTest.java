/*
 * Exercises the single-list screen for the voice, profile photo, database and wallpaper
 * categories, which are chosen by the "name" extra. Tests check each category's title, what a tap
 * does, which menu items a selection shows, and deletion through the confirm screen, including
 * removal of a folder emptied by the delete.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import static com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.FileDisplayGridTest.item;
import static com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.FileDisplayGridTest.menuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class FileDisplaySingleTest extends CleanerTestBase {

    /**
     * Waits until the background scan has filled the list or shown the empty view.
     */
    private FileDisplaySingle open(String name) throws InterruptedException {
        FileDisplaySingle activity = start(FileDisplaySingle.class, new Intent().putExtra("name", name));
        settle(() -> activity.adapter.getItemCount() > 0 || activity.findViewById(R.id.noCreation).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void voiceNotesListSelectAndDelete() throws Exception {
        File older = make(FileUtils.voiceNotesDir + "/202301", "a.opus", 100);
        // The older note gets an early timestamp, so newest-first order places it at position 1.
        older.setLastModified(1_000_000L);
        File newer = make(FileUtils.voiceNotesDir + "/202302", "b.opus", 100);
        FileDisplaySingle activity = open("Voice");
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals("Voices", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_View);

        // Voice notes cannot be opened; a tap only shows a toast.
        item(list, 0).itemView.performClick();
        assertEquals("Can't open voice files, you can only delete!", ShadowToast.getTextOfLatestToast());

        // Back in selection mode only leaves it
        item(list, 0).itemView.performLongClick();
        // Voice notes, unlike databases, offer share once selected.
        assertNotNull(menuItem(activity, R.id.share));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(menuItem(activity, R.id.delete));
        assertEquals(0, activity.adapter.getSelectedCount());

        item(list, 1).itemView.performLongClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        // The confirm screen is told which screen asked, so the delete is routed back to this
        // list.
        assertEquals("clean_display_single", confirm.getStringExtra("file_type"));
        start(ChatMessageDeleteActivity.class, confirm).findViewById(R.id.chat_message_yes_delete).performClick();
        settle(() -> activity.adapter.getItemCount() == 1 && menuItem(activity, R.id.delete) == null);

        assertFalse(older.exists());
        // The emptied month folder is removed along with its only file.
        assertFalse(older.getParentFile().exists());
        assertTrue(newer.exists());
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void profilePhotoOpensPreview() throws Exception {
        File photo = make(FileUtils.profilePhotosDir, "p.jpg", 100);
        FileDisplaySingle profiles = open("ProfilePic");
        assertEquals("Profile Photos", profiles.getSupportActionBar().getTitle().toString());
        item(profiles.findViewById(R.id.recycler_View), 0).itemView.performClick();
        Intent preview = shadowOf(profiles).getNextStartedActivity();
        assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(photo.getPath(), preview.getStringExtra("fileuri"));
    }

    @Test
    public void databasesCanOnlyBeDeleted() throws Exception {
        make(FileUtils.databasesDir, "msgstore.db", 100);
        FileDisplaySingle databases = open("Database");
        RecyclerView list = databases.findViewById(R.id.recycler_View);
        item(list, 0).itemView.performClick();
        assertEquals("Can't open database files!", ShadowToast.getTextOfLatestToast());
        item(list, 0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Databases give delete but no share once selected.
        assertNotNull(menuItem(databases, R.id.delete));
        assertNull(menuItem(databases, R.id.share));

        // No wallpaper files exist, so this second screen shows its empty view.
        FileDisplaySingle wallpapers = open("WallPaper");
        assertEquals(View.VISIBLE, wallpapers.findViewById(R.id.noCreation).getVisibility());
    }
}
