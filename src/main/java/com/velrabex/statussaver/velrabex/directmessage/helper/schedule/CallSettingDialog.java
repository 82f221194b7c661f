package com.velrabex.statussaver.velrabex.directmessage.helper.schedule;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;

/**
 * Picks how often the new-files reminder comes: 1 weekly, 2 monthly (list rows 0 and 1). The pick
 * is stored (NotificationHelper words its titles by it) and handed to the listener.
 */
public class CallSettingDialog {
    public interface CallSettingListener {
        void onCallSelected(int interval);
    }

    private final Context context;
    private final CallSettingListener listener;

    public CallSettingDialog(Context context, CallSettingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        final PrefsHelper prefs = new PrefsHelper(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.cleaner_count_reminder)
                .setSingleChoiceItems(R.array.cleaner_intervals, prefs.getSelectedPos() - 1, (dialog, which) -> {
                    int interval = which + 1;
                    prefs.setSelectedPos(interval);
                    dialog.dismiss();
                    listener.onCallSelected(interval);
                })
                .show();
    }
}
