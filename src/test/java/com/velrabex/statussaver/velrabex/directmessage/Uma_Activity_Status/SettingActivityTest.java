/*
 * Tests SettingActivity's options. The night-mode box restarts the screen. The grid-column dialog
 * saves and shows the chosen label. The notification and auto-save boxes arm and cancel repeating
 * alarms, and the save-folder chooser stores the picked path. Choices are read back through
 * PrefUtils, FileUtils, the application's night-mode flag and the shadow AlarmManager and
 * NotificationManager. Reopening the screen shows that the boxes reflect what was stored.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.UmaApplication;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Receiver.AlarmReceiver;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Receiver.SaveStatusReceiver;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Builds a new SettingActivity through its full setup, so each call reads whatever settings
     * are stored at that moment.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The receivers the repeating alarms will wake. */
    private static List<String> alarms(Context context) {
        // One class name per scheduled alarm, taken from the component of the intent saved in its
        // PendingIntent. Two alarms for the same receiver would appear twice.
        List<String> receivers = new ArrayList<>();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return receivers;
    }

    @Test
    public void nightModeIsStoredAndTheScreenRestarts() {
        SettingActivity activity = open();
        // no ad arrives: the options keep the screen
        assertTrue(((View) activity.findViewById(R.id.chknightmode).getParent().getParent()).getHeight() > 0);
        // One click stores night mode on the application, finishes the screen and starts
        // SettingActivity again.
        activity.findViewById(R.id.chknightmode).performClick();

        assertTrue(UmaApplication.getInstance().isNightMode());
        assertTrue(activity.isFinishing());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridColumnsDialogShowsAndStoresTheChoice() {
        // The stored label is matched against the dialog's options: the 4-column text must check
        // rbt4.
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "gridColumn", "4 in portrait(6 in landscape)");
        SettingActivity activity = open();
        assertEquals("4 in portrait(6 in landscape)", text(activity, R.id.txtSecondThumbnail));

        activity.findViewById(R.id.llthumbnail).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.rbt4)).isChecked());
        // Picking rbt3 at once stores its label, updates the summary text and dismisses the
        // dialog, with no OK button.
        dialog.findViewById(R.id.rbt3).performClick();

        assertEquals("3 in portrait(5 in landscape)", PrefUtils.getString(activity, "gridColumn"));
        assertEquals("3 in portrait(5 in landscape)", text(activity, R.id.txtSecondThumbnail));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notificationAndAutoSaveBoxesArmTheirAlarms() {
        SettingActivity activity = open();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The first click arms exactly one alarm, for AlarmReceiver, stores checked as true and
        // posts one notification.
        activity.findViewById(R.id.llchkbox).performClick();
        assertEquals(Arrays.asList(AlarmReceiver.class.getName()), alarms(activity));
        assertTrue(PrefUtils.getBoolean(activity, "checked"));
        assertEquals(1, shadowOf(notifications).size());

        // Auto-save adds a second alarm next to the first instead of replacing it.
        activity.findViewById(R.id.chkautosave).performClick();
        assertEquals(2, alarms(activity).size());
        assertTrue(PrefUtils.getBoolean(activity, "checked_autosave"));

        // Unticking notifications cancels only the AlarmReceiver alarm, so the SaveStatusReceiver
        // alarm remains, and the notification is removed.
        activity.findViewById(R.id.llchkbox).performClick();
        assertEquals(Arrays.asList(SaveStatusReceiver.class.getName()), alarms(activity));
        assertFalse(PrefUtils.getBoolean(activity, "checked"));
        assertEquals(0, shadowOf(notifications).size());

        // Reopened, the boxes show what was stored.
        SettingActivity again = open();
        assertFalse(((CheckBox) again.findViewById(R.id.llchkbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.chkautosave)).isChecked());
    }

    @Test
    public void saveFolderIsPickedFromTheFolderList() {
        // A nested folder, so the chooser must be walked one level at a time.
        File folder = new File(Environment.getExternalStorageDirectory(), "Statuses/Mine");
        folder.mkdirs();
        SettingActivity activity = open();

        activity.findViewById(R.id.llSavedPath).performClick();
        AlertDialog top = ShadowAlertDialog.getLatestAlertDialog();
        // Each level opens a new alert dialog. The item index is looked up by folder name because
        // the order of the list is not fixed by the test.
        shadowOf(top).clickOnItem(Arrays.asList(shadowOf(top).getItems()).indexOf("Statuses"));
        AlertDialog statuses = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(statuses).clickOnItem(Arrays.asList(shadowOf(statuses).getItems()).indexOf("Mine"));
        // The positive button of the last dialog confirms the folder that was opened. Idling the
        // looper lets the stored path and the summary text update before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(folder.getAbsolutePath(), FileUtils.getSavedPath(activity));
        assertEquals(folder.getAbsolutePath(), text(activity, R.id.txtSavedPath));
    }
}
