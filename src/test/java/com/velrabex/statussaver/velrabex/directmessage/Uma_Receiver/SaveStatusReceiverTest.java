/*
 * Checks the auto save receiver, which copies new status files into the saved folder, records each
 * by its status name in SaveItemDbHelper and posts a notification. status writes each file with
 * its own name as content, and savedFiles maps content back to the saved name with its numbers
 * removed. Across runs, the test checks that nothing is copied twice and that only new files are
 * saved after older ones vanish.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SaveStatusReceiverTest {
    /**
     * Each test builds its own field values, so the paths follow this test's external storage.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Saved");

    /**
     * The content is the file's name, so a saved copy can be traced to the status it came from.
     */
    private void status(String name) throws Exception {
        statuses.mkdirs();
        Files.write(new File(statuses, name).toPath(), name.getBytes());
    }

    /** Saved file contents (the status each came from) by the saved name's form. */
    private Map<String, String> savedFiles() throws Exception {
        Map<String, String> files = new TreeMap<>();
        for (File file : saved.listFiles()) {
            // The pattern strips "_<digits>_<17 digits>" from the name; for example "wa_img_3_"
            // followed by 17 digits and ".jpg" becomes "wa_img.jpg".
            String kind = file.getName().replaceAll("_\\d+_\\d{17}", "");
            // Keyed by content (the source status name), so the map shows which saved form each
            // status took.
            files.put(new String(Files.readAllBytes(file.toPath())), kind);
        }
        return files;
    }

    private void alarm() {
        app.sendBroadcast(new Intent(app, SaveStatusReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newStatusesAreCopiedRecordedAndNotified() throws Exception {
        // Storage is reported mounted, and the saved folder is set before the receiver runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.setSavedPath(app, saved.getPath());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SaveItemDbHelper database = new SaveItemDbHelper(app);
        for (String name : new String[]{"a.jpg", "b.png", "c.jpg", "d.mp4", "e.3gp"}) {
            status(name);
        }

        alarm();
        Map<String, String> expected = new TreeMap<>();
        expected.put("a.jpg", "wa_img.jpg");
        // Images are saved with the wa_img prefix and a .jpg extension, even b.png; videos keep
        // their own extension as wa_video.mp4 or wa_video.3gp.
        expected.put("b.png", "wa_img.jpg");
        expected.put("c.jpg", "wa_img.jpg");
        expected.put("d.mp4", "wa_video.mp4");
        expected.put("e.3gp", "wa_video.3gp");
        assertEquals(expected, savedFiles());
        for (String name : expected.keySet()) {
            // Each status is recorded by its original name, which the receiver uses to skip what
            // it already saved.
            assertTrue(name, database.existsByWaName(name));
        }
        // The auto save notification is posted under the id AppConstants.SPAN_COUNT.
        assertEquals("Status Auto saved", shadowOf(shadowOf(manager).getNotification(AppConstants.SPAN_COUNT))
                .getContentText().toString());

        manager.cancelAll();
        alarm();
        // A second run with no new statuses copies nothing, so there are still 5 files and no
        // notification.
        assertEquals(5, saved.listFiles().length);
        assertEquals(0, shadowOf(manager).size());

        status("f.jpg");
        alarm();
        expected.put("f.jpg", "wa_img.jpg");
        assertEquals(expected, savedFiles());
        assertEquals(1, shadowOf(manager).size());

        // Older statuses expire, so the folder holds fewer images than stored; a new one is saved.
        manager.cancelAll();
        for (String name : new String[]{"a.jpg", "b.png", "c.jpg"}) {
            new File(statuses, name).delete();
        }
        // After three images are deleted, the run saves nothing and posts nothing.
        alarm();
        assertEquals(0, shadowOf(manager).size());
        status("g.jpg");
        // g.jpg is still saved even though the folder now has fewer images than were stored.
        alarm();
        expected.put("g.jpg", "wa_img.jpg");
        assertEquals(expected, savedFiles());
        assertEquals(1, shadowOf(manager).size());
    }
}
