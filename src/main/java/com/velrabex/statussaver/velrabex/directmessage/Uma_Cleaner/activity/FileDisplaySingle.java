/*
 * Lists the files of one cleaner category (Voice, Database, WallPaper or ProfilePic) in a
 * three-column grid, with the category taken from the "name" intent extra. onCreate reads the
 * remove-ads preference, sets up banner and interstitial ads unless they are removed, then builds
 * the toolbar and adapter, shows progress and starts a FileScanner. The scanner reports back
 * through onFilesSaved, which hides progress and hands the list to the adapter. CleanerEvent codes
 * on EventBus switch selection mode on and off, and a local broadcast carrying
 * "clean_display_single" makes the adapter delete the selection. Back and Up may show an
 * interstitial, and closing it finishes the activity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.CleanerEvent;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.FileScanner;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.StickyEvent;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.adapter.FileGridAdapter;
import com.velrabex.statussaver.velrabex.directmessage.callbacks.FileOperationListener;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDisplaySingle extends BaseActivity implements FileOperationListener, FileGridAdapter.GalleryItemListener, SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Assigned only in the ads branch of onCreate; createAdSize reads its width, so loadBannerAd
     * must not run before this is set.
     */
    private FrameLayout adContainer;

    public AdView adView;
    public InterstitialAd interstitialAd;

    FileGridAdapter adapter;
    public TextView countText;
    private TextView noCreationText;
    private LinearLayout proBanner;
    SpotsDialog progressDialog;

    public String displayName;
    private String fileType;

    /**
     * Decides which menu onCreateOptionsMenu inflates and whether Back clears the selection or
     * leaves the screen.
     */
    private  boolean selectionMode = false;

    /**
     * Read once in setupPreferences; both the banner setup and the interstitial load in onCreate
     * are skipped when it is true.
     */
    private boolean adsRemoved = false;

    /**
     * Converts the container width from pixels to dp by dividing by density and truncating. If the
     * container has not been laid out yet its width is 0, so the full screen width is used
     * instead. Example: 1080 px at density 2.75 gives 392.7, cast to 392 dp.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Acts only on the "clean_display_single" value of the listenerEvent extra, the same string
     * onOptionsItemSelected passes as file_type to ChatMessageDeleteActivity. Voice
     * (case-insensitive) uses deleteSelectedVoice, and every other category uses deleteSelected.
     */
    public BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("listenerEvent");
            if (event != null) {
                switch (event) {
                    case "clean_display_single":
                        if (displayName.equalsIgnoreCase("Voice")){
                            adapter.deleteSelectedVoice();
                        } else {
                            adapter.deleteSelected();
                        }
                        break;
                }
            }
        }
    };
    /**
     * Listens for the "custom-event-name" action; onDestroy unregisters it.
     */
    private void registerEventReceiver(){
        LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver, new IntentFilter("custom-event-name"));
    }


    /**
     * Called through adContainer.post so that the container has a measured width for createAdSize.
     * removeAllViews keeps at most one AdView in the container when this runs again.
     */
    private void loadBannerAd(){
        adView = new AdView(this);
        adView.setAdUnitId(getString( R.string.google_banner_1));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The container becomes visible only on a successful load, and the upgrade banner
                // is then hidden in its place.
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

            // Falls back to a StartApp banner when the AdMob banner fails
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each AdMob failure adds a new StartApp Banner at the bottom centre of the
                // startapp_banner layout. A received ad swaps that layout in for the upgrade
                // banner the same way the AdMob path does.
                RelativeLayout startAppContainer= findViewById(R.id.startapp_banner);
                BannerStandard banner = new Banner(FileDisplaySingle.this);
                RelativeLayout.LayoutParams bannerParameters =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                startAppContainer.addView(banner, bannerParameters);
                banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {
                        startAppContainer.setVisibility(View.VISIBLE);
                        proBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {

                    }

                    @Override
                    public void onImpression(View view) {

                    }

                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        });
    }

    /**
     * Loaded once in onCreate when ads are not removed. If loading fails, a StartApp ad is shown
     * straight away. Closing a shown interstitial calls finish, so showing it is how Back and Up
     * leave the screen on that path.
     */
    private void loadInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_2));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                StartAppAd.showAd(FileDisplaySingle.this);
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    // Starts the scan for the current file type; results arrive in onFilesSaved
    private void scanFilesForType() {
        // The numeric category passed to scan must match the cases in onFilesSaved: Voice 4,
        // Database 6, ProfilePic 8, WallPaper 9. A type outside these four starts no scan, so no
        // onFilesSaved call follows.
        switch (fileType){
            case "Voice":
                new FileScanner(this, true).scan(4);
                break;
            case "Database":
                new FileScanner(this, true).scan(6);
                break;
            case "WallPaper":
                new FileScanner(this, true).scan(9);
                break;
            case "ProfilePic":
                new FileScanner(this, true).scan(8);
                break;
        }
    }

    /**
     * Copies the flag into AdRemovalFlag and registers this activity as a listener, so later
     * changes reach onSharedPreferenceChanged. onDestroy removes the listener.
     */
    private void setupPreferences(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(FileDisplaySingle.this);

        adsRemoved = sharedPref.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);

        AdRemovalFlag.setAdRemoved(adsRemoved);

        sharedPref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_own_gallary_single);

        // Must come before the ads branch below, which tests adsRemoved, and setupProBanner must
        // come before proBanner is hidden.
        setupPreferences();

        setupProBanner();

        // Used by showInterstitial as a one-second cover before the ad appears.
        progressDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
        if(adsRemoved){
            proBanner.setVisibility(View.GONE);
        } else {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());

            adContainer = findViewById(R.id.ad_view_container);

            // Posting defers loadBannerAd until after the first layout pass, when getWidth can
            // return the real container width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }

        if (!adsRemoved) loadInterstitialAd();

        if (getIntent() != null) {
            // displayName also serves as fileType for scanning and item clicks. The title is the
            // name unchanged for Database, "Profile Photos" for ProfilePic, and otherwise the name
            // plus "s" (e.g. "Voice" becomes "Voices").
            displayName = getIntent().getStringExtra("name");
            fileType = displayName;
            Toolbar toolbar = findViewById(R.id.toolbar);

            if (displayName.equalsIgnoreCase("Database")) {
                toolbar.setTitle(displayName);
            } else if (displayName.equalsIgnoreCase("ProfilePic")) {
                toolbar.setTitle("Profile Photos");
            } else {
                toolbar.setTitle(displayName + "s");
            }
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            noCreationText = findViewById(R.id.noCreation);
            noCreationText.setVisibility(View.GONE);
            countText = findViewById(R.id.count);
            RecyclerView singleRecyclerView = findViewById(R.id.recycler_View);
            // Three columns scrolling vertically.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
            singleRecyclerView.setLayoutManager(layoutManager);
            // The adapter field is set here and later used by the broadcast receiver, the menu
            // actions and the event handler.
            singleRecyclerView.setAdapter(adapter = new FileGridAdapter(this, this));
            // Shown before the scan starts; onFilesSaved hides it for every category.
            showProgress();
            scanFilesForType();
            registerEventReceiver();
        }

    }

    /**
     * The upgrade button opens InAppBillingActivity whether or not ads are removed.
     */
    public void setupProBanner(){
        proBanner = findViewById(R.id.pro_banner);

        Button upgradeButton = findViewById(R.id.upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FileDisplaySingle.this, InAppBillingActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Outside selection mode the menu is left empty. invalidateOptionsMenu calls in onEvent
        // and onBackPressed rerun this method to add or remove the actions.
        if(selectionMode) {
            if (displayName.equalsIgnoreCase("Database")) {
                getMenuInflater().inflate(R.menu.cleaner_whats_cleaner_database_menu, menu);
            } else {
                getMenuInflater().inflate(R.menu.cleaner_whats_cleaner_menu, menu);
            }
        }
        return true;
    }


    /**
     * Does nothing unless an interstitial exists and isLoaded() holds. The dialog stays up for 1000 ms
     * before it is dismissed and show() is called; the Handler is created on the main thread, so the
     * runnable runs there.
     */
    public void showInterstitial(){
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    DialogUtils.dismissSafely(progressDialog);
                    interstitialAd.show();
                }
            }, 1000);
        }
    }

    @Override
    public void onBackPressed() {

        // In selection mode Back only clears the selection and keeps the screen open.
        if (selectionMode) {
            selectionMode = false;
            invalidateOptionsMenu();
            adapter.clearSelection();
            return;
        }

        // The interstitial path is taken only when both AppConstants values are equal, and
        // INTERSTITIAL_COUNTER is then set to 1. That is a shared static, so the change holds
        // beyond this screen.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if(AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                AppConstants.INTERSTITIAL_COUNTER = 1;
                showInterstitial();
            } else {
                // When the values differ the screen closes without an ad and INTERSTITIAL_COUNTER
                // is left unchanged.
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    public void onDestroy() {
        // The AdView is destroyed before super.onDestroy. The receiver and preference listener are
        // released afterwards, matching their registration in onCreate.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuid = item.getItemId();
        // No return here; the later checks compare other ids, so control ends at the super call.
        if (menuid == R.id.share){
            adapter.shareSelected();

        }

        if (menuid == R.id.delete){
            // Passes the selected count to the confirmation screen; the "clean_display_single" tag
            // is the event the receiver above reacts to.
            Intent intent = new Intent(this, ChatMessageDeleteActivity.class);
            intent.putExtra("file_type", "clean_display_single");
            intent.putExtra("count", adapter.getSelectedCount());
            startActivity(intent);
        }

        // Up uses the same interstitial rule as onBackPressed but skips the selection-mode check,
        // so it leaves even while items are selected.
        if (item.getItemId() == android.R.id.home) {

            if (interstitialAd != null && interstitialAd.isLoaded()) {
                if(AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                    AppConstants.INTERSTITIAL_COUNTER = 1;
                    showInterstitial();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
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
        // recreate rebuilds the activity, so onCreate reads the new value and adds or drops the
        // ads.
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(key, false);
            recreate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop. Because onEvent is sticky, the latest sticky
        // CleanerEvent is delivered again on each register.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Any StickyEvent still held is passed to removeStickyEvent on every stop, so it is not
        // left over for the next start.
        StickyEvent stickyEvent = EventBus.getDefault().getStickyEvent(StickyEvent.class);
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    // 9999 enables selection mode, 8888 leaves it, 9001 rescans after a deletion
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(CleanerEvent event) {
        // Setting the code to 100 changes the sticky event object, so if it is delivered again on
        // the next register it no longer turns on selection mode.
        if (event.getCode() == 9999L) {
            selectionMode = true;
            invalidateOptionsMenu();
            event.setCode(100L);
        } else if (event.getCode() == 8888L){
            selectionMode = false;
            invalidateOptionsMenu();
            adapter.clearSelection();
        } else if (event.getCode() == 9001L){
            // With MAIN_ORDERED, the posted 8888 is queued on the main thread and reaches this
            // subscriber after this call returns. Trace: 9001 starts a rescan now, then 8888
            // arrives and leaves selection mode and clears the selection.
            EventBus.getDefault().postSticky(new CleanerEvent(8888L));
            scanFilesForType();
        }
    }

    @Override
    public void onSelectionChanged(int count) {
    }

    @Override
    public void onFilesCounted(int category, int count, long size) {

    }

    @Override
    public void onError(int category) {
    }

    @Override
    public void onFilesSaved(ArrayList<File> itemList, int category, String folderName) {
        hideProgress();
        // Every result goes to the adapter; the "no creation" text shows only for an empty one.
        noCreationText.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.GONE);
        // Maps the numeric category back to the type string the adapter expects. An unmatched
        // category changes only the empty-text visibility and leaves the adapter's list as it was.
        switch (category){
            case 4:
                adapter.setFiles(itemList, "Voice");
                break;
            case 9:
                adapter.setFiles(itemList, "WallPaper");
                break;
            case 8:
                adapter.setFiles(itemList, "ProfilePic");
                break;
            case 6:
                adapter.setFiles(itemList, "Database");
                break;
        }
    }

    @Override
    public void onItemClick(File file) {
        // Only WallPaper and ProfilePic open ImagePreview, with the file path in the "fileuri"
        // extra; Voice and Database show a toast instead.
        switch (fileType) {
            case "Voice":
                Toast.makeText(this, "Can't open voice files, you can only delete!", Toast.LENGTH_LONG).show();
                break;
            case "WallPaper": {
                Intent imagePreview = new Intent(FileDisplaySingle.this, ImagePreview.class);
                imagePreview.putExtra("fileuri", file.getPath());
                startActivity(imagePreview);
                break;
            }
            case "ProfilePic": {
                Intent imagePreview = new Intent(FileDisplaySingle.this, ImagePreview.class);
                imagePreview.putExtra("fileuri", file.getPath());
                startActivity(imagePreview);
                break;
            }
            case "Database":
                Toast.makeText(this, "Can't open database files!", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
