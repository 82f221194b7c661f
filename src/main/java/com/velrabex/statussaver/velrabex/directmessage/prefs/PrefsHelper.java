/*
 * Typed getters and setters over the default shared preferences, each bound to one fixed key and
 * one default value. A single editor is created in the constructor and reused. Every setter puts
 * its one key and commits at once, so the value is persisted before the setter returns.
 */
package com.velrabex.statussaver.velrabex.directmessage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {
    private SharedPreferences.Editor editor;
    private Context context;
    private SharedPreferences prefs;

    public PrefsHelper(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both the reader and the reused editor come from the same default preferences file, so a
        // value set here is visible to any getter on that file.
        this.editor = prefs.edit();
    }

    public int getSelectedPos() {
        return prefs.getInt("_selected_pos", 0);
    }
    public int getSelectedPosTotal() {
        // Defaults to 1, while the other counters here default to 0.
        return prefs.getInt("_selected_pos_total", 1);
    }
    public String getFilterName() {
        // Both filter names read as "Weekly" until a setter stores another value.
        return prefs.getString("filtername_NOTI", "Weekly");
    }
    public String getFilterNameMb() {
        return prefs.getString("filtername_NOTI_mb", "Weekly");
    }
    public Boolean getNotifyEnabled() {
        // Notifications count as enabled until they are set otherwise.
        return prefs.getBoolean("get_noti", true);
    }
    public int getTotalCount() {
        return prefs.getInt("_total_count", 0);
    }
    public int getTotalCountSize() {
        return prefs.getInt("_total_count_size", 0);
    }
    public long getSizeCount() {
        return prefs.getLong("size_count", 0);
    }
    public int getTotalCountSizePrevious() {
        return prefs.getInt("_total_count_size_privious", 0);
    }
    public long getPrivCount() {
        return prefs.getLong("count_priv", 0);
    }


    public void setSelectedPos(int position) {
        this.editor.putInt("_selected_pos", position);
        // commit writes synchronously and returns a success flag, which every setter here ignores.
        this.editor.commit();
    }
    public void setSelectedPosTotal(int position) {
        this.editor.putInt("_selected_pos_total", position);
        this.editor.commit();
    }
    public void setFilterName(String filterName) {
        this.editor.putString("filtername_NOTI", filterName);
        this.editor.commit();
    }
    public void setFilterNameMb(String filterName) {
        this.editor.putString("filtername_NOTI_mb", filterName);
        this.editor.commit();
    }
    public void setNotifyEnabled(Boolean enabled) {
        this.editor.putBoolean("get_noti", enabled);
        this.editor.commit();
    }
    public void setTotalCount(int count) {
        this.editor.putInt("_total_count", count);
        this.editor.commit();
    }
    public void setTotalCountSize(int value) {
        this.editor.putInt("_total_count_size", value);
        this.editor.commit();
    }
    public void setSizeCount(long size) {
        // Stored with putLong, so the key must be read back with getLong as getSizeCount does;
        // reading it with getInt throws ClassCastException.
        this.editor.putLong("size_count", size);
        this.editor.commit();
    }
    public void setTotalCountSizePrevious(int value) {
        this.editor.putInt("_total_count_size_privious", value);
        this.editor.commit();
    }
    public void setPrivCount(long count) {
        this.editor.putLong("count_priv", count);
        this.editor.commit();
    }
}
