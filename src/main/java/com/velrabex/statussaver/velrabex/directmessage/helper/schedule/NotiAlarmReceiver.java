package com.velrabex.statussaver.velrabex.directmessage.helper.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velrabex.statussaver.velrabex.directmessage.cleaner.FileScanner;
import com.velrabex.statussaver.velrabex.directmessage.notifications.NotificationHelper;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;

/**
 * Size reminder: while notifications are on, adds up the WhatsApp media sizes, tells how much was
 * added since the last reminder and stores the new total.
 */
public class NotiAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsHelper prefs = new PrefsHelper(context);
        if (!prefs.getNotifyEnabled()) {
            return;
        }
        long size = 0;
        for (int type = 1; type <= 14; type++) {
            size += FileScanner.sizeOf(FileScanner.listFiles(type));
        }
        if (size > prefs.getSizeCount()) {
            NotificationHelper.showTotalSizeNotification(context, size - prefs.getSizeCount());
        }
        prefs.setSizeCount(size);
    }
}
