/*
 * Holds app-wide values in public static fields: UI labels, intent and bundle key strings, file
 * name prefixes and extensions, MIME types, tab indexes, and three lists shared across the
 * process. No field is final, so any class can reassign these values at runtime. FileUtils builds
 * save paths and file names from CAMERA_DIR, TIMESTAMP_PATTERN and EXT_JPG. AppShareUtils takes
 * its share type from IMAGE_MIME_TYPE.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;
import com.velrabex.statussaver.velrabex.directmessage.models.SavedMediaItem;
import com.velrabex.statussaver.velrabex.directmessage.models.StatusItem;

import java.util.ArrayList;

public class AppConstants {
    public static String SETTING_LABEL ="Setting";

    public static String APP_DESCRIPTION =
            "Download whatsapp status saver for android and save your friends " +
            "whatsapp status image or video without asking them! app is free! ";

    public static int VIDEO_TAB_INDEX = 2;
    public static String VIDEO_DOWNLOAD_TITLE = "Video Download";
    public static String VIDEO_PREFIX = "wa_video";
    public static String VIDEO_NAME_KEY ="videoname";
    public static String VIDEO_PATH_KEY ="videopath";
    public static String VIDEO_POSITION_KEY ="videoposition";

    public static String WHATSAPP_MISSING_MSG ="Whatsapp app is not installed";
    public static String WHATSAPP_PACKAGE ="com.whatsapp";
    public static String WHATSAPP_STATUS_KEY ="whatsappstatus";
    /**
     * FileUtils.initDefaultSavedPath appends this straight to the DCIM path, so both slashes are
     * needed to form a subdirectory.
     */
    public static String CAMERA_DIR ="/Camera/";
    /**
     * Formats to 17 digits, down to milliseconds, so two files made in the same millisecond with
     * the same prefix get the same name.
     */
    public static String TIMESTAMP_PATTERN ="yyyyMMddHHmmssSSS";
    /**
     * These are mutable ArrayLists shared by every screen and are not synchronized, so they should
     * be read and written on one thread.
     */
    public static ArrayList<MediaItem> IMAGE_LIST = new ArrayList<>();
    public static ArrayList<SavedMediaItem> SAVED_LIST = new ArrayList<>();
    public static ArrayList<StatusItem> STATUS_LIST = new ArrayList<>();
    public static String BASE_URL ="http://appserver.example/JSONAPI/Apps/";
    public static String APP_VERSION="1.0";
    /**
     * Ends in an id= query parameter, so an application id is appended to form a store address.
     */
    public static String PLAY_STORE_URL ="https://play.google.com/store/apps/details?id=";
    public static String SHARE_IMAGE_LABEL = "Share Image";
    public static int INTERSTITIAL_INTERVAL =9;
    public static int INTERSTITIAL_COUNTER=1;
    public static String SHARE_ON_LABEL = "Share On";
    public static String STATUS_AUTO_SAVED_MSG="Status Auto saved";
    public static String FROM_ALL_STATUS_KEY="FromAllStatus";
    public static int SPAN_COUNT =3;
    public static String BUSINESS_WHATSAPP_PACKAGE ="com.whatsapp.w4b";
    public static String BUSINESS_STATUS_KEY="businesswhatsappstatus";
    public static String CHANNEL_DESCRIPTION="YOUR_NOTIFICATION_CHANNEL_DISCRIPTION";
    public static String CHANNEL_ID_KEY="channelid";
    public static String CHANNEL_NAME_KEY="channelname";
    public static String DEFAULT_CHANNEL_ID="default_channel";
    public static String DEFAULT_LABEL="Default";
    /**
     * Wildcard MIME types; shareMultipleImages uses the image one as the intent type.
     */
    public static String IMAGE_MIME_TYPE="image/*";
    public static String VIDEO_MIME_TYPE="video/*";
    /**
     * These extensions include their dot. createImageFile appends EXT_JPG as is, but
     * createMediaFile inserts its own dot, so passing one of these there gives a double dot.
     */
    public static String EXT_3GP=".3gp";
    public static String EXT_MP4=".mp4";
    public static String IMAGE_DOWNLOAD_TITLE = "Image Download";
    public static String IMAGE_PREFIX="wa_img";
    public static String EXT_JPEG =".jpeg";
    public static String EXT_PNG=".png";
    public static String EXT_JPG=".jpg";
    public static String IMAGE_POSITION_KEY = "imgposition";
    public static int IMAGE_TAB_INDEX=1;
    public static String MAIN_CHANNEL_NAME_KEY="mainchannelname";
    public static String MAIN_CHANNEL_ID_KEY="mainid";
    public static int CURRENT_INDEX=0;
    public static String SAVE_ID_KEY="saveid";
    public static String SAVE_NAME_KEY="savename";
    public static String SELECTED_KEY="Selected";
}
