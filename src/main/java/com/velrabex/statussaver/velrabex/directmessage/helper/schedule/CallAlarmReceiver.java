package com.velrabex.statussaver.velrabex.directmessage.helper.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrabex.statussaver.velrabex.directmessage.cleaner.FileScanner;
import com.velrabex.statussaver.velrabex.directmessage.notifications.NotificationHelper;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;

/**
 * New-files reminder: while notifications are on, counts the WhatsApp media files, tells how many
 * came since the last reminder and stores the new count.
 */
public class CallAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsHelper prefs = new PrefsHelper(context);
        if (!prefs.getNotifyEnabled()) {
            return;
        }
        long count = 0;
        for (int type = 1; type <= 14; type++) {
            count += FileScanner.listFiles(type).size();
        }
        if (count > prefs.getPrivCount()) {
            NotificationHelper.showNewFilesNotification(context, (int) (count - prefs.getPrivCount()));
        }
        prefs.setPrivCount(count);
    }
}
