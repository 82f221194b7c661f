/*
 * Builds and posts two custom-layout notifications that open CleanerWhatsMain: one with a count of
 * new files, one with a total size in bytes. Each reads a stored period choice from PrefsHelper (0
 * today, 1 week, 2 month) to word its title. On Android O+ it registers the shared channel, whose
 * ID comes from a string resource. Each posts under a fixed ID (0 or 10), so a new post replaces
 * the earlier one of the same kind while both kinds can be shown together.
 */
package com.velrabex.statussaver.velrabex.directmessage.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.CleanerWhatsMain;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity.SettingNotiActivity;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;

public class NotificationHelper {

    /**
     * The channel name and description are what users see for this channel in system notification
     * settings.
     */
    private static String channelName = "WhatsAppStatus Downloader";
    private static String channelDescription = "WhatsAppStatus Downloader Notification";

    /**
     * Uses the same truncating unit choice and comma grouping as FileUtils.formatSize. For
     * example, 1,572,864 bytes becomes "1 MB" and 500 bytes becomes "0 KB".
     */
    private static String formatSize(long size) {
        String unit;

        if (size >= 1024)
            if ((size / 1024) < 1024) {
                size /= 1024;
                unit = "KB";
            } else {
                size /= 1024 * 1024;
                if (size >= 1024) {
                    size /= 1024;
                    unit = "GB";
                } else
                    unit = "MB";
            }
        else if ((size / 1024) < 1024) {
            size /= 1024;
            unit = "KB";
        } else {
            size /= 1024;
            if (size >= 1024) {
                size /= 1024;
                unit = "GB";
            } else
                unit = "MB";
        }

        StringBuilder sizeBuffer = new StringBuilder(Long.toString(size));

        int commaIndex = sizeBuffer.length() - 3;

        while (commaIndex > 0) {
            sizeBuffer.insert(commaIndex, ',');
            commaIndex -= 3;
        }

        return sizeBuffer.append(" ").append(unit).toString();
    }

    public static void showNewFilesNotification(Context context, int latestFiles) {
        PrefsHelper prefs = new PrefsHelper(context);
        Intent intent = new Intent(context, CleanerWhatsMain.class);

        Intent settingsIntent = new Intent(context, SettingNotiActivity.class);
        // The settings PendingIntent targets a different activity from the content intent, so
        // sharing request code 0 does not make the two collide.
        PendingIntent settingsPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        settingsIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // These extras tell the main screen it was opened from a notification and how many new
        // files were found. Here latestFiles is stored as an int.
        intent.putExtra("isNotification", true);
        intent.putExtra("latestFiles", latestFiles);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The other notification method also uses request code 0 for this same activity. Extras
        // are not part of PendingIntent matching, so FLAG_UPDATE_CURRENT makes the latest call's
        // extras the ones both notifications deliver.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.cleaner_notification_mb);


        notificationLayout.setOnClickPendingIntent(R.id.setting, settingsPendingIntent);
        // A stored value outside 0–2 sets no text, so the layout's default title stays.
        if (prefs.getSelectedPos() == 0) {
            notificationLayout.setTextViewText(R.id.contentTitle, "Today you received  " + latestFiles + " New Files");
        } else if (prefs.getSelectedPos() == 1) {
            notificationLayout.setTextViewText(R.id.contentTitle, "This Week you received  " + latestFiles + " New Files");
        } else if (prefs.getSelectedPos() == 2) {
            notificationLayout.setTextViewText(R.id.contentTitle, "This Month you received  " + latestFiles + " New Files");
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Creating a channel that already exists only updates its name and description, so
            // calling this on every post does no harm. The builder below must use this same
            // channel ID, or the post is dropped on O+.
            NotificationChannel channel = new NotificationChannel(context.getResources().getString(R.string.fcm_defaultSenderId), channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.fcm_defaultSenderId));

        builder.setAutoCancel(true);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setCustomContentView(notificationLayout);

        // The branch picks one of two small icons by API level: status_app_icon on Lollipop and
        // later, ic_whatswebapp before that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.ic_whatswebapp);
        }

        Notification notification = builder.build();
        // The tap action is set directly on the built Notification rather than through the
        // builder. Either way, tapping runs contentPendingIntent.
        notification.contentIntent = contentPendingIntent;

        // Fixed ID 0 means each new-file notification replaces the previous one.
        notificationManager.notify(0, notification);

    }

    /**
     * Same flow as showNewFilesNotification, but it shows a formatted byte size and reads a
     * separate stored period choice.
     */
    public static void showTotalSizeNotification(Context context, long size) {
        System.out.println("LocalHost 00003 ");
        PrefsHelper prefs = new PrefsHelper(context);
        Intent intent = new Intent(context, CleanerWhatsMain.class);

        Intent settingsIntent = new Intent(context, SettingNotiActivity.class);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        System.out.println("LocalHost 00004 ");
        intent.putExtra("isNotification", true);
        // Here latestFiles is stored as a long holding the byte size.
        intent.putExtra("latestFiles", size);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.cleaner_notification_total_size);

        notificationLayout.setOnClickPendingIntent(R.id.setting, settingsPendingIntent);

        if (prefs.getSelectedPosTotal() == 0) {
            notificationLayout.setTextViewText(R.id.contentTitle, "Today  " + formatSize(size) + " Added to WhatsApp");
        } else if (prefs.getSelectedPosTotal() == 1) {
            notificationLayout.setTextViewText(R.id.contentTitle, "This Week  " + formatSize(size) + " Added to WhatsApp");
        } else if (prefs.getSelectedPosTotal() == 2) {
            notificationLayout.setTextViewText(R.id.contentTitle, "This Month  " + formatSize(size) + " Added to WhatsApp");
        }


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(context.getResources().getString(R.string.fcm_defaultSenderId), channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.fcm_defaultSenderId));
        builder.setAutoCancel(true);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setCustomContentView(notificationLayout);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.status_app_icon);
        } else {
            builder.setSmallIcon(R.drawable.ic_whatswebapp);
        }

        Notification notification = builder.build();
        notification.contentIntent = contentPendingIntent;

        // ID 10 is separate from the new-files ID 0, so this notification does not replace that
        // one.
        notificationManager.notify(10, notification);
    }

}
