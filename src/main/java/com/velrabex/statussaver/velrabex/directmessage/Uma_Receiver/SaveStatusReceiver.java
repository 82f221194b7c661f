/*
 * Copies new WhatsApp status files out of the external-storage status folder into the app's saved
 * files whenever a broadcast arrives. onReceive compares the folder listing with the list last
 * stored through PrefUtils and keeps the files whose names were not stored. For each it creates a
 * destination with FileUtils, copies the file, and records the source and destination names in
 * SaveItemDbHelper. It posts one notification per media kind if any copy of that kind succeeded.
 * Images run first, then videos, each with its own stored list.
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
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;
import com.velrabex.statussaver.velrabex.directmessage.models.CopyItem;
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;
import com.velrabex.statussaver.velrabex.directmessage.models.StatusItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SaveStatusReceiver extends BroadcastReceiver {

  /* Show Notification when Statuses are saved */
  private void showSavedNotification(Context context) {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The notification goes to the SAVE_ID_KEY channel, created on each post. An existing
      // channel only has its name and description refreshed.
      NotificationChannel notificationChannel = new NotificationChannel(AppConstants.SAVE_ID_KEY, AppConstants.SAVE_NAME_KEY,
          NotificationManager.IMPORTANCE_DEFAULT);
      notificationChannel.setDescription(AppConstants.CHANNEL_DESCRIPTION);
      manager.createNotificationChannel(notificationChannel);
    }
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppConstants.SAVE_ID_KEY);
    builder.setSmallIcon(R.drawable.ic_whatsapp);
    builder.setContentTitle("Statuses");
    builder.setContentText(AppConstants.STATUS_AUTO_SAVED_MSG);
    builder.setColor(SettingActivity.getPrimaryColor(context));
    builder.setAutoCancel(true);
    // The request code and the notification id are both SPAN_COUNT, so each saved notification
    // replaces the previous one rather than stacking.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, AppConstants.SPAN_COUNT,
        new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    manager.notify(AppConstants.SPAN_COUNT, builder.build());
  }

  /*Fetch Image Statuses from WhatsApp folder*/
  public static ArrayList<MediaItem> listImageStatuses(Context context) {
    ArrayList<MediaItem> statusImagesArray = new ArrayList<>();
    String path = String.valueOf(Environment.getExternalStorageDirectory());
    File dir = new File(path + "/WhatsApp/Media/.Statuses/");
    if (dir.isDirectory()) {
      File[] files = dir.listFiles();

      for (int i = 0; files != null && i < files.length; i++) {
        // A name is kept when it contains any of the three image extension constants anywhere in
        // it.
        if (files[i].getName().contains(AppConstants.EXT_JPG) || files[i].getName().contains(AppConstants.EXT_PNG) || files[i].getName()
            .contains(AppConstants.EXT_JPEG)) {
          MediaItem statusImage = new MediaItem();
          statusImage.setName(files[i].getName());
          statusImage.setPath(files[i].getPath());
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
    if (dir.isDirectory()) {
      File[] files = dir.listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
        // Only names containing one of the two video extension constants are kept. This is a
        // separate scan of the same folder.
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
   * Copying happens only when the folder count differs from the stored count, and only files
   * whose names are not stored are copied. Changes that keep the same count copy nothing.
   */
  @Override public void onReceive(Context context, Intent intent) {

    /*Get Previous saved image array*/
    ArrayList<MediaItem> savedImageList = PrefUtils.loadSavedImageStatuses(context);
    int savedImageListSize = savedImageList.size();

    /* Fetch Image Statuses from WhatsApp folder */
    ArrayList<MediaItem> newImageList = listImageStatuses(context);
    int newImageListSize = newImageList.size();

    /* Check image statuses saved or not */
    if (newImageListSize != savedImageListSize) {
      // The folder list is stored before any copying starts. A file whose copy throws is therefore
      // already counted as seen, and later runs skip it by name.
      PrefUtils.storeImageStatuses(context, newImageList);
      ArrayList<MediaItem> copyImageList = new ArrayList<>();
      // The copy list starts as the whole folder list, and each item whose name matches a stored
      // name is removed. Example: stored {a, b} and folder {a, b, c} leave {c}. Stored {a, b, c}
      // and folder {a, b} leave nothing, so a shrinking folder copies no files.
      copyImageList.addAll(newImageList);
      for (int i = 0; i < newImageList.size(); i++)
        for (int j = 0; j < savedImageList.size(); j++)
          if (newImageList.get(i).getName().equals(savedImageList.get(j).getName())) {
            // The copy list was filled from newImageList, so the item removed here is one that the
            // list holds.
            copyImageList.remove(newImageList.get(i));
          }
      List<CopyItem> copyItemList = new ArrayList<>();
      SaveItemDbHelper dbHelper = new SaveItemDbHelper(context);

      // All destination files are named first, then filled in a second pass. The index keeps
      // names made within the same millisecond apart.
      for (int i = 0; i < copyImageList.size(); i++) {
        CopyItem item = new CopyItem();
        item.setSource(new File(copyImageList.get(i).getPath()));
        // The suffix is the position in the copy list, not in the folder. A copy list {c, d} gets
        // destinations built from IMAGE_PREFIX + "_0" and IMAGE_PREFIX + "_1".
        item.setDestination(FileUtils.createImageFile(context, AppConstants.IMAGE_PREFIX + "_" + i));
        copyItemList.add(item);
      }

      boolean copied = false;
      for (int i = 0; i < copyItemList.size(); i++) {
        // Each file is copied inside its own try. An IOException skips only that file and its
        // database record, and the loop goes on with the rest.
        try {
          FileUtils.copyFile(context, copyItemList.get(i).getSource(), copyItemList.get(i).getDestination());
          // The record is written only after copyFile returns, and it pairs the source file name
          // with the destination file name.
          dbHelper.insertRecord(copyItemList.get(i).getSource().getName(), copyItemList.get(i).getDestination().getName());
          copied = true;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Posted only when at least one copy succeeded.
      if (copied) {
        showSavedNotification(context);
      }
    }

    /*Get Previous saved video array*/
    ArrayList<StatusItem> savedVideoList = PrefUtils.loadSavedVideoStatuses(context);
    int savedVideoListSize = savedVideoList.size();

    /* Fetch Video Statuses from WhatsApp folder */
    ArrayList<StatusItem> newVideoList = listVideoStatuses(context);
    int newVideoListSize = newVideoList.size();

    /* Check video statuses saved or not */
    if (newVideoListSize != savedVideoListSize) {
      // As with images, the new video list is stored before copying, and the same name filter
      // below picks what to copy.
      PrefUtils.storeVideoStatuses(context, newVideoList);
      ArrayList<StatusItem> copyVideoList = new ArrayList<>();
      copyVideoList.addAll(newVideoList);
      for (int i = 0; i < newVideoList.size(); i++)
        for (int j = 0; j < savedVideoList.size(); j++)
          if (newVideoList.get(i).getName().equals(savedVideoList.get(j).getName())) {
            copyVideoList.remove(newVideoList.get(i));
          }
      List<CopyItem> copyItemList = new ArrayList<>();
      SaveItemDbHelper dbHelper = new SaveItemDbHelper(context);

      // The index suffix works the same way as for images, counted over the copy list.
      for (int i = 0; i < copyVideoList.size(); i++) {
        CopyItem item = new CopyItem();
        item.setSource(new File(copyVideoList.get(i).getPath()));
        // Videos keep their own extension, as the other video savers do.
        item.setDestination(FileUtils.createMediaFile(context, AppConstants.VIDEO_PREFIX + "_" + i, FileUtils.getFileExtension(copyVideoList.get(i).getName())));
        copyItemList.add(item);
      }
      boolean copied = false;
      for (int i = 0; i < copyItemList.size(); i++) {
        try {
          FileUtils.copyFile(context, copyItemList.get(i).getSource(), copyItemList.get(i).getDestination());
          dbHelper.insertRecord(copyItemList.get(i).getSource().getName(), copyItemList.get(i).getDestination().getName());
          copied = true;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (copied) {
        // Images and videos each post here, but both use the same notification id, so the video
        // post replaces an image post from the same run.
        showSavedNotification(context);
      }
    }
  }
}
