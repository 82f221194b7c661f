/*
 * Settings screen for reminder alarms: a switch stores a notify-enabled flag through PrefsHelper,
 * and two rows open choice dialogs whose results schedule weekly or monthly repeating alarms. The
 * ScheduleDialog choice targets NotiAlarmReceiver and its label goes to fileSizeView, while the
 * CallSettingDialog choice targets CallAlarmReceiver and its label goes to fileCountView; each
 * label is saved in PrefsHelper and shown again on the next start. Ads, the interstitial exit path
 * on back and home, and the recreate-on-preference-change behavior follow the same pattern as
 * ImagePreview.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.AdHelper;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;
import com.velrabex.statussaver.velrabex.directmessage.helper.schedule.CallAlarmReceiver;
import com.velrabex.statussaver.velrabex.directmessage.helper.schedule.CallSettingDialog;
import com.velrabex.statussaver.velrabex.directmessage.helper.schedule.NotiAlarmReceiver;
import com.velrabex.statussaver.velrabex.directmessage.helper.schedule.ScheduleDialog;

import dmax.dialog.SpotsDialog;

/**
 * Registers itself as the preference listener in loadPreferences and unregisters in onDestroy.
 */
public class SettingNotiActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Fetched again in each alarm branch instead of once in onCreate.
     */
    public AlarmManager alarmManager;
    /**
     * Delay before an alarm first fires: 60 * 1000 = 60000 ms after the user makes a choice.
     */
    public int intervalSeconds = 60;
    /**
     * Holds only the most recent CallAlarmReceiver alarm; the NotiAlarmReceiver branches use local
     * variables instead.
     */
    public PendingIntent pendingIntent;
    private RelativeLayout dailyNotiLayout, totalCountLayout;
    public InterstitialAd interstitialAd;
    public PrefsHelper notiPreferences;
    private SwitchCompat toggleSwitch;
    /**
     * fileSizeView shows the ScheduleDialog label from getFilterNameMb, and fileCountView shows
     * the CallSettingDialog label from getFilterName.
     */
    public TextView fileSizeView, fileCountView;
    SpotsDialog loadingDialog;
    private boolean isAdsRemoved = false;

    /**
     * Same setup as in ImagePreview: closing the ad finishes this screen, and a load failure falls
     * back to StartAppAd at load time.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_2));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                StartAppAd.showAd(SettingNotiActivity.this);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Must run before the isAdsRemoved check in onCreate, because the field is false until this
     * call.
     */
    private void loadPreferences() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        isAdsRemoved = sharedPrefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(isAdsRemoved);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Shows nothing unless the interstitial has loaded; otherwise it keeps the loading dialog up
     * for 1000 ms, then dismisses it and shows the ad.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            loadingDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissSafely(loadingDialog);
                    interstitialAd.show();
                }
            }, 1000);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_noti_setting_layout);
        loadPreferences();
        loadingDialog = new SpotsDialog(SettingNotiActivity.this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
        if (!isAdsRemoved) {
            // Both the AdHelper ads and the interstitial are skipped when ads are removed, which
            // leaves interstitialAd null so back and home always finish directly.
            AdHelper.loadAds(this);
            loadInterstitialAd();
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        dailyNotiLayout = findViewById(R.id.daily_noti_click);
        totalCountLayout = findViewById(R.id.total_count_setting);
        toggleSwitch = findViewById(R.id.toggleButton);
        fileSizeView = findViewById(R.id.txt_file_size);
        fileCountView = findViewById(R.id.txt_file_count);
        notiPreferences = new PrefsHelper(this);
        // Restores both labels saved by earlier choices.
        fileSizeView.setText(notiPreferences.getFilterNameMb());
        fileCountView.setText(notiPreferences.getFilterName());
        // The switch state is set before its listener is attached, so this initial setChecked does
        // not write the value back to PrefsHelper.
        if (notiPreferences.getNotifyEnabled()) {
            toggleSwitch.setChecked(true);
        } else {
            toggleSwitch.setChecked(false);
        }
        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    notiPreferences.setNotifyEnabled(true);
                } else {
                    notiPreferences.setNotifyEnabled(false);
                }
            }
        });
        totalCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reports 0 for no change, 1 for weekly and 2 for monthly; any other
                // value falls through the switch and nothing happens.
                ScheduleDialog scheduleDialog = new ScheduleDialog(SettingNotiActivity.this, new ScheduleDialog.ScheduleListener() {
                    @Override
                    public void onScheduleSelected(int interval) {
                        switch (interval) {
                            case 0:
                                break;
                            case 1:
                                fileSizeView.setText("Weekly");
                                notiPreferences.setFilterNameMb("Weekly");
                                Intent intentWeekly = new Intent(SettingNotiActivity.this, NotiAlarmReceiver.class);
                                intentWeekly.setAction(Intent.ACTION_MAIN);
                                intentWeekly.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // Request code 0 and the same receiver and action make the weekly
                                // and monthly intents match, so AlarmManager cancels the earlier
                                // alarm for this receiver and keeps only the last choice.
                                PendingIntent pendingIntentWeekly = PendingIntent.getBroadcast(SettingNotiActivity.this, 0, intentWeekly, 0);

                                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                // ELAPSED_REALTIME alarms do not wake the device; the first fires
                                // about 60000 ms from now and then repeats every 7 * INTERVAL_DAY
                                // = 604,800,000 ms, with the repeat timing inexact from API 19 on.
                                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalSeconds * 1000, AlarmManager.INTERVAL_DAY * 7, pendingIntentWeekly);
                                break;
                            case 2:
                                fileSizeView.setText("Monthly");
                                notiPreferences.setFilterNameMb("Monthly");
                                Intent intentMonthly = new Intent(SettingNotiActivity.this, NotiAlarmReceiver.class);
                                intentMonthly.setAction(Intent.ACTION_MAIN);
                                intentMonthly.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                PendingIntent pendingIntentMonthly = PendingIntent.getBroadcast(SettingNotiActivity.this, 0, intentMonthly, 0);

                                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                // The monthly repeat is a fixed 30 days, 30 * INTERVAL_DAY =
                                // 2,592,000,000 ms, whatever the calendar month's length.
                                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalSeconds * 1000, AlarmManager.INTERVAL_DAY * 30, pendingIntentMonthly);
                                break;
                        }
                    }
                });
                scheduleDialog.show();
            }
        });

        dailyNotiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the schedule row, but for CallAlarmReceiver; because that
                // receiver is a different component, its alarm runs alongside the
                // NotiAlarmReceiver alarm and does not replace it.
                CallSettingDialog callSettingDialog = new CallSettingDialog(SettingNotiActivity.this, new CallSettingDialog.CallSettingListener() {
                    @Override
                    public void onCallSelected(int interval) {

                        switch (interval) {
                            case 0:

                                break;

                            case 1:
                                fileCountView.setText("Weekly");
                                notiPreferences.setFilterName("Weekly");
                                Intent intentWeekly = new Intent(SettingNotiActivity.this, CallAlarmReceiver.class);
                                intentWeekly.setAction(Intent.ACTION_MAIN);
                                intentWeekly.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                // Stored in the field, so after a later choice the field holds the
                                // PendingIntent for that newer alarm.
                                pendingIntent = PendingIntent.getBroadcast(SettingNotiActivity.this, 0, intentWeekly, 0);
                                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalSeconds * 1000, AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                                break;

                            case 2:
                                fileCountView.setText("Monthly");
                                notiPreferences.setFilterName("Monthly");
                                Intent intentMonthly = new Intent(SettingNotiActivity.this, CallAlarmReceiver.class);
                                intentMonthly.setAction(Intent.ACTION_MAIN);
                                intentMonthly.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                pendingIntent = PendingIntent.getBroadcast(SettingNotiActivity.this, 0, intentMonthly, 0);
                                alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalSeconds * 1000, AlarmManager.INTERVAL_DAY * 30, pendingIntent);
                                break;

                        }
                    }
                });
                callSettingDialog.show();
            }
        });
    }

    /**
     * As in ImagePreview, back finishes here when the counters differ.
     */
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The interstitial is shown only when the shared counters match
            if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                // Resetting this shared static to 1 also changes the comparison for every other
                // screen that reads it.
                AppConstants.INTERSTITIAL_COUNTER = 1;
                showInterstitialAd();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Mirrors onBackPressed for the toolbar home button and returns true to consume the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                        AppConstants.INTERSTITIAL_COUNTER = 1;
                        showInterstitialAd();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the preference listener needs removing here, since this screen creates no AdView of its
     * own.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Any change to the remove-ads key recreates the screen, so the new instance reruns
     * loadPreferences and sets up ads again according to the new value.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            isAdsRemoved = prefs.getBoolean(key, false);
            recreate();
        }
    }
}
