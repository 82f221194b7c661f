/*
 * Settings screen where the user can switch night mode, turn two repeating broadcast alarms on or
 * off, pick a thumbnail grid label and a save folder, and open the remove-ads purchase screen.
 * Choices are stored through PrefUtils, FileUtils and UmaApplication, and each checkbox is given
 * its stored state before its listener is attached. The remove-ads flag in the default
 * SharedPreferences is read first in onCreate and decides whether banner and interstitial ads are
 * set up at all; a later change to that key recreates the activity. Back and toolbar-up both lead
 * to MainActivity, sometimes through an interstitial whose close callback does the navigation.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.startapp.sdk.adsbase.StartAppAd;
import com.codekidlabs.storagechooser.StorageChooser;
import com.velrabex.statussaver.velrabex.directmessage.BannerLoader;
import com.velrabex.statussaver.velrabex.directmessage.MainActivity;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.UmaApplication;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Receiver.AlarmReceiver;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Receiver.SaveStatusReceiver;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.PrefUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.UriPathHelper;

import dmax.dialog.SpotsDialog;

import java.net.URISyntaxException;

public class SettingActivity extends AppCompatActivity
        implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Broadcast PendingIntents for AlarmReceiver and SaveStatusReceiver, built in onCreate; the
     * start and cancel methods need these same objects so AlarmManager can match them. Both use
     * request code 0, but they target different receiver classes, so they stay two separate
     * PendingIntents.
     */
    PendingIntent autoSaveAlarmIntent, alarmIntent;
    /**
     * Alias for this activity, used as the Context inside the anonymous listeners, where a bare
     * this would mean the listener.
     */
    Activity activity = this;
    /**
     * Given their stored state in onCreate before their listeners are attached, so that setup
     * doesn't start alarms or restart the activity.
     */
    CheckBox nightModeCheckBox, notificationCheckBox, autoSaveCheckBox;
    TextView thumbnailText, savedPathText;
    LinearLayout thumbnailLayout, removeAdsLayout, savedPathLayout;
    /**
     * The lifecycle methods touch adView only when it is non-null.
     */
    public com.google.android.gms.ads.AdView adView;
    /**
     * Mirrors the remove-ads preference; false means ads are loaded. Set by initPreferences and
     * again by onSharedPreferenceChanged.
     */
    private boolean removeAds = false;

    /**
     * Created only when ads are enabled, so it stays null when removeAds is true; every use checks
     * for null first.
     */
    public InterstitialAd interstitialAd;

    /**
     * Looked up only inside the ads branch of onCreate, so getAdSize and loadBannerAd must not run
     * when ads are removed.
     */
    private FrameLayout adContainer;
    /**
     * Progress dialog shown for one second before an interstitial; it is built in onCreate, before
     * any back press can use it.
     */
    SpotsDialog adsDialog;

    /**
     * Static so it only needs a Context; both checkbox listeners call it. It posts one
     * notification under AppConstants.CURRENT_INDEX, so posting again replaces the earlier
     * notification instead of adding another. Tapping it opens MainActivity. On Android O and
     * later the channel is created first, because a notification on a channel that doesn't exist
     * is not shown; creating a channel whose id already exists makes no duplicate.
     */
    public static void showNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(AppConstants.MAIN_CHANNEL_ID_KEY,
                    AppConstants.MAIN_CHANNEL_NAME_KEY,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(AppConstants.CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, AppConstants.MAIN_CHANNEL_ID_KEY);
        builder.setSmallIcon(R.drawable.ic_whatsapp);
        builder.setContentTitle("Statuses");

        builder.setContentText("You will be notified when there is a new status available");

        builder.setColor(getPrimaryColor(context));
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, AppConstants.CURRENT_INDEX, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentIntent);

        // issue the notification
        notificationManager.notify(AppConstants.CURRENT_INDEX, builder.build());

    }

    /**
     * Installs the layout's Toolbar as the action bar with a back-arrow icon; taps on that arrow
     * arrive in onOptionsItemSelected as android.R.id.home. It must run after setContentView, or
     * findViewById returns null.
     */
    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtTitle = toolbar.findViewById(R.id.txtToolbarTitle);
        txtTitle.setText(AppConstants.SETTING_LABEL);
    }

    /**
     * Resolves colorPrimary through a one-element attribute array, so index 0 is that attribute;
     * getColor falls back to 0 when it can't be resolved. The TypedArray is recycled before the
     * method returns and must not be read after that.
     */
    public static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();

        TypedArray attributes = context.obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorPrimary});
        int color = attributes.getColor(0, 0);

        attributes.recycle();

        return color;
    }

    /**
     * Turns the available width from pixels into dp for the adaptive banner. For example, a
     * container 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, which the int cast cuts to
     * 392 dp.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // getWidth is 0 before the container has been laid out, so the full screen width is used
        // in that case.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Called through adContainer.post in onCreate, so it usually runs after layout, when getAdSize
     * can read a real container width. Any earlier banner is removed from the container before the
     * new AdView is added.
     */
    private void loadBannerAd() {
        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId(getString(R.string.google_banner_1));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        adView.setAdSize(getAdSize());
        adView.loadAd(new AdRequest.Builder().build());

        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // When the ad network returns no banner, BannerLoader takes over with this
                // activity.
                BannerLoader.loadBanner(SettingActivity.this);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                // The container is made visible only once a banner has actually loaded.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Loads one interstitial as soon as the screen is created, so it may be ready by the time back
     * is pressed. Its listener does the navigation that showInterstitialAd leaves out.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_3));

        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            // Closing the ad ends the settings screen, so showing an interstitial always ends in
            // MainActivity. Below Jelly Bean the intent also gets NEW_TASK and CLEAR_TASK, the
            // same two branches that onBackPressed uses.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(new Intent(SettingActivity.this, MainActivity.class));
                    finish();

                } else {
                    Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // When the interstitial fails to load, a StartApp ad is shown instead, right away.
                StartAppAd.showAd(SettingActivity.this);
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
     * Called only from onBackPressed in this class.
     */
    public void showInterstitialAd() {
        if ((interstitialAd != null) && (interstitialAd.isLoaded())) {

            adsDialog.show();

            // The progress dialog stays up for 1000 ms and is dismissed before interstitialAd.show()
            // is called. Nothing happens when interstitialAd is null or isLoaded() returns false.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The dialog is dismissed before the interstitial is shown, so it isn't left
                    // over the screen when the ad closes.
                    DialogUtils.dismissSafely(adsDialog);
                    interstitialAd.show();
                }
            }, 1000);
        }

    }

    /**
     * Must run before the ad setup in onCreate, because removeAds decides that branch. It also
     * copies the flag into AdRemovalFlag and registers this activity for preference changes;
     * onDestroy removes that registration.
     */
    private void initPreferences() {
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        removeAds = sharedPreferences.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(removeAds);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9999 is handled. Both the raw URI and the file path that UriPathHelper
        // makes from it are logged. A URISyntaxException is logged and swallowed, so the activity
        // keeps running.
        if (requestCode == 9999) {
            Log.i("Test", "Result URI " + data.getData());
            try {
                Log.i("Test", "Result URI " + UriPathHelper.getPath(this, data.getData()));
            } catch (URISyntaxException e) {
                Log.e("Test", "Error :  " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Without a loaded interstitial, back goes straight to MainActivity. With one, the counter
        // check decides whether the ad is shown first.
        if ((interstitialAd != null) && (interstitialAd.isLoaded())) {

            // When the two constants are equal, INTERSTITIAL_COUNTER is set to 1 before the
            // interstitial is shown. The return to MainActivity then comes from the onAdClosed() callback
            // of the listener set in loadInterstitialAd.
            if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                AppConstants.INTERSTITIAL_COUNTER = 1;
                showInterstitialAd();
            } else {

                // The counter has not reached the interval, so no ad is shown and nothing here
                // changes the counter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(new Intent(SettingActivity.this, MainActivity.class));
                    finish();

                } else {
                    Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }

        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivity(new Intent(SettingActivity.this, MainActivity.class));
                finish();

            } else {
                Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * One listener serves all three clickable rows, dispatched on view id; ids not listed do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llthumbnail:
                showThumbnailDialog();
                break;

            case R.id.llRemoveAds:
                startActivity(new Intent(activity, InAppBillingActivity.class));
                break;

            // Opens a directory chooser that also accepts a typed custom path. The chosen path is
            // saved through FileUtils and shown in the label at once, so the screen matches what
            // getSavedPath returns on the next visit.
            case R.id.llSavedPath:
                StorageChooser.Builder browserBuilder = new StorageChooser.Builder();
                browserBuilder.withActivity(this);
                FragmentManager fragmentManager = getFragmentManager();
                browserBuilder.withFragmentManager(fragmentManager);
                browserBuilder.withMemoryBar(true);
                browserBuilder.allowCustomPath(true);
                browserBuilder.setType("dir");
                final StorageChooser folderChooser = browserBuilder.build();
                folderChooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                    @Override
                    public void onSelect(String path) {
                        FileUtils.setSavedPath(activity, path);

                        savedPathText.setText(path);
                    }
                });
                folderChooser.show();

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Comes first so removeAds is known before the ads branch further down.
        initPreferences();

        // The night mode is applied before setContentView so the layout is inflated with the
        // matching theme. This is also how a restart from the night checkbox takes effect.
        if (UmaApplication.getInstance().isNightMode())
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        setContentView(R.layout.activity_setting);

        adsDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);

        thumbnailLayout = findViewById(R.id.llthumbnail);
        removeAdsLayout = findViewById(R.id.llRemoveAds);
        savedPathLayout = findViewById(R.id.llSavedPath);
        // Night Mode Layout
        nightModeCheckBox = findViewById(R.id.chknightmode);
        // Notification
        notificationCheckBox = findViewById(R.id.llchkbox);
        // Auto save
        autoSaveCheckBox = findViewById(R.id.chkautosave);

        thumbnailLayout.setOnClickListener(this);
        removeAdsLayout.setOnClickListener(this);
        savedPathLayout.setOnClickListener(this);

        savedPathText = findViewById(R.id.txtSavedPath);
        // Shows the stored values; the grid label is the text of the radio button picked in
        // showThumbnailDialog.
        savedPathText.setText(FileUtils.getSavedPath(this));

        thumbnailText = findViewById(R.id.txtSecondThumbnail);
        thumbnailText.setText(PrefUtils.getString(activity, "gridColumn"));

        // State is set before setOnCheckedChangeListener, so these setChecked calls start no alarm
        // and post no notification.
        if (PrefUtils.getBoolean(activity, "checked")) {
            notificationCheckBox.setChecked(true);
        } else {
            notificationCheckBox.setChecked(false);
        }

        if (PrefUtils.getBoolean(activity, "checked_autosave")) {
            autoSaveCheckBox.setChecked(true);
        } else {
            autoSaveCheckBox.setChecked(false);
        }

        // Only the YES mode ticks the box; any other global mode leaves it unticked.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            nightModeCheckBox.setChecked(true);
        }

        nightModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Both branches save the choice and then restart this activity with its own intent
                // and no animation. The new instance applies the saved mode in onCreate.
                if (isChecked) {
                    UmaApplication.getInstance().setNightMode(true);

                    Intent intent = getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(intent);

                } else {
                    UmaApplication.getInstance().setNightMode(false);

                    Intent intent = getIntent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();
                    startActivity(intent);
                }
            }
        });

        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning on starts the repeating alarm, saves "checked" and posts the
                // notification. Turning off cancels the alarm, saves false and removes the
                // notification.
                if (isChecked) {
                    startAlarm();
                    PrefUtils.putBoolean(activity, "checked", isChecked);

                    showNotification(activity);

                } else {

                    cancelAlarm();

                    PrefUtils.putBoolean(activity, "checked", isChecked);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(AppConstants.CURRENT_INDEX);
                }
            }
        });

        autoSaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Same pattern as the notification box, but with the auto-save alarm and the
                // "checked_autosave" key. Both boxes post and cancel the one notification id
                // CURRENT_INDEX, so cancelling here removes that notification whichever box posted
                // it.
                if (isChecked) {
                    startAutoSaveAlarm();
                    PrefUtils.putBoolean(activity, "checked_autosave", isChecked);

                    showNotification(activity);

                } else {

                    cancelAutoSaveAlarm();

                    PrefUtils.putBoolean(activity, "checked_autosave", isChecked);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(AppConstants.CURRENT_INDEX);
                }
            }
        });

        setupToolbar();

        // Built after the listeners are attached, but before any user tap can reach them, so the
        // start and cancel methods always find these PendingIntents set.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);

        autoSaveAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, SaveStatusReceiver.class), 0);

        // Initialize the Google Mobile Ads SDK.
        if (!removeAds) {
            MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                }
            });

            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());

            adContainer = findViewById(R.id.ad_view_container);
            // The banner load is posted so that it runs after the container has been measured;
            // getAdSize falls back to screen width if it hasn't.
            adContainer.post(new Runnable() {
                @Override
                public void run() {

                    loadBannerAd();
                }
            });

            loadInterstitialAd();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the banner before the activity goes away. The preference listener is removed too,
        // so a later change doesn't call recreate on an activity that is already destroyed.
        if (adView != null) {
            adView.destroy();
        }
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar back arrow goes through onBackPressed, so it follows the same interstitial
        // and MainActivity path as the hardware back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and resumed after super.onResume, in line with
        // the activity's own state.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Set boolean to whether or not the user has removed ads for use in this class
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            removeAds = sharedPreferences.getBoolean(key, false);
            recreate();
        }
    }


    /**
     * The stored grid value is a radio button's text, so it must match the case labels exactly. A
     * value that matches none, for example before any choice is saved, skips the switch. Only the
     * "4 in portrait" case pre-selects a button.
     */
    public void showThumbnailDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.set_thumbnail_dialog);
        dialog.show();

        RadioGroup radioGroup = dialog.findViewById(R.id.rbTgroup);

        switch (PrefUtils.getString(activity, "gridColumn")) {

            case "2 in portrait(4 in landscape)": {
                dialog.findViewById(R.id.rbt2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A RadioButton becomes checked before its click listener runs, so
                        // getCheckedRadioButtonId returns the button just tapped, and its text is
                        // both saved and shown.
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });
                dialog.findViewById(R.id.rbt3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });
                dialog.findViewById(R.id.rbt4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });

                dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissSafely(dialog);
                    }
                });
            }
            break;

            case "3 in portrait(5 in landscape)": {
                dialog.findViewById(R.id.rbt2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });
                dialog.findViewById(R.id.rbt3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });
                dialog.findViewById(R.id.rbt4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });

                dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissSafely(dialog);
                    }
                });
            }
            break;

            case "4 in portrait(6 in landscape)": {
                // The only case that checks a button in advance, so the dialog opens with rbt4
                // selected.
                radioGroup.check(R.id.rbt4);

                dialog.findViewById(R.id.rbt2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });
                dialog.findViewById(R.id.rbt3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });
                dialog.findViewById(R.id.rbt4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                        PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                        thumbnailText.setText(String.valueOf(radioButton.getText()));

                        DialogUtils.dismissSafely(dialog);
                    }
                });

                dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.dismissSafely(dialog);
                    }
                });
            }
            break;
        }

        // These listeners are set after the switch, and setOnClickListener replaces any listener
        // already set on a view. So for rbt2, rbt3, rbt4 and txtCancel these are the handlers a
        // click reaches, whatever value is stored.
        dialog.findViewById(R.id.rbt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                thumbnailText.setText(String.valueOf(radioButton.getText()));

                DialogUtils.dismissSafely(dialog);
            }
        });
        dialog.findViewById(R.id.rbt3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                thumbnailText.setText(String.valueOf(radioButton.getText()));

                DialogUtils.dismissSafely(dialog);
            }
        });
        dialog.findViewById(R.id.rbt4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                PrefUtils.putString(activity, "gridColumn", String.valueOf(radioButton.getText()));

                thumbnailText.setText(String.valueOf(radioButton.getText()));

                DialogUtils.dismissSafely(dialog);
            }
        });

        // Cancel closes the dialog and leaves the stored value and the label as they were.
        dialog.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.dismissSafely(dialog);
            }
        });
    }

    /**
     * AlarmManager cancels by matching the PendingIntent, so this relies on alarmIntent being the
     * object built in onCreate; it has no effect if no such alarm is set.
     */
    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

    public void cancelAutoSaveAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(autoSaveAlarmIntent);
    }

    /**
     * RTC_WAKEUP with the current time as first trigger fires at once and can wake the device.
     * After that it repeats about every 10000 ms (10 s); the inexact form lets the system shift
     * deliveries.
     */
    public void startAutoSaveAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10000L, autoSaveAlarmIntent);
    }

    /**
     * Same schedule as startAutoSaveAlarm, but it sends alarmIntent to AlarmReceiver. Calling it
     * again with the same PendingIntent replaces the alarm instead of adding a second one.
     */
    public void startAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 10000L, alarmIntent);
    }
}
