/*
 * Checks the notification settings screen against the preferences it writes and the repeating
 * alarms it schedules. The choose helper drives each setting row through its list dialog, and
 * target reads which receiver an alarm will fire, so the test can match each interval to its
 * receiver.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.helper.schedule.CallAlarmReceiver;
import com.velrabex.statussaver.velrabex.directmessage.helper.schedule.NotiAlarmReceiver;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class SettingNotiActivityTest extends CleanerTestBase {

    /**
     * Clicks a settings row, runs the main looper so its dialog is shown, then clicks list item
     * choice (passed as both position and id) and runs the looper again so the selection handler
     * saves and schedules before the caller asserts.
     */
    private static void choose(SettingNotiActivity activity, int row, int choice) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, choice, choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the receiver class an alarm will fire from the intent saved in its pending intent,
     * because the alarm list carries no other way to tell the two alarms apart.
     */
    private static String target(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void switchAndIntervalsSetTheReminders() {
        SettingNotiActivity activity = start(SettingNotiActivity.class, new Intent());
        PrefsHelper prefs = new PrefsHelper(activity);
        SwitchCompat toggle = activity.findViewById(R.id.toggleButton);
        // The switch starts on, so one click turns it off and the prefs must report notifications
        // disabled.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(prefs.getNotifyEnabled());

        // the rows are Weekly and Monthly only
        choose(activity, R.id.total_count_setting, 1);
        // The latest dialog is still the one just used for the total count row, so its list size
        // proves only two options were offered.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        choose(activity, R.id.daily_noti_click, 0);

        assertEquals("Monthly", ((TextView) activity.findViewById(R.id.txt_file_size)).getText().toString());
        assertEquals("Monthly", prefs.getFilterNameMb());
        assertEquals("Weekly", prefs.getFilterName());
        // Stored positions are one more than the list index picked: daily choice 0 (Weekly) is
        // stored as 1, total choice 1 (Monthly) is stored as 2.
        assertEquals(1, prefs.getSelectedPos());
        assertEquals(2, prefs.getSelectedPosTotal());
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Each row schedules its own alarm, so exactly two are expected, one per receiver.
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            if (target(alarm).equals(NotiAlarmReceiver.class.getName())) {
                // The Monthly choice on the total row drives NotiAlarmReceiver every 30 days, and
                // the Weekly choice on the daily row drives CallAlarmReceiver every 7 days.
                assertEquals(AlarmManager.INTERVAL_DAY * 30, alarm.interval);
            } else {
                assertEquals(CallAlarmReceiver.class.getName(), target(alarm));
                assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
            }
        }
    }
}
