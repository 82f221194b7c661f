/*
 * Checks the status alarm receiver, which counts image and video files in the statuses folder and
 * posts a notification for each kind only when the count is above the one it stored last time.
 * Each broadcast is followed by a looper run so the receiver has finished before notifications are
 * read. The three rounds are new images, no change, and one new video.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Test
    public void notifiesOnlyWhenMoreStatusesThanStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The statuses folder is created on Robolectric's external storage; a.jpg and b.jpeg both
        // count as images.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        new File(statuses, "a.jpg").createNewFile();
        new File(statuses, "b.jpeg").createNewFile();

        // What the alarm set by SettingActivity sends.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Notifications use the tab index as their id: two new images post under IMAGE_TAB_INDEX
        // and none under VIDEO_TAB_INDEX.
        Notification image = shadowOf(manager).getNotification(AppConstants.IMAGE_TAB_INDEX);
        assertEquals("New Image Status are Available", shadowOf(image).getContentText().toString());
        assertNull(shadowOf(manager).getNotification(AppConstants.VIDEO_TAB_INDEX));

        // Clearing first means any notification seen next comes from the following broadcast.
        manager.cancelAll();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Same two images as stored, so nothing is posted.
        assertEquals(0, shadowOf(manager).size());

        new File(statuses, "c.mp4").createNewFile();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // One new .mp4 raises only the video count, so exactly one notification, under
        // VIDEO_TAB_INDEX.
        assertEquals(1, shadowOf(manager).size());
        Notification video = shadowOf(manager).getNotification(AppConstants.VIDEO_TAB_INDEX);
        assertEquals("New Video Status are Available", shadowOf(video).getContentText().toString());
    }
}
