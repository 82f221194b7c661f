/*
 * Each accessor fetches the default SharedPreferences afresh and writes with apply(), so writes
 * return at once and reach disk asynchronously. The four list pairs share getList and putList,
 * which convert with Gson against a TypeToken so the element type survives erasure. The plain
 * getters fall back to "", false, or true for the first-run flag.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;
import com.velrabex.statussaver.velrabex.directmessage.models.StatusItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Status saver settings ("saved_path", "gridColumn", "checked", "checked_autosave", first run)
 * and the status lists last seen, kept in the default preferences. The lists are stored as JSON:
 * one image and one video list for the new-status notifications (AlarmReceiver), and one of each
 * for the auto-save (SaveStatusReceiver), so that each receiver sees its own growth.
 */
public class PrefUtils {
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_IMAGE_STATUSES = "image_statuses";
    private static final String KEY_VIDEO_STATUSES = "video_statuses";
    private static final String KEY_AUTOSAVE_IMAGE_STATUSES = "autosave_image_statuses";
    private static final String KEY_AUTOSAVE_VIDEO_STATUSES = "autosave_video_statuses";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isFirstRun(Context context) {
        // Unset reads as true, so a fresh install counts as a first run until setFirstRun(context,
        // false) is called.
        return prefs(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        prefs(context).edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    /** Never null: an unset key gives "". */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // An unset key reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /* Lists compared by AlarmReceiver */
    public static ArrayList<MediaItem> getSavedImageStatuses(Context context) {
        // The anonymous TypeToken subclass keeps ArrayList<MediaItem> at runtime; with a raw
        // ArrayList type Gson would fill the list with maps instead of MediaItem objects.
        return getList(context, KEY_IMAGE_STATUSES, new TypeToken<ArrayList<MediaItem>>() {}.getType());
    }

    public static void saveImageStatuses(Context context, ArrayList<MediaItem> list) {
        putList(context, KEY_IMAGE_STATUSES, list);
    }

    public static ArrayList<StatusItem> getSavedVideoStatuses(Context context) {
        return getList(context, KEY_VIDEO_STATUSES, new TypeToken<ArrayList<StatusItem>>() {}.getType());
    }

    public static void saveVideoStatuses(Context context, ArrayList<StatusItem> list) {
        putList(context, KEY_VIDEO_STATUSES, list);
    }

    /* Lists compared by SaveStatusReceiver */
    public static ArrayList<MediaItem> loadSavedImageStatuses(Context context) {
        return getList(context, KEY_AUTOSAVE_IMAGE_STATUSES, new TypeToken<ArrayList<MediaItem>>() {}.getType());
    }

    public static void storeImageStatuses(Context context, ArrayList<MediaItem> list) {
        putList(context, KEY_AUTOSAVE_IMAGE_STATUSES, list);
    }

    public static ArrayList<StatusItem> loadSavedVideoStatuses(Context context) {
        return getList(context, KEY_AUTOSAVE_VIDEO_STATUSES, new TypeToken<ArrayList<StatusItem>>() {}.getType());
    }

    public static void storeVideoStatuses(Context context, ArrayList<StatusItem> list) {
        putList(context, KEY_AUTOSAVE_VIDEO_STATUSES, list);
    }

    private static <T> ArrayList<T> getList(Context context, String key, Type type) {
        // A null default tells an unset key apart from stored JSON, so a first read gives an empty
        // list without parsing anything.
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        ArrayList<T> list = new Gson().fromJson(json, type);
        // fromJson gives null for empty text or the text "null", hence the fallback, so callers
        // can always add to the result; malformed text throws from Gson and is not caught here.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Each call replaces the whole stored list; nothing is merged with the earlier value.
     */
    private static void putList(Context context, String key, ArrayList<?> list) {
        // toJson of a null list stores the text "null", which getList later turns back into an
        // empty list.
        prefs(context).edit().putString(key, new Gson().toJson(list)).apply();
    }
}
