/*
 * Shows the space used by nine categories of chat media and lets the user select whole categories
 * and delete their files. A rescan starts fourteen FileScanner runs, whose callbacks add counts,
 * byte sizes and file lists into per-tile fields; codes 10 to 14 feed the same tiles as GIF,
 * video, image, audio and document. A long press enters selection mode, and taps then toggle
 * tiles. The delete tile opens ChatMessageDeleteActivity, and a local broadcast named
 * "custom-event-name" with the matching event string deletes the selected lists and starts a new
 * scan. Banner and interstitial ads load only while the ad-removal preference is off, and a change
 * to that preference recreates the activity.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.AdHelper;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.CleanerEvent;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.FileScanner;
import com.velrabex.statussaver.velrabex.directmessage.prefs.PrefsHelper;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.StickyEvent;
import com.velrabex.statussaver.velrabex.directmessage.callbacks.FileOperationListener;
import com.velrabex.statussaver.velrabex.directmessage.files.FileUtils;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CleanerWhatsMain extends BaseActivity implements FileOperationListener, View.OnClickListener, View.OnLongClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Spinner dialog shown for one second before the interstitial appears; created in onCreate
     * whether or not ads are removed.
     */
    SpotsDialog loadingDialog;
    /**
     * Stays null when ads are removed, and showInterstitial and onBackPressed check for that
     * before using it.
     */
    public InterstitialAd interstitialAd;
    /**
     * Created only by loadBannerAd, so the lifecycle methods null-check it before pausing,
     * resuming or destroying it.
     */
    public AdView adView;
    private TextView totalFilesText;
    private TextView totalSizeText;
    private RelativeLayout deleteFolderLayout;
    /**
     * While true, taps on tiles toggle their selection instead of opening a viewer, and
     * onFilesCounted stops updating the per-tile figures.
     */
    private boolean selectionMode = false;
    /**
     * Tile codes 1 to 9 chosen for deletion; onLongClick adds a code only if it is absent, so each
     * code appears at most once.
     */
    private ArrayList<Integer> selectedTypes;
    private RelativeLayout deleteFileLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout audioLayout;
    private RelativeLayout documentLayout;
    private RelativeLayout databaseLayout;
    private RelativeLayout gifLayout;
    private RelativeLayout profileLayout;
    private RelativeLayout voiceLayout;
    private RelativeLayout wallpaperLayout;
    private ProgressBar imageProgress;
    private ProgressBar videoProgress;
    private ProgressBar audioProgress;
    private ProgressBar voiceProgress;
    private ProgressBar documentProgress;
    private ProgressBar databaseProgress;
    private ProgressBar gifProgress;
    private ProgressBar profileProgress;
    private ProgressBar wallpaperProgress;
    /**
     * Files reported by onFilesSaved for each tile; these lists are what deleteSelectedFiles
     * removes from disk, and clearSelection empties them before every rescan.
     */
    private ArrayList<File> imageFiles;
    private ArrayList<File> videoFiles;
    private ArrayList<File> audioFiles;
    private ArrayList<File> voiceFiles;
    private ArrayList<File> documentFiles;
    private ArrayList<File> databaseFiles;
    private ArrayList<File> gifFiles;
    private ArrayList<File> profileFiles;
    private ArrayList<File> wallpaperFiles;
    /**
     * Holds the running file count across all scan callbacks; restartScan sets it to 0 and
     * onFilesCounted adds to it.
     */
    private PrefsHelper prefsHelper;
    private FrameLayout adContainer;
    private LinearLayout proBanner;
    /**
     * Sum of byte sizes over every category, shown in the header as a number and a unit.
     */
    private long totalBytes = 0;
    private TextView sizeUnitText;
    // listens for the delete confirmation to delete the selected categories
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without the "listenerEvent" extra are ignored, and so is any event string
            // other than the one below.
            String event = intent.getStringExtra("listenerEvent");

            if (event == null) {
                return;
            }

            switch (event) {
                case "cleaner_whatsapp":
                    // deletes the files of the selected categories and rescans
                    deleteSelectedFiles();
                    break;
            }
        }
    };
    /**
     * Hides the delete layout and leaves selection mode, but keeps selectedTypes and the tile
     * colours; clearSelection resets those as well.
     */
    private void resetSelection() {
        deleteFolderLayout.setVisibility(View.GONE);
        selectionMode = false;
    }

    /**
     * Must run only after onCreate has built the lists, bound the views and created prefsHelper,
     * because clearSelection and setTotalCount dereference them. Every counter and size is zeroed
     * first because onFilesCounted only adds; without the reset, a tile with 3 files of 1 MB would
     * show 6 files after a second scan.
     */
    private void restartScan() {
        prefsHelper.setTotalCount(0);
        clearSelection();
        imageCount = 0;
        videoCount = 0;
        audioCount = 0;
        documentCount = 0;
        voiceCount = 0;
        databaseCount = 0;
        gifCount = 0;
        profileCount = 0;
        wallpaperCount = 0;
        imageSize = 0;
        videoSize = 0;
        audioSize = 0;
        documentSize = 0;
        gifSize = 0;
        voiceSize = 0;
        databaseSize = 0;
        profileSize = 0;
        wallpaperSize = 0;
        totalBytes = 0;

        // Each scan code gets its own FileScanner instance reporting back to this activity; codes
        // 1 to 9 match the tiles and 10 to 14 are merged into existing tiles by the callbacks.
        new FileScanner(CleanerWhatsMain.this).scan(1);
        new FileScanner(CleanerWhatsMain.this).scan(2);
        new FileScanner(CleanerWhatsMain.this).scan(3);
        new FileScanner(CleanerWhatsMain.this).scan(4);
        new FileScanner(CleanerWhatsMain.this).scan(5);
        new FileScanner(CleanerWhatsMain.this).scan(6);
        new FileScanner(CleanerWhatsMain.this).scan(7);
        new FileScanner(CleanerWhatsMain.this).scan(8);
        new FileScanner(CleanerWhatsMain.this).scan(9);
        new FileScanner(CleanerWhatsMain.this).scan(10);
        new FileScanner(CleanerWhatsMain.this).scan(11);
        new FileScanner(CleanerWhatsMain.this).scan(12);
        new FileScanner(CleanerWhatsMain.this).scan(13);
        new FileScanner(CleanerWhatsMain.this).scan(14);
    }

    /**
     * Returns an adaptive banner size for the container width in density-independent pixels, for
     * example 1080 px at density 2.75 gives 1080 / 2.75 = 392.7, cast to 392.
     */
    private AdSize createAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // onCreate posts loadBannerAd to this container's message queue, so the width is read
        // after the view has been queued for layout; the check below covers a width that is still
        // zero.
        float adWidthPixels = adContainer.getWidth();
        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        // Get the ad size for that width and return it for the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(CleanerWhatsMain.this, adWidth);

    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app process
     * with this action reach eventReceiver; onDestroy unregisters it.
     */
    private void registerEventReceiver() {
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(eventReceiver, new IntentFilter("custom-event-name"));
    }

    /**
     * Builds a fresh AdView in the container, clearing any earlier views first, and sets its size
     * before the load request. A successful load reveals the container and hides the upgrade
     * banner. A failed load adds a StartApp banner at the bottom centre of a separate layout,
     * which is made visible, with the upgrade banner hidden, once that banner receives an ad.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.google_banner_1));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = createAdSize();
        // Set the ad size, load the ad and set the ad listener.
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                final RelativeLayout startAppBannerContainer = findViewById(R.id.startapp_banner);
                Banner startAppBanner = new Banner(CleanerWhatsMain.this);
                RelativeLayout.LayoutParams bannerParameters =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                startAppBannerContainer.addView(startAppBanner, bannerParameters);
                startAppBanner.setBannerListener(new BannerListener() {
                    @Override
                    public void onReceiveAd(View banner) {
                        startAppBannerContainer.setVisibility(View.VISIBLE);
                        proBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {

                    }

                    @Override
                    public void onClick(View view) {

                    }

                    @Override
                    public void onImpression(View view) {

                    }
                });
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                proBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    /**
     * Loads the interstitial once in onCreate. Closing it calls finish, so showing it is the last
     * step of leaving through the back button. If the load fails, a StartApp ad is shown at that
     * moment instead.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_2));
        interstitialAd.loadAd(
                new AdRequest.Builder()
                        .build());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                StartAppAd.showAd(CleanerWhatsMain.this);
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
     * Leaves selection mode, empties selectedTypes and all nine file lists, and restores the
     * normal background on every tile. It runs both when back is pressed in selection mode and at
     * the start of every rescan.
     */
    private void clearSelection() {
        resetSelection();
        selectedTypes.clear();
        videoFiles.clear();
        audioFiles.clear();
        imageFiles.clear();
        voiceFiles.clear();
        documentFiles.clear();
        databaseFiles.clear();
        gifFiles.clear();
        imageFiles.clear();
        profileFiles.clear();
        wallpaperFiles.clear();
        wallpaperLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        voiceLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        videoLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        audioLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        documentLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        databaseLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        gifLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        imageLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
        profileLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
    }

    /**
     * Must run before the ad setup in onCreate, because adsRemoved decides whether any ad code
     * runs; a missing preference counts as false. Registering here pairs with the unregister in
     * onDestroy.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = prefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
    /**
     * Passes the category label as the "name" extra; image, video, audio, document and GIF tiles
     * open the grid viewer.
     */
    private void openFileGrid(String category) {

        Intent intent = new Intent(this, FileDisplayGrid.class);
        intent.putExtra("name", category);
        startActivity(intent);

    }

    /**
     * Used for the voice, database, profile picture and wallpaper tiles, with the label passed the
     * same way as for the grid.
     */
    private void openFileSingle(String category) {

        Intent intent = new Intent(this, FileDisplaySingle.class);
        intent.putExtra("name", category);
        startActivity(intent);

    }

    /**
     * Must run before any ad callback or the adsRemoved check in onCreate, since both use
     * proBanner to hide the upgrade banner.
     */
    public void setupProBanner() {
        proBanner = findViewById(R.id.pro_banner);
        Button upgrade = findViewById(R.id.upgrade);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CleanerWhatsMain.this, InAppBillingActivity.class));
            }
        });
    }

    /**
     * The deletion is wrapped in beginDeletion and endDeletion from the base class and then
     * followed by a full rescan, so the tiles show what is left on disk. For example, with
     * selectedTypes [1, 7], four image files and no GIFs, the four images are deleted, the GIF
     * toast is shown, and every tile is then rebuilt from a new scan. Codes outside 1 to 9 match
     * no case and are skipped.
     */
    public void deleteSelectedFiles(){
        beginDeletion();

        for (int type : selectedTypes) {
            switch (type) {
                case 1:
                    if (imageFiles.size() > 0)
                        FileUtils.deleteAll(imageFiles);
                    else
                        showToast("No image file available for deletion");
                    continue;
                case 2:
                    if (videoFiles.size() > 0)
                        FileUtils.deleteAll(videoFiles);
                    else
                        showToast("No video file available for deletion");
                    continue;
                case 3:
                    if (audioFiles.size() > 0)
                        FileUtils.deleteAll(audioFiles);
                    else
                        showToast("No audio file available for deletion");
                    continue;
                case 4:
                    if (voiceFiles.size() > 0)
                        FileUtils.deleteAll(voiceFiles);
                    else
                        showToast("No voice file available for deletion");
                    continue;
                case 5:
                    if (documentFiles.size() > 0)
                        FileUtils.deleteAll(documentFiles);
                    else
                        showToast("No doc file available for deletion");
                    continue;
                case 6:
                    if (databaseFiles.size() > 0)
                        FileUtils.deleteAll(databaseFiles);
                    else
                        showToast("No database file available for deletion");
                    continue;
                case 7:
                    if (gifFiles.size() > 0)
                        FileUtils.deleteAll(gifFiles);
                    else
                        showToast("No gif available for deletion");
                    continue;
                case 8:
                    if (profileFiles.size() > 0)
                        FileUtils.deleteAll(profileFiles);
                    else
                        showToast("No profile picture available for deletion");
                    continue;
                case 9:
                    if (wallpaperFiles.size() > 0)
                        FileUtils.deleteAll(wallpaperFiles);
                    else
                        showToast("No wallpaper file available for deletion");
                    break;
            }
        }

        endDeletion();
        restartScan();

    }

    /**
     * Does nothing unless an interstitial has been created and has finished loading. The
     * one-second delay keeps the loading dialog on screen before the ad; the Handler posts to the
     * thread that called this, which is the main thread when called from onBackPressed.
     */
    public void showInterstitial() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                loadingDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        DialogUtils.dismissSafely(loadingDialog);
                        interstitialAd.show();
                    }
                }, 1000);
            }
        }

    }

    /**
     * The overall file count in prefsHelper and its label are updated on every call. Per-tile
     * figures and totalBytes are added only outside selection mode, so results that arrive while
     * tiles are selected are left out of those sums. For example, code 1 reporting 5 files of 2 MB
     * and then code 12 reporting 3 files of 1 MB leaves the image tile at 8 files with formatSize
     * of 3 MB.
     */
    @Override
    public void onFilesCounted(int category, int count, long size) {
        prefsHelper.setTotalCount(prefsHelper.getTotalCount() + count);


        this.totalFilesText.setText(getResources().getString(R.string.total_files_count) + prefsHelper.getTotalCount());

        if (!selectionMode) {
            switch (category) {
                case 1:
                    imageSize += size;
                    imageCount += count;
                    totalBytes += size;
                    // A tile whose accumulated count is zero or below shows the no-file string
                    // instead of a count and size.
                    if (imageCount <= 0)
                        imageDetails.setText(getResources().getString(R.string.no_file));
                    else
                        imageDetails.setText(imageCount + " files" + " | " + FileUtils.formatSize(imageSize));
                    break;

                case 2:
                    videoSize += size;
                    videoCount += count;
                    totalBytes += size;
                    if (videoCount <= 0)
                        videoDetails.setText(getResources().getString(R.string.no_file));
                    else
                        videoDetails.setText(videoCount + " files" + " | " + FileUtils.formatSize(videoSize));

                    break;
                case 3:
                    audioSize += size;
                    audioCount += count;
                    totalBytes += size;
                    if (audioCount <= 0)
                        audioDetails.setText(getResources().getString(R.string.no_file));
                    else
                        audioDetails.setText(audioCount + " files" + " | " + FileUtils.formatSize(audioSize));
                    break;
                case 4:
                    voiceSize += size;
                    voiceCount += count;
                    totalBytes += size;
                    if (voiceCount <= 0)
                        voiceDetails.setText(getResources().getString(R.string.no_file));
                    else
                        voiceDetails.setText(voiceCount + " files" + " | " + FileUtils.formatSize(voiceSize));

                    break;
                case 5:
                    documentSize += size;
                    documentCount += count;
                    totalBytes += size;
                    if (documentCount <= 0)
                        documentDetails.setText(getResources().getString(R.string.no_file));
                    else
                        documentDetails.setText(documentCount + " files" + " | " + FileUtils.formatSize(documentSize));

                    break;
                case 6:
                    databaseSize += size;
                    databaseCount += count;
                    totalBytes += size;
                    if (databaseCount <= 0)
                        databaseDetails.setText(getResources().getString(R.string.no_file));
                    else
                        databaseDetails.setText(databaseCount + " files" + " | " + FileUtils.formatSize(databaseSize));

                    break;
                case 7:
                    gifSize += size;
                    gifCount += count;
                    totalBytes += size;
                    if (gifCount <= 0)
                        gifDetails.setText(getResources().getString(R.string.no_file));
                    else
                        gifDetails.setText(gifCount + " files" + " | " + FileUtils.formatSize(gifSize));

                    break;

                case 8:
                    profileSize += size;
                    profileCount += count;
                    totalBytes += size;
                    if (profileCount <= 0)
                        profileDetails.setText(getResources().getString(R.string.no_file));
                    else
                        profileDetails.setText(profileCount + " files" + " | " + FileUtils.formatSize(profileSize));

                    break;
                case 9:
                    wallpaperSize += size;
                    wallpaperCount += count;
                    totalBytes += size;
                    if (wallpaperCount <= 0)
                        wallpaperDetails.setText(getResources().getString(R.string.no_file));
                    else
                        wallpaperDetails.setText(wallpaperCount + " files" + " | " + FileUtils.formatSize(wallpaperSize));

                    break;
                // Codes 10 to 14 add into the same counters as GIF, video, image, audio and
                // document, so each of those tiles shows the combined total from two scans.
                case 10:
                    gifSize += size;
                    gifCount += count;
                    totalBytes += size;
                    if (gifCount <= 0)
                        gifDetails.setText(getResources().getString(R.string.no_file));
                    else
                        gifDetails.setText(gifCount + " files" + " | " + FileUtils.formatSize(gifSize));

                    break;
                case 11:
                    videoSize += size;
                    videoCount += count;
                    totalBytes += size;
                    if (videoCount <= 0)
                        videoDetails.setText(getResources().getString(R.string.no_file));
                    else
                        videoDetails.setText(videoCount + " files" + " | " + FileUtils.formatSize(videoSize));


                    break;
                case 12:
                    imageSize += size;
                    imageCount += count;
                    totalBytes += size;
                    if (imageCount <= 0)
                        imageDetails.setText(getResources().getString(R.string.no_file));
                    else
                        imageDetails.setText(imageCount + " files" + " | " + FileUtils.formatSize(imageSize));


                    break;
                case 13:
                    audioSize += size;
                    audioCount += count;
                    totalBytes += size;
                    if (audioCount <= 0)
                        audioDetails.setText(getResources().getString(R.string.no_file));
                    else
                        audioDetails.setText(audioCount + " files" + " | " + FileUtils.formatSize(audioSize));


                    break;
                case 14:
                    documentSize += size;
                    documentCount += count;
                    totalBytes += size;
                    if (documentCount <= 0)
                        documentDetails.setText(getResources().getString(R.string.no_file));
                    else
                        documentDetails.setText(documentCount + " files" + " | " + FileUtils.formatSize(documentSize));


                    break;
            }

            // Relies on formatSize putting a single space between the number and the unit; the two
            // parts go into separate header views.
            String[] sizeParts = FileUtils.formatSize(totalBytes).split(" ");
            totalSizeText.setText(sizeParts[0]);
            sizeUnitText.setText(" " + sizeParts[1]);
        }
    }

    /**
     * Appends rather than replaces, so results from paired codes, such as 1 and 12, end up in one
     * list. These lists stay filled only until the next clearSelection.
     */
    @Override
    public void onFilesSaved(ArrayList<File> files, int category, String parentFolderName) {
        switch (category) {
            case 1:
                imageFiles.addAll(files);
                break;
            case 2:
                videoFiles.addAll(files);
                break;
            case 3:
                audioFiles.addAll(files);
                break;
            case 4:
                voiceFiles.addAll(files);
                break;
            case 5:
                documentFiles.addAll(files);
                break;
            case 6:
                databaseFiles.addAll(files);
                break;
            case 7:
                gifFiles.addAll(files);
                break;

            case 8:
                profileFiles.addAll(files);
                break;
            case 9:
                wallpaperFiles.addAll(files);
                break;

            case 10:
                gifFiles.addAll(files);
                break;

            case 11:
                videoFiles.addAll(files);
                break;

            case 12:
                imageFiles.addAll(files);
                break;

            case 13:
                audioFiles.addAll(files);
                break;

            case 14:
                documentFiles.addAll(files);
                break;

        }
    }

    /**
     * A failed scan only hides that tile's progress spinner; its count and size text keep whatever
     * was already added.
     */
    @Override
    public void onError(int category) {
        switch (category) {
            case 1:
                imageProgress.setVisibility(View.GONE);
                break;
            case 2:
                videoProgress.setVisibility(View.GONE);
                break;
            case 3:
                audioProgress.setVisibility(View.GONE);
                break;
            case 4:
                voiceProgress.setVisibility(View.GONE);
                break;
            case 5:
                documentProgress.setVisibility(View.GONE);
                break;
            case 6:
                databaseProgress.setVisibility(View.GONE);
                break;
            case 7:
                gifProgress.setVisibility(View.GONE);
                break;
            case 8:
                profileProgress.setVisibility(View.GONE);
                break;
            case 9:
                wallpaperProgress.setVisibility(View.GONE);
                break;

            case 10:
                gifProgress.setVisibility(View.GONE);
                break;

            case 11:
                videoProgress.setVisibility(View.GONE);
                break;

            case 12:
                imageProgress.setVisibility(View.GONE);
                break;
            case 13:
                audioProgress.setVisibility(View.GONE);
                break;
            case 14:
                documentProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * In selection mode, back clears the selection and the activity stays open. Otherwise the
     * interstitial is shown only when it is loaded and INTERSTITIAL_COUNTER equals
     * INTERSTITIAL_INTERVAL; the counter is reset to 1, and finish happens when the ad closes. In
     * every other case the activity finishes at once.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode) {
            clearSelection();
        } else {
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                        AppConstants.INTERSTITIAL_COUNTER = 1;
                        showInterstitial();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }
    /**
     * Read from preferences in loadPreferences and updated by onSharedPreferenceChanged; when
     * true, no ad views or interstitial are created.
     */
    private boolean adsRemoved = false;

    /**
     * The delete tile opens a separate screen with the event string that eventReceiver waits for.
     * Every other tile either toggles its selection or opens its viewer, depending on
     * selectionMode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deleteFile:
                Intent intent = new Intent(this, ChatMessageDeleteActivity.class);
                intent.putExtra("file_type", "cleaner_whatsapp");
                startActivity(intent);
                break;
            case R.id.rl_Image:
                if (selectionMode) {
                    if (selectedTypes.contains(1)) {
                        imageLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        // Removes by position found with indexOf; calling remove(1) directly on
                        // this Integer list would pick the remove(int index) overload and drop the
                        // wrong element.
                        selectedTypes.remove(selectedTypes.indexOf(1));
                        // Deselecting the last tile leaves selection mode, so later taps open
                        // viewers again.
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        imageLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(1);
                    }
                } else
                    openFileGrid("Image");

                break;
            case R.id.rl_Video:
                if (selectionMode) {
                    if (selectedTypes.contains(2)) {
                        videoLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(2));
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        videoLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(2);
                    }
                } else
                    openFileGrid("Video");

                break;

            case R.id.rl_Audio:
                if (selectionMode) {
                    if (selectedTypes.contains(3)) {
                        audioLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(3));
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        audioLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(3);
                    }
                } else
                    openFileGrid("Audio");

                break;
            case R.id.rl_Voice:
                if (selectionMode) {
                    if (selectedTypes.contains(4)) {
                        voiceLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(4));
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        voiceLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(4);
                    }
                } else
                    openFileSingle("Voice");

                break;
            case R.id.rl_Document:
                if (selectionMode) {
                    if (selectedTypes.contains(5)) {
                        documentLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(5));
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        documentLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(5);
                    }
                } else
                    openFileGrid("Doc");

                break;
            case R.id.rl_DataBase:
                if (selectionMode) {
                    if (selectedTypes.contains(6)) {
                        databaseLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(6));
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        databaseLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(6);
                    }
                } else
                    openFileSingle("Database");

                break;
            case R.id.rl_GIF:
                if (selectionMode) {
                    if (selectedTypes.contains(7)) {
                        gifLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(7));
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        gifLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(7);
                    }
                } else
                    openFileGrid("Gif");

                break;
            case R.id.rl_Profile:
                if (selectionMode) {
                    if (selectedTypes.contains(8)) {
                        profileLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        selectedTypes.remove(selectedTypes.indexOf(8));
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        profileLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                        selectedTypes.add(8);
                    }
                } else
                    openFileSingle("ProfilePic");
                break;

            // Removes or adds the code before recolouring, the reverse of the other tiles, with
            // the same end state.
            case R.id.rl_Wallpaper:
                if (selectionMode) {
                    if (selectedTypes.contains(9)) {
                        selectedTypes.remove(selectedTypes.indexOf(9));
                        wallpaperLayout.setBackgroundColor(getResources().getColor(R.color.background_list));
                        if (selectedTypes.size() <= 0)
                            resetSelection();
                    } else {
                        selectedTypes.add(9);
                        wallpaperLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                    }
                } else
                    openFileSingle("WallPaper");
                break;
        }
    }

    /**
     * The order matters: preferences first so adsRemoved is known, then the upgrade banner and
     * ads, then the lists and views, then prefsHelper, and only then restartScan, which needs all
     * of them. The receiver is registered last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_activity_cleaner_list);

        loadPreferences();
        setupProBanner();
        loadingDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);

        if (adsRemoved) {
            proBanner.setVisibility(View.GONE);
        } else {
            // Mobile ads are initialised only when ads are not removed; the completion callback
            // does nothing, and the banner load does not wait for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
            // adContainer is looked up only on this branch, so createAdSize and loadBannerAd are
            // reached only when ads are enabled.
            adContainer = findViewById(R.id.ad_view_container);
            // Posting delays the banner load until the container has been queued for layout, which
            // gives createAdSize a better chance of a real width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }

        if (!adsRemoved) {
            AdHelper.initialize(this);
            loadInterstitialAd();
        }

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Whats Cleaner");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The lists must exist before restartScan, since clearSelection calls clear on each of
        // them.
        selectedTypes = new ArrayList<>();
        imageFiles = new ArrayList<>();
        videoFiles = new ArrayList<>();
        profileFiles = new ArrayList<>();
        documentFiles = new ArrayList<>();
        databaseFiles = new ArrayList<>();
        audioFiles = new ArrayList<>();
        gifFiles = new ArrayList<>();
        wallpaperFiles = new ArrayList<>();
        voiceFiles = new ArrayList<>();

        imageDetails = findViewById(R.id.tv_ImageDetails);
        videoDetails = findViewById(R.id.tv_VideoDetails);
        audioDetails = findViewById(R.id.tv_AudioDetails);
        voiceDetails = findViewById(R.id.tv_VoiceDetails);
        documentDetails = findViewById(R.id.tv_DocumentDetails);
        databaseDetails = findViewById(R.id.tv_DataBaseDetails);
        gifDetails = findViewById(R.id.tv_GIFDetails);
        profileDetails = findViewById(R.id.tv_ProfileDetails);
        wallpaperDetails = findViewById(R.id.tv_WallpaperDetails);

        totalFilesText = findViewById(R.id.totalFiles);
        totalSizeText = findViewById(R.id.totalMB);
        sizeUnitText = findViewById(R.id.filetextMB);
        imageLayout = findViewById(R.id.rl_Image);
        videoLayout = findViewById(R.id.rl_Video);
        audioLayout = findViewById(R.id.rl_Audio);
        voiceLayout = findViewById(R.id.rl_Voice);
        documentLayout = findViewById(R.id.rl_Document);
        databaseLayout = findViewById(R.id.rl_DataBase);
        gifLayout = findViewById(R.id.rl_GIF);
        profileLayout = findViewById(R.id.rl_Profile);
        wallpaperLayout = findViewById(R.id.rl_Wallpaper);

        // Hidden until a long press selects a tile; resetSelection hides it again.
        deleteFolderLayout = findViewById(R.id.deleteFolder);
        deleteFolderLayout.setVisibility(View.GONE);
        deleteFolderLayout.setOnLongClickListener(this::onLongClick);

        // The delete tile routes its clicks to onClick, where its own case opens the delete
        // screen.
        deleteFileLayout = findViewById(R.id.deleteFile);
        deleteFileLayout.setOnClickListener(this::onClick);

        imageLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        documentLayout.setOnClickListener(this);
        databaseLayout.setOnClickListener(this);
        gifLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        wallpaperLayout.setOnClickListener(this);

        // A long press on any tile enters selection mode through onLongClick, which returns true
        // so the press is consumed.
        imageLayout.setOnLongClickListener(this);
        videoLayout.setOnLongClickListener(this);
        audioLayout.setOnLongClickListener(this);
        voiceLayout.setOnLongClickListener(this);
        documentLayout.setOnLongClickListener(this);
        databaseLayout.setOnLongClickListener(this);
        gifLayout.setOnLongClickListener(this);
        profileLayout.setOnLongClickListener(this);
        wallpaperLayout.setOnLongClickListener(this);

        // Each spinner is hidden by onError when its scan fails.
        imageProgress = findViewById(R.id.pbImage);
        videoProgress = findViewById(R.id.pbVideo);
        audioProgress = findViewById(R.id.pbAudio);
        voiceProgress = findViewById(R.id.pbVoice);
        documentProgress = findViewById(R.id.pbDocument);
        databaseProgress = findViewById(R.id.pbDatabase);
        gifProgress = findViewById(R.id.pbGIF);
        profileProgress = findViewById(R.id.pbProfile);
        wallpaperProgress = findViewById(R.id.pbWallpaper);

        // Created before restartScan because the rescan begins by resetting the total count it
        // stores.
        prefsHelper = new PrefsHelper(this);
        restartScan();
        registerEventReceiver();
    }

    /**
     * Per-tile labels with text in the form "N files | size", rewritten on every onFilesCounted
     * call outside selection mode.
     */
    private TextView voiceDetails;
    private TextView imageDetails;
    private TextView videoDetails;
    private TextView audioDetails;
    private TextView documentDetails;
    private TextView databaseDetails;
    private TextView gifDetails;
    private TextView profileDetails;
    private TextView wallpaperDetails;


    /**
     * Per-tile count and byte totals that only grow inside onFilesCounted; restartScan is the one
     * place they return to zero.
     */
    private int audioCount = 0;
    private long audioSize = 0;

    private int databaseCount = 0;
    private long databaseSize = 0;
    private int documentCount = 0;
    private long documentSize = 0;

    private long gifSize = 0;
    private int gifCount = 0;

    private int imageCount = 0;
    private long imageSize = 0;
    private int profileCount = 0;
    private long profileSize = 0;

    private int videoCount = 0;
    private long videoSize = 0;
    private int voiceCount = 0;
    private long voiceSize = 0;
    private int wallpaperCount = 0;
    private long wallpaperSize = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cleaner_menu_setting, menu);
        return true;
    }

    /**
     * The AdView is destroyed before super.onDestroy; the receiver and preference listener
     * registered in onCreate are released after it.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

    }

    /**
     * Sticky events are delivered again each time this activity registers in onStart. Setting the
     * code to 0 after a rescan stops that same event from starting another rescan on the next
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CleanerEvent event) {
        if (event.getCode() == 8888L) {
            restartScan();
            event.setCode(0L);
        }
    }

    /**
     * Each long press enters selection mode, highlights the tile and shows the delete layout. A
     * tile already selected is not added again.
     */
    @Override
    public boolean onLongClick(View view) {
        // Every tile case sets selectionMode, adds its code if absent, highlights itself and shows
        // the delete layout; other views, such as the delete folder layout, match no case.
        switch (view.getId()) {
            case R.id.rl_Image:
                selectionMode = true;
                if (!selectedTypes.contains(1)) selectedTypes.add(1);
                imageLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_Video:
                selectionMode = true;
                if (!selectedTypes.contains(2)) selectedTypes.add(2);
                videoLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_Audio:
                selectionMode = true;
                if (!selectedTypes.contains(3)) selectedTypes.add(3);
                audioLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_Voice:
                selectionMode = true;
                if (!selectedTypes.contains(4)) selectedTypes.add(4);
                voiceLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_Document:
                selectionMode = true;
                if (!selectedTypes.contains(5)) selectedTypes.add(5);
                documentLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_DataBase:
                selectionMode = true;
                if (!selectedTypes.contains(6)) selectedTypes.add(6);
                databaseLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_GIF:
                selectionMode = true;
                if (!selectedTypes.contains(7)) selectedTypes.add(7);
                gifLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_Profile:
                selectionMode = true;
                if (!selectedTypes.contains(8)) selectedTypes.add(8);
                profileLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_Wallpaper:
                selectionMode = true;
                if (!selectedTypes.contains(9)) selectedTypes.add(9);
                wallpaperLayout.setBackgroundColor(getResources().getColor(R.color.Trans));
                deleteFolderLayout.setVisibility(View.VISIBLE);
                break;
        }
        // Returning true consumes the long press, so no click follows it and the tile is not
        // toggled off again.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar up button finishes directly and does not pass through the selection or
            // interstitial logic in onBackPressed.
            case android.R.id.home:
                finish();
                break;
            case R.id.setting:
                startActivity(new Intent(this, SettingNotiActivity.class));
                break;
        }
        // The super call runs for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pausing the banner before super.onPause pairs with resuming it after super.onResume.
     */
    @Override
    public void onPause() {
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

    /**
     * Only the ad-removal key matters here; recreate runs onCreate again, which reads the new
     * value and sets ads up or skips them.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = prefs.getBoolean(key, false);
            recreate();
        }
    }

    /**
     * Events, including the sticky CleanerEvent, reach onEvent only between this registration and
     * the unregister in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unregistering, any sticky StickyEvent is removed, so it is not delivered again
        // when the activity next registers.
        EventBus.getDefault().unregister(this);
        StickyEvent stickyEvent = EventBus.getDefault().getStickyEvent(StickyEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }
}
