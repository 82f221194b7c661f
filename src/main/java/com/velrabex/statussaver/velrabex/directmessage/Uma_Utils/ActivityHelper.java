package com.velrabex.statussaver.velrabex.directmessage.Uma_Utils;

import android.app.Activity;

/**
 * WhatsSettingActivity creates one of these with itself and keeps nothing of it; nothing in the
 * code tells what it did. This is the smallest class that lets that call stand: it only holds the
 * activity and does nothing else.
 */
public class ActivityHelper {

    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
