/*
 * Shows a single-choice dialog for the size reminder's interval with the stored pick already
 * checked. A tap stores the new pick and passes it to the caller's listener. Each call to show
 * reads the stored value afresh.
 */
package com.velrabex.statussaver.velrabex.directmessage.helper.schedule;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;

/**
 * Picks how often the size reminder comes: 1 weekly, 2 monthly (list rows 0 and 1). The pick is
 * stored and handed to the listener.
 */
public class ScheduleDialog {
    public interface ScheduleListener {
        void onScheduleSelected(int interval);
    }

    private final Context context;
    private final ScheduleListener listener;

    public ScheduleDialog(Context context, ScheduleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        final PrefsHelper prefs = new PrefsHelper(context);
        new AlertDialog.Builder(context)
                .setTitle(R.string.cleaner_size_reminder)
                .setSingleChoiceItems(R.array.cleaner_intervals, prefs.getSelectedPosTotal() - 1, (dialog, which) -> {
                    // Rows are zero-based and intervals one-based, so row 1 (monthly) becomes 2.
                    int interval = which + 1;
                    // The pick is stored before the listener runs, so a listener that reads the
                    // prefs sees the new value.
                    prefs.setSelectedPosTotal(interval);
                    dialog.dismiss();
                    listener.onScheduleSelected(interval);
                })
                .show();
    }
}
