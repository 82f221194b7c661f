/*
 * Instance wrapper over the default shared preferences for string values. getPref returns an empty
 * string for a missing key, and putPref writes asynchronously with apply.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {

    private SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPref(String key) {
        return prefs.getString(key, "");
    }

    public void putPref(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
