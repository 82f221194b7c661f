/*
 * Exercises the tabbed grid screen, whose pager holds a Sent tab at 0 and a Received tab at 1,
 * each backed by a scanned adapter. Tests select tiles by long press, share and delete the
 * selection through the toolbar menu and confirm screen, and open previews by tap. They check that
 * Back only clears a selection, even after the activity is recreated.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.adapter.FileGridAdapter;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.gallery.tabs.SentGalleryTabFragment;
import com.velrabex.statussaver.velrabex.directmessage.gallery.tabs.GalleryTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;

public class FileDisplayGridTest extends CleanerTestBase {

    private FileDisplayGrid open(String name) {
        return start(FileDisplayGrid.class, new Intent().putExtra("name", name));
    }

    /**
     * Idles the main looper first so pending menu updates apply; the result is null when the item
     * is not in the toolbar menu.
     */
    static MenuItem menuItem(BaseActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Measures and lays the list out at a fixed size so view holders are bound; without layout
     * findViewHolderForAdapterPosition finds none.
     */
    static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void imagesListSelectShareDeleteAndOpen() throws Exception {
        File sent = make(FileUtils.sentImagesDir, "s.jpg", 100);
        File older = make(FileUtils.imagesDir, "old.jpg", 100);
        // An early modification time puts this file after new.jpg: the list shows newest first, so
        // position 0 is new.jpg and position 1 is old.jpg.
        older.setLastModified(1_000_000L);
        File newer = make(FileUtils.imagesDir, "new.jpg", 100);
        FileDisplayGrid activity = open("Image");
        FileGridAdapter sentList = ((SentGalleryTabFragment) activity.pagerAdapter.getItem(0)).adapter;
        GalleryTabFragment received = (GalleryTabFragment) activity.pagerAdapter.getItem(1);
        // Sent has one image and Received two; the scans run in the background, so the test waits
        // for both counts.
        settle(() -> sentList.getItemCount() == 1 && received.adapter.getItemCount() == 2);
        assertEquals("Images", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Received", activity.pagerAdapter.getPageTitle(1));

        activity.viewPager.setCurrentItem(1);
        RecyclerView list = received.getView().findViewById(R.id.recycler_View);
        item(list, 0).itemView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(newer.getPath(), preview.getStringExtra("fileuri"));

        // Long-pressing position 1 selects old.jpg and puts the delete item into the menu.
        item(list, 1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menuItem(activity, R.id.delete));

        // Share wraps an ACTION_SEND_MULTIPLE intent in a chooser, with one content URI for the
        // one selected file.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, shared.size());
        assertEquals("content", shared.get(0).getScheme());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, confirm.getIntExtra("count", 0));
        start(ChatMessageDeleteActivity.class, confirm).findViewById(R.id.chat_message_yes_delete).performClick();
        // Waits for the rescan to drop old.jpg and for the selection to clear.
        settle(() -> received.adapter.getItemCount() == 1 && received.adapter.getSelectedCount() == 0);

        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertTrue(sent.exists());
        assertEquals(1, received.adapter.getItemCount());
        assertNull(menuItem(activity, R.id.delete));

        // the Sent tab's only image, deleted from its preview, leaves no tile
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity.viewPager.setCurrentItem(0);
        ImagePreview sentPreview = start(ImagePreview.class, new Intent().putExtra("fileuri", sent.getPath()));
        sentPreview.findViewById(R.id.delete).performClick();
        start(ChatMessageDeleteActivity.class, shadowOf(sentPreview).getNextStartedActivity()).findViewById(R.id.chat_message_yes_delete).performClick();
        // Deleting from the preview must also refresh the Sent tab's adapter, leaving it empty
        // with its empty view shown.
        settle(() -> sentList.getItemCount() == 0);
        assertFalse(sent.exists());
        assertEquals(0, sentList.getItemCount());
        assertEquals(View.VISIBLE, activity.pagerAdapter.getItem(0).getView().findViewById(R.id.noCreation).getVisibility());
    }

    @Test
    public void backInSelectionModeOnlyClearsIt() throws Exception {
        make(FileUtils.animatedGifsDir, "g.gif", 100);
        FileDisplayGrid activity = open("Gif");
        GalleryTabFragment received = (GalleryTabFragment) activity.pagerAdapter.getItem(1);
        settle(() -> received.adapter.getItemCount() == 1);
        assertEquals("GIFs", activity.getSupportActionBar().getTitle().toString());
        activity.viewPager.setCurrentItem(1);
        RecyclerView list = received.getView().findViewById(R.id.recycler_View);

        item(list, 0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a tile selected, Back clears the selection instead of finishing the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, received.adapter.getSelectedCount());

        // A GIF opens the video screen, which plays the GIF file's path.
        item(list, 0).itemView.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivityWhats.class.getName(), video.getComponent().getClassName());
        VideoActivityWhats player = start(VideoActivityWhats.class, video);
        assertEquals(new File(FileUtils.animatedGifsDir, "g.gif").getPath(), shadowOf(player.videoView).getVideoPath());
    }

    @Test
    public void afterARecreateBackClearsTheShownTabsSelection() throws Exception {
        make(FileUtils.animatedGifsDir, "g.gif", 100);
        open("Gif");
        // screens.get(0) is the controller made by open; recreate replaces the activity, so the
        // test reads the pager from the new one.
        FileDisplayGrid activity = (FileDisplayGrid) screens.get(0).recreate().get();
        activity.viewPager.setCurrentItem(1);
        // The restored tab has no view until its page is shown, so the test waits for it before
        // reading the adapter.
        settle(() -> activity.pagerAdapter.getItem(1).getView() != null);
        GalleryTabFragment received = (GalleryTabFragment) activity.pagerAdapter.getItem(1);
        settle(() -> received.adapter.getItemCount() == 1);

        item(received.getView().findViewById(R.id.recycler_View), 0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.adapter.getSelectedCount());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, received.adapter.getSelectedCount());
    }
}
