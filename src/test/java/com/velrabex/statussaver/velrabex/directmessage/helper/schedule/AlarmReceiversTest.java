/*
 * Tests the two alarm receivers by calling onReceive directly and reading the notifications
 * posted. CallAlarmReceiver posts id 0 with the count of files new since its last run, and
 * NotiAlarmReceiver posts id 10 with the size added. Files are created with CleanerTestBase.make
 * in the FileUtils folders, and PrefsHelper switches the interval label and turns the size notice
 * off, so the order of steps matters.
 */
package com.velrabex.statussaver.velrabex.directmessage.helper.schedule;

import static com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.CleanerTestBase.make;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.CleanerTestBase;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class AlarmReceiversTest extends CleanerTestBase {

    /**
     * The title lives in the custom RemoteViews, so the content view is inflated against the
     * application context and its contentTitle text is read.
     */
    private static String title(Notification notification) {
        Context context = RuntimeEnvironment.getApplication();
        return ((TextView) notification.contentView.apply(context, null).findViewById(R.id.contentTitle)).getText().toString();
    }

    @Test
    public void remindersTellWhatWasAdded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Two 2048-byte files give "2 New Files" and 2 × 2048 = 4096 bytes, shown as 4 KB.
        make(FileUtils.imagesDir, "a.jpg", 2048);
        make(FileUtils.sentVideoDir, "b.mp4", 2048);

        new CallAlarmReceiver().onReceive(context, new Intent());
        new NotiAlarmReceiver().onReceive(context, new Intent());
        assertEquals("Today you received  2 New Files", title(notifications.getNotification(0)));
        // the size notice names its own interval (weekly at first), not the new-files one
        assertEquals("This Week  4 KB Added to WhatsApp", title(notifications.getNotification(10)));

        // nothing new: no reminder; one more file: only that one counts
        manager.cancelAll();
        new CallAlarmReceiver().onReceive(context, new Intent());
        assertNull(notifications.getNotification(0));
        make(FileUtils.documentsDir, "c.pdf", 1024);
        // Selected position 2 switches the interval label to "This Month", and only c.pdf is
        // counted because the two earlier files were already reported.
        new PrefsHelper(context).setSelectedPos(2);
        new CallAlarmReceiver().onReceive(context, new Intent());
        assertEquals("This Month you received  1 New Files", title(notifications.getNotification(0)));

        // switched off: no reminder
        new PrefsHelper(context).setNotifyEnabled(false);
        make(FileUtils.audioDir, "d.mp3", 4096);
        new NotiAlarmReceiver().onReceive(context, new Intent());
        assertNull(notifications.getNotification(10));
    }
}
