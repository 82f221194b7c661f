/*
 * Checks the image preview and the confirm screen. A wallpaper is loaded through Picasso, shared
 * as a content URI, and deleted after confirmation, and the wallpaper list is refreshed to empty.
 * Confirming with a given file_type broadcasts that type locally.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.PicassoProvider;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePreviewTest extends CleanerTestBase {

    @Test
    public void showsSharesAndDeletesTheImage() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        File wallpaper = new File(FileUtils.wallpaperDir, "w.png");
        wallpaper.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(wallpaper)) {
            // Writes a real 20×20 PNG, so there is an image for Picasso to decode into the
            // preview.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The list is opened first so the test can watch it refresh after the preview deletes the
        // file.
        FileDisplaySingle list = start(FileDisplaySingle.class, new Intent().putExtra("name", "WallPaper"));
        settle(() -> list.adapter.getItemCount() == 1);

        ImagePreview preview = start(ImagePreview.class, new Intent().putExtra("fileuri", wallpaper.getPath()));
        ImageView image = preview.findViewById(R.id.image);
        // Picasso loads off the main thread, so this polls up to 100 times, sleeping 10 ms and
        // advancing the main looper 50 ms each round.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(image.getDrawable());

        preview.findViewById(R.id.share).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("image/*", send.getType());

        preview.findViewById(R.id.delete).performClick();
        Intent confirm = shadowOf(preview).getNextStartedActivity();
        ChatMessageDeleteActivity dialog = start(ChatMessageDeleteActivity.class, confirm);
        // A delete started from the preview shows the photo message, not the permanent-delete one.
        assertEquals(preview.getString(R.string.photo_delete_msg), ((TextView) dialog.findViewById(R.id.tv_chat_message_delete)).getText().toString());
        dialog.findViewById(R.id.chat_message_yes_delete).performClick();
        settle(() -> list.adapter.getItemCount() == 0);

        assertFalse(wallpaper.exists());
        // The preview closes itself after a confirmed delete and toasts image_delete.
        assertTrue(preview.isFinishing());
        assertEquals(preview.getString(R.string.image_delete), ShadowToast.getTextOfLatestToast());
        // the only wallpaper is gone: no tile is left under the empty text
        assertEquals(0, list.adapter.getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noCreation).getVisibility());
    }

    @Test
    public void confirmingAPermanentDeleteSendsItsEvent() {
        List<String> events = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("listenerEvent"));
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(receiver, new IntentFilter("custom-event-name"));
        // Each type gets its own confirm screen; confirming sends a "custom-event-name" broadcast
        // whose listenerEvent is that type, so the events arrive in the order the screens were
        // confirmed.
        for (String type : new String[]{"preview", "videoActivity"}) {
            start(ChatMessageDeleteActivity.class, new Intent().putExtra("file_type", type)).findViewById(R.id.chat_message_yes_delete).performClick();
        }
        // LocalBroadcastManager delivers through the main looper, so it is idled before the
        // receiver is removed.
        shadowOf(Looper.getMainLooper()).idle();
        broadcasts.unregisterReceiver(receiver);
        assertEquals(Arrays.asList("preview", "videoActivity"), events);
    }
}
