/*
 * Checks the WhatsApp status folder on external storage each time a broadcast arrives, and posts a
 * notification when it holds more image or more video statuses than the counts last stored through
 * PrefUtils. onReceive drives the flow. It reads the stored list, lists the folder with
 * listImageStatuses or listVideoStatuses, and compares the two sizes. It then calls the matching
 * show method before writing the new list back. Images and videos are handled one after the other,
 * each with its own stored list and its own notification call, so a change in one kind never
 * touches the other's stored state.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status.SettingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;
import com.velrabex.statussaver.velrabex.directmessage.models.StatusItem;

import java.io.File;
import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {

  /* Show Notification when Image Status are available */
  private void showImageNotification(Context context) {
    NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // From Android 8.0 a notification needs a channel. Creating a channel whose id already
      // exists only refreshes its name and description, so doing it on every post keeps the
      // settings the user chose.
      NotificationChannel notificationChannel = new NotificationChannel(AppConstants.DEFAULT_CHANNEL_ID, AppConstants.DEFAULT_LABEL, NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.setDescription(AppConstants.CHANNEL_DESCRIPTION);
      notificationManager.createNotificationChannel(notificationChannel);
    }
    NotificationCompat.Builder builder=new NotificationCompat.Builder(context,AppConstants.DEFAULT_CHANNEL_ID);
    builder.setSmallIcon(R.drawable.ic_whatsapp);
    builder.setContentTitle("Statuses");
    builder.setContentText("New Image Status are Available");
    builder.setColor(SettingActivity.getPrimaryColor(context));
    builder.setAutoCancel(true);
    // The request code and the notification id are both IMAGE_TAB_INDEX, so a repeat post replaces
    // the earlier image notification instead of adding another.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, AppConstants.IMAGE_TAB_INDEX,
        new Intent( context,MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    notificationManager.notify(AppConstants.IMAGE_TAB_INDEX,builder.build());
  }

  /* Show Notification when Video Status are available */
  private void showVideoNotification(Context context) {

    NotificationManager manager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Video posts use the CHANNEL_ID_KEY and CHANNEL_NAME_KEY constants, where image posts use
      // DEFAULT_CHANNEL_ID and DEFAULT_LABEL.
      NotificationChannel notificationChannel = new NotificationChannel(AppConstants.CHANNEL_ID_KEY, AppConstants.CHANNEL_NAME_KEY,
          NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.setDescription(AppConstants.CHANNEL_DESCRIPTION);
      manager.createNotificationChannel(notificationChannel);
    }
    NotificationCompat.Builder builder=new NotificationCompat.Builder(context,AppConstants.CHANNEL_ID_KEY);
    builder.setSmallIcon(R.drawable.ic_whatsapp);
    builder.setContentTitle("Statuses");
    builder.setContentText("New Video Status are Available");
    builder.setColor(SettingActivity.getPrimaryColor(context));
    builder.setAutoCancel(true);
    // The post is keyed on VIDEO_TAB_INDEX the same way the image post is keyed on
    // IMAGE_TAB_INDEX, so a repeat replaces the earlier video notification.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, AppConstants.VIDEO_TAB_INDEX,
        new Intent( context,MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    manager.notify(AppConstants.VIDEO_TAB_INDEX,builder.build());
  }

  /*Fetch Image Statuses from WhatsApp folder*/
  public static ArrayList<MediaItem> listImageStatuses(Context context) {
    ArrayList<MediaItem> statusImagesArray = new ArrayList<>();
    // Only the storage root plus this one fixed subfolder is scanned. Nothing below it or
    // elsewhere is searched.
    String path = String.valueOf(Environment.getExternalStorageDirectory());
    File dir = new File(path + "/WhatsApp/Media/.Statuses/");

    // A missing folder, or one that can't be listed (listFiles gives null), gives an empty list.
    if (dir.isDirectory()) {
      File[] files = dir.listFiles();

      for (int i = 0; files != null && i < files.length; i++) {
        // A name counts as an image when it contains any of the three extension constants
        // anywhere, not only at its end. Every other file is skipped.
        if (files[i].getName().contains(AppConstants.EXT_JPG) || files[i].getName().contains(AppConstants.EXT_PNG) || files[i].getName()
            .contains(AppConstants.EXT_JPEG)) {
          MediaItem statusImage = new MediaItem();
          statusImage.setName(files[i].getName());
          statusImage.setPath(files[i].getPath());
          // Every listed item starts out unselected.
          statusImage.setSelected(false);
          statusImagesArray.add(statusImage);
        }
      }
    }
    return statusImagesArray;
  }

  /*Fetch Video Statuses from WhatsApp folder*/
  public static ArrayList<StatusItem> listVideoStatuses(Context context) {
    ArrayList<StatusItem> statusVideosArray = new ArrayList<>();
    String path = String.valueOf(Environment.getExternalStorageDirectory());
    File dir = new File(path + "/WhatsApp/Media/.Statuses/");

    if (dir.isDirectory())
    {
      File[] files = dir.listFiles();

      for (int i = 0; files != null && i < files.length; i++) {
        // This scans the same folder again with the same substring test, but keeps only names
        // containing one of the two video extension constants.
        if (files[i].getName().contains(AppConstants.EXT_MP4) || files[i].getName().contains(AppConstants.EXT_3GP)) {
          StatusItem statusVideo = new StatusItem();
          statusVideo.setName(files[i].getName());
          statusVideo.setPath(files[i].getPath());
          statusVideosArray.add(statusVideo);
        }
      }
    }
    return statusVideosArray;
  }


  /**
   * Only counts are compared, so a folder whose files changed but whose count did not grow posts
   * nothing. The stored list is written whenever the count changes: with 5 stored and the folder
   * dropping to 3, the next notification comes when it reaches 4.
   */
  @Override public void onReceive(Context context, Intent intent) {

    /* Get Previous saved image array */
    int savedImageListSize = PrefUtils.getSavedImageStatuses(context).size();
    /*Fetch Image Statuses from WhatsApp folder*/
    ArrayList<MediaItem> newImageList = listImageStatuses(context);
    int newImageListSize = newImageList.size();

    /* Check image statuses saved or not */
    if (newImageListSize > savedImageListSize) {
      showImageNotification(context);
      // The notification is posted first, and then the new list is saved. Saving raises the stored
      // count, so the same folder state does not notify twice. Example: stored 2, folder 3 posts
      // and stores 3; on the next run 3 against 3 does nothing.
      PrefUtils.saveImageStatuses(context,newImageList);
    } else if (newImageListSize < savedImageListSize) {
      PrefUtils.saveImageStatuses(context,newImageList);
    }
    // The video list is read from its own stored list and goes through the same steps on its own.
    // A run that sees both more images and more videos posts two notifications.
    int savedVideoListSize = PrefUtils.getSavedVideoStatuses(context).size();
    ArrayList<StatusItem> newVideoList = listVideoStatuses(context);
    int newVideoListSize = newVideoList.size();
    if (newVideoListSize > savedVideoListSize) {
      showVideoNotification(context);
      PrefUtils.saveVideoStatuses(context,newVideoList);
    } else if (newVideoListSize < savedVideoListSize) {
      PrefUtils.saveVideoStatuses(context,newVideoList);
    }
  }
}
