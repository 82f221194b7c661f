/*
 * Plays one video status in a VideoView and offers download, share, send-to-messaging-app and
 * delete actions on it. onCreate takes the item from intent extras when FROM_ALL_STATUS_KEY is
 * set, and otherwise from the shared AppConstants.STATUS_LIST at the position passed in the
 * intent. It then starts playback and picks which action layout to show from that mode and from
 * whether SaveItemDbHelper already has a record for the file. Each button click stores the view id
 * in clickedViewId and calls handleAction, which branches on that id. Unless the remove-ads
 * preference is set, an interstitial is loaded up front; back navigation may show it, and closing
 * it finishes the activity.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.UmaApplication;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppShareUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.FileUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.MessageDialog;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.IOException;

public class VideoViewerActivity extends AppCompatActivity implements
        View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener 
{
    /**
     * filePath is the file that is played, copied, shared and deleted; fileName is only read by
     * the delete branch. Both are set in onCreate and stay null when the matching extra is absent.
     */
    String filePath, fileName;

    /**
     * Set by onClick just before handleAction runs, so handleAction reads the clicked id from here
     * instead of from a parameter; it is 0 until the first click.
     */
    int clickedViewId = 0;
    Activity activity;
    VideoView videoView;
    MediaController mediaController;
    Button downloadButton,shareButton,whatsAppButton,deleteButton,downloadDoneButton;
    LinearLayout downloadLayout,deleteLayout,downloadDoneLayout;
    /**
     * Records pairs of original name and saved copy name; it is created in onCreate before any
     * button can reach handleAction.
     */
    SaveItemDbHelper statusStore;
    SpotsDialog progressDialog;
    /**
     * Stays null when ads are removed, so every ad check tests for null before calling isLoaded.
     */
    public InterstitialAd interstitialAd;

    /**
     * Index into SAVED_LIST when FROM_ALL_STATUS_KEY is set, otherwise into STATUS_LIST.
     */
    int  itemPosition = 0;
    /**
     * Read in loadPreferences before the layout is built and re-read when the preference changes.
     */
    private boolean adsRemoved = false;

    Toolbar toolbar;

    //--------------------- INTERSTITIAL AD INITIALISATION ---------------------------------//

    private void loadInterstitialAd() {

        // The listener drives the end of the ad path: showInterstitialAd never calls finish, so
        // the activity only closes once the ad is dismissed.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_1));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() 
        {
            @Override
            public void onAdClosed() 
            {
                super.onAdClosed();

                // Ends the back navigation that onBackPressed or the toolbar home button started
                // by showing the ad.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) 
            {
                super.onAdFailedToLoad(errorCode);

                // The fallback ad is shown as soon as the load fails, not at back press; after
                // that isLoaded stays false, so back navigation finishes directly.
                StartAppAd.showAd(VideoViewerActivity.this);
            }

            @Override
            public void onAdLoaded() 
            {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() 
            {
                super.onAdOpened();
            }
        });
    }

    // ---------------------- HANDLE FILES CLICK ---------------------------//
    private void handleAction() {

        //----------converting file to uri----------------------------
        File sourceFile = new File(filePath);                       // getting original file
        // Built once per click but only read by the two share branches; download and delete work
        // on filePath directly.
        Parcelable uri = AppShareUtils.getFileUri(this, sourceFile);  // creating uri for original file

        if (clickedViewId == R.id.btnDownload)                                        // copying the video to a new file
        {
            try {
                File copySource = new File(filePath);
                File destinationFile;
                if (getIntent().getBooleanExtra(AppConstants.FROM_ALL_STATUS_KEY, false)) {
                    // The source is filePath, but the extension comes from the list entry at
                    // itemPosition. That entry must exist in SAVED_LIST or STATUS_LIST, matching
                    // FROM_ALL_STATUS_KEY.
                    destinationFile = FileUtils.createMediaFile(VideoViewerActivity.this, AppConstants.VIDEO_PREFIX, FileUtils.getFileExtension(new File(AppConstants.SAVED_LIST.get(itemPosition).getPath()).getName()));
                } else {
                    destinationFile = FileUtils.createMediaFile(VideoViewerActivity.this, AppConstants.VIDEO_PREFIX, FileUtils.getFileExtension(new File(AppConstants.STATUS_LIST.get(itemPosition).getPath()).getName()));
                }
                // An IOException from createMediaFile or copyFile returns before insertRecord, so
                // a record exists only for a finished copy. The record pairs the source name with
                // the new name, which onCreate later checks through existsByWaName.
                FileUtils.copyFile(this, copySource, destinationFile);

                statusStore.insertRecord(copySource.getName(), destinationFile.getName());
                Toast.makeText(getApplicationContext(), AppConstants.VIDEO_DOWNLOAD_TITLE, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                // A failed copy leaves the download button in place.
                e.printStackTrace();
                return;
            }
            // Swaps the download button for the done button and also hides the delete layout.
            findViewById(R.id.llDownload).setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            findViewById(R.id.llDownload1).setVisibility(View.VISIBLE);
        }

        // The branches are separate ifs rather than else-if; since the button ids differ, one
        // click runs at most one of them.
        if (clickedViewId == R.id.btnWhatsApp)                                    // sharing to WhatsApp with extra text
        {
            // When the package named by WHATSAPP_PACKAGE is missing, only a toast is shown.
            // Otherwise the send intent is bound to that package, grants read access on the
            // content uri, and carries the app description plus a store link built from this
            // package name.
            if (AppShareUtils.isAppInstalled(this, AppConstants.WHATSAPP_PACKAGE)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.setPackage(AppConstants.WHATSAPP_PACKAGE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, AppConstants.APP_DESCRIPTION + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            } else {
                Toast.makeText(this, AppConstants.WHATSAPP_MISSING_MSG, Toast.LENGTH_SHORT).show();
            }

        }

        // Nothing is deleted until the user confirms. onConfirm removes the file and, if a record
        // exists, its database row, then goes through onBackPressed, which may show an
        // interstitial before the activity finishes.
        if (clickedViewId == R.id.btndelete) {

                MessageDialog dialog = new MessageDialog(this);
                dialog.setDialogTitle(getString(R.string.delete));
                dialog.setMessage(getString(R.string.video_delete_msg));
                dialog.setConfirmText(getString(R.string.yes));
                dialog.setCancelText(getString(R.string.no));
                dialog.setListener(new MessageDialog.ActionListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        File deletedFile = new File(filePath);
                        FileUtils.deleteFile(new File(filePath));
                        // Existence is tested with fileName, while the row is removed by the name
                        // taken from filePath.
                        if (statusStore.existsBySavedName(fileName)) {
                            statusStore.deleteBySavedName(deletedFile.getName());
                        }
                        onBackPressed();
                    }
                });
                dialog.show();
        }

        // Generic share through a system chooser, typed with VIDEO_MIME_TYPE.
        if (clickedViewId == R.id.btnShare) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(AppConstants.VIDEO_MIME_TYPE);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, AppConstants.SHARE_ON_LABEL));
        }
    }

    //-------------------------- PREFERENCE LISTENER -------------------------------------//

    private void loadPreferences() {

        // The preference defaults to false, so ads load unless the user has turned them off.
        // AdRemovalFlag mirrors the value for code outside this activity. The listener registered
        // here is removed in onDestroy.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = sharedPreferences.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        // Register preference listener
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

//---------------------------------- INTERSTITIAL AD CALL ------------------------------------------------//

    public void showInterstitialAd() {

        // Does nothing unless an ad is loaded. The video is paused and the progress dialog shows
        // for 1000 ms before the ad appears.
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                progressDialog.show();
                videoView.pause();

                // The no-argument Handler binds to the calling thread's looper, so the runnable
                // runs on the main thread, where the dialog and ad must be touched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissSafely(progressDialog);
                        interstitialAd.show();
                    }
                }, 1000);
            }
        }
    }

    //===============================================	BACK BUTTON PRESSED FOR INTERSTITIAL AD ====================================================//

    @Override
    public void onBackPressed() {

        // Ad path: only when isLoaded() is true and INTERSTITIAL_INTERVAL equals INTERSTITIAL_COUNTER.
        // INTERSTITIAL_COUNTER is set to 1 first, so if INTERSTITIAL_INTERVAL is not 1, every
        // later back press in the app skips this branch and finishes directly. Any other case
        // finishes at once.
        if (interstitialAd!=null && interstitialAd.isLoaded()) {
            // For example, if INTERSTITIAL_INTERVAL and INTERSTITIAL_COUNTER are both 3, the
            // counter resets to 1 and the ad shows; finish then waits for onAdClosed.
            if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                AppConstants.INTERSTITIAL_COUNTER = 1;
                showInterstitialAd();
            }else {
                finish();
            }
        }else {
            finish();
        }
    }


    //===================================	 CLICK LISTENERS FOR VIEWS 	====================================================//

    @Override
    public void onClick(View view) {

        // Single entry point for all five buttons registered in onCreate.
        clickedViewId = view.getId();
        handleAction();
    }



    //===============================================	ON CREATE ==========================================================//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read before the night mode is set and the layout is inflated, so
        // adsRemoved is already known when the ad decision at the end of onCreate is made. The
        // night mode is chosen before setContentView so the inflated views use it.
        loadPreferences();
        if (UmaApplication.getInstance().isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_video_view);
        statusStore = new SaveItemDbHelper(getApplicationContext());
        // Must exist before showInterstitialAd can run, since that method shows and dismisses it.
        progressDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);                   //Setting toolbar as ActionBar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        downloadLayout = findViewById(R.id.llDownload);
        deleteLayout = findViewById(R.id.lldelete);
        downloadDoneLayout = findViewById(R.id.llDownload1);
        downloadButton = findViewById(R.id.btnDownload);
        deleteButton = findViewById(R.id.btndelete);
        whatsAppButton = findViewById(R.id.btnWhatsApp);
        whatsAppButton.setOnClickListener(this);
        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
        downloadDoneButton = findViewById(R.id.btnDownload1);
        downloadDoneButton.setOnClickListener(this);
        activity = this;
        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing position falls back to 0.
        itemPosition = getIntent().getExtras().getInt(AppConstants.VIDEO_POSITION_KEY, 0);
        videoView = findViewById(R.id.playVidioView);
        mediaController = new MediaController(this);
        mediaController.setPadding(0, 0, 0, 120);
        // In all-status mode, path and name come from extras and stay null if absent. Otherwise
        // they come from STATUS_LIST, where an exception such as an out-of-range index is printed
        // and onCreate carries on with filePath null.
        if (getIntent().getBooleanExtra(AppConstants.FROM_ALL_STATUS_KEY, false)) {
            if (getIntent().getStringExtra(AppConstants.VIDEO_PATH_KEY) != null) {
                filePath = getIntent().getStringExtra(AppConstants.VIDEO_PATH_KEY);   // retrieve filePath of videoFile
            }
            if (getIntent().getStringExtra(AppConstants.VIDEO_NAME_KEY) != null) {
                fileName = getIntent().getStringExtra(AppConstants.VIDEO_NAME_KEY); // retrieve name of videoFile
            }
        } else {
            try {
                // If STATUS_LIST is null, the activity finishes and the rest of onCreate is
                // skipped.
                if (AppConstants.STATUS_LIST != null) {
                    filePath = AppConstants.STATUS_LIST.get(itemPosition).getPath();   // retrieve filePath of videoFile
                    fileName = AppConstants.STATUS_LIST.get(itemPosition).getName(); // retrieve name of videoFile
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.strNoVideoAvailable), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // register listeners
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);


        // The controller is anchored to the video view, playback starts at once, and the screen
        // stays on while the view is shown.
        VideoView dynamicVideoView = findViewById(R.id.playVidioView);
        MediaController dynamicMediaController = new MediaController(activity);
        dynamicMediaController.setAnchorView(dynamicVideoView);
        dynamicMediaController.setMediaPlayer(dynamicVideoView);

        dynamicVideoView.setMediaController(dynamicMediaController);
        dynamicVideoView.setKeepScreenOn(true);
        dynamicVideoView.setVideoPath(filePath);
        dynamicVideoView.start();
        dynamicVideoView.canPause();
        dynamicVideoView.isPlaying();
        dynamicVideoView.requestFocus();

        // Both lookups use the same itemPosition. In all-status mode the entry is checked by its
        // saved name in SAVED_LIST; otherwise the original name from STATUS_LIST is checked
        // against the stored originals.
        boolean isAlreadySaved;
        if (getIntent().getBooleanExtra(AppConstants.FROM_ALL_STATUS_KEY, false)) {
            isAlreadySaved = statusStore.existsBySavedName(AppConstants.SAVED_LIST.get(itemPosition).getName());
        } else {
            isAlreadySaved = statusStore.existsByWaName(AppConstants.STATUS_LIST.get(itemPosition).getName());
        }

        // Only one action layout is visible. All-status mode shows only delete; otherwise the done
        // layout shows for an item already saved and the download layout for one not yet saved.
        if (getIntent().getBooleanExtra(AppConstants.FROM_ALL_STATUS_KEY, false)) {
            downloadLayout.setVisibility(View.GONE);
            downloadDoneLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            if (isAlreadySaved) {
                downloadLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.GONE);
                downloadDoneLayout.setVisibility(View.VISIBLE);
            } else {
                deleteLayout.setVisibility(View.GONE);
                downloadDoneLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
            }
        }

        // Loaded last, and only when ads are not removed; otherwise interstitialAd stays null and
        // back navigation finishes directly.
        if (!adsRemoved) {
            loadInterstitialAd();
        }
    }

    //================================================ MENU ITEM SELCTED ==========================================================//

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:                          //handling toolbar back button

                // Same logic and shared counter as onBackPressed, so the toolbar arrow and the
                // system back button behave alike.
                if (interstitialAd!=null && interstitialAd.isLoaded()) {
                    if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                        AppConstants.INTERSTITIAL_COUNTER = 1;
                        showInterstitialAd();
                    } else {
                        finish();
                    }
                }else {
                    finish();
                }
                // Returning true consumes the event, so the default up navigation does not also
                // run.
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }


    //================================================== SHARED PEFERENCE LISTENER =================================================//

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the remove-ads key matters. recreate reruns onCreate, which re-reads the value and
        // loads or skips the interstitial accordingly.
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(key, false);
            recreate();

        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in loadPreferences. recreate also passes through here, so
        // the old instance stops receiving changes before the new one registers.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
