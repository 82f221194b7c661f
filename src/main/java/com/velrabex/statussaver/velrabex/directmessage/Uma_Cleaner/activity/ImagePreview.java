/*
 * Shows one image file from a filesystem path passed in the launching intent, with share and
 * delete actions and, unless the remove-ads preference is set, a banner and an interstitial ad.
 * Deletion takes two steps: the delete button only opens ChatMessageDeleteActivity, and the file
 * is removed when a local broadcast carrying the event "clean_image_preview" reaches
 * deleteReceiver, which calls deleteImage on the stored path. Back and the home button share one
 * exit path that may show the interstitial first, and closing that ad finishes the activity. A
 * change to the remove-ads preference recreates the activity, so onCreate runs again with the new
 * flag.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Cleaner.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.allenxuan.xuanyihuang.xuanimageview.XuanImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.squareup.picasso.Picasso;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.BannerLoader;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.cleaner.CleanerEvent;
import com.velrabex.statussaver.velrabex.directmessage.files.MediaFileDeleter;

import org.greenrobot.eventbus.EventBus;

import dmax.dialog.SpotsDialog;

import java.io.File;

/**
 * Implements the preference listener itself: loadPreferences registers it and onDestroy
 * unregisters it, so the remove-ads flag is watched only while this screen exists.
 */
public class ImagePreview extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set from the "fileuri" extra in onCreate and read later by deleteReceiver; when it stays
     * null no image is loaded and no button gets a click listener, including back.
     */
    public String filePath;
    public AdView adView;
    private XuanImageView imageView;
    SpotsDialog loadingDialog;
    private FrameLayout adContainer;
    private ImageView backButton, shareButton, deleteButton;
    private RelativeLayout deleteOptionLayout;
    /**
     * When true, the delete option row is hidden, so the delete flow cannot start from this
     * screen.
     */
    boolean isVideoGallery = false;
    public InterstitialAd interstitialAd;

    /**
     * Turns the container width from pixels into dp for an adaptive banner; for example, a 1080 px
     * container at density 2.625 gives 1080 / 2.625 = 411.43, and the cast truncates this to 411
     * dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // Before layout the container width is 0, so the full screen width is used instead;
        // onCreate posts loadBannerAd onto the container so that the real width is usually known
        // by then.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The action string must equal the one used by whatever sends the delete broadcast, or
     * deleteReceiver never fires; onDestroy removes this registration.
     */
    private void registerDeleteReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("custom-event-name"));
    }

    /**
     * Acts only on the "clean_image_preview" event; a missing extra or any other value is ignored,
     * and the path it deletes is the filePath field as set in onCreate.
     */
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String event = intent.getStringExtra("listenerEvent");
            if (event != null) {
                switch (event) {
                    case "clean_image_preview":
                        deleteImage(filePath);
                        break;
                }
            }

        }
    };

    /**
     * Creates a fresh AdView on every call and makes it the container's only child, so the pause,
     * resume and destroy calls below always reach the banner currently on screen.
     */
    private void loadBannerAd() {

        // onPause, onResume and onDestroy act on this preview's own banner.
        adView = new AdView(ImagePreview.this);
        adView.setAdUnitId(getString(R.string.google_banner_1));
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Get the adaptive ad size.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Create a generic request for the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load an adaptive ad into the AdView.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // The container becomes visible only after an ad has actually loaded.
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {


            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On a load failure the work is handed to BannerLoader with this activity.
                BannerLoader.loadBanner(ImagePreview.this);
            }

            @Override
            public void onAdLeftApplication() {
            }

        });
    }

    /**
     * Must be filled by loadPreferences before onCreate reaches its ad checks, because every ad
     * call in onCreate depends on it.
     */
    private boolean isAdsRemoved = false;

    /**
     * The failure callback runs when loading fails, which happens during onCreate rather than when
     * the user leaves the screen; onAdClosed finishes the activity because the ad is only shown on
     * the way out.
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
                StartAppAd.showAd(ImagePreview.this);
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
     * Reads the remove-ads flag, publishes it through AdRemovalFlag for other code, and starts
     * listening for later changes.
     */
    private void loadPreferences() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        isAdsRemoved = sharedPrefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(isAdsRemoved);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressLint("ResourceType")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_image_preview);
        // Has to come before the isAdsRemoved checks below, since the field defaults to false
        // until this call.
        loadPreferences();
        // Built whether or not ads are removed; showInterstitialAd shows it for one second before
        // the ad.
        loadingDialog = new SpotsDialog(ImagePreview.this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
        if (!isAdsRemoved) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
            // adContainer is assigned only in this branch, so getAdSize and loadBannerAd can only
            // be reached when ads are on.
            adContainer = findViewById(R.id.ad_view_container);
            adContainer.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            loadBannerAd();
                        }
                    });
        }

        if (!isAdsRemoved) {
            loadInterstitialAd();
        }
        imageView = findViewById(R.id.image);
        deleteOptionLayout = findViewById(R.id.del_option);
        deleteButton = findViewById(R.id.delete);
        shareButton = findViewById(R.id.share);
        XuanImageView xuanImageView = new XuanImageView(this);
        xuanImageView.setImageResource(R.id.image);
        imageView.setDoubleTapScaleRunnableDelay(60000);

        Intent intent = getIntent();
        if (intent != null) {
            // "fileuri" must hold a plain filesystem path, because it is opened with new File and
            // shared as a content URI of the app's FileProvider.
            filePath = intent.getStringExtra("fileuri");
            // A missing boolean extra reads as false, which leaves the delete option visible.
            isVideoGallery = intent.getExtras().getBoolean("boolean_videogallery");
        }
        if (isVideoGallery) {
            deleteOptionLayout.setVisibility(View.GONE);
        } else {
            deleteOptionLayout.setVisibility(View.VISIBLE);
        }
        backButton = findViewById(R.id.pri_back);
        if (filePath != null) {
            Picasso.get().load(new File(filePath)).into(imageView);
            if (filePath != null) {
                Picasso.get().load(new File(filePath)).into(imageView);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FileProvider.getUriForFile throws IllegalArgumentException if the file lies
                    // outside the paths configured for the provider with this authority.
                    shareImage(ImagePreview.this, FileProvider.getUriForFile(ImagePreview.this, getPackageName() + ".provider", new File(filePath)));
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only opens the confirmation screen; the file stays until the matching
                    // broadcast arrives.
                    Intent intent = new Intent(ImagePreview.this, ChatMessageDeleteActivity.class);
                    intent.putExtra("file_type", "clean_image_preview");
                    ImagePreview.this.startActivity(intent);
                }
            });
        }
        registerDeleteReceiver();
    }

    /**
     * Undoes each registration made in onCreate: the banner, the local receiver and the preference
     * listener.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(ImagePreview.this).unregisterReceiver(deleteReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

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
     * The second setType replaces "text/plain", so the chooser sees AppConstants.IMAGE_MIME_TYPE
     * while the text extra stays attached; the read-URI grant lets the chosen app open the
     * provider URI.
     */
    public static void shareImage(Activity context, Uri imageUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody = "Download this cool app from https://play.google.com/store/apps/details?id=" + context.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        shareIntent.setType(AppConstants.IMAGE_MIME_TYPE);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, AppConstants.SHARE_IMAGE_LABEL));
    }

    @SuppressLint("WrongConstant")
    public void deleteImage(String path) {
        File file = new File(path);
        System.out.println("asdf my path is here " + file);
        boolean deleted = MediaFileDeleter.delete(getContentResolver(), new File(path));
        System.out.println("asdf my path is here01 " + deleted);
        file.delete();

        // A sticky post keeps the latest CleanerEvent in EventBus, so a subscriber that registers
        // after this activity closes still receives it.
        EventBus.getDefault().postSticky(new CleanerEvent(9001L));
        finish();
        Toast.makeText(this, getResources().getString(R.string.image_delete), Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing unless the interstitial has loaded; otherwise the loading dialog stays up for
     * 1000 ms, is dismissed, and the ad is shown.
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

    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The interstitial is shown only when the shared counters match
            if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                // INTERSTITIAL_COUNTER is a shared static, so resetting it to 1 changes this
                // comparison for every screen that reads it.
                AppConstants.INTERSTITIAL_COUNTER = 1;
                // For example, if both values are 3, the counter becomes 1 and the ad is shown;
                // the activity then finishes from onAdClosed rather than here.
                showInterstitialAd();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Returns true after handling home so that the event is not passed to the superclass as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Like back, the home button finishes directly when the counters differ.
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
     * Reacts only to the remove-ads key; recreate builds a new instance whose loadPreferences
     * reads the value again, so the ad setup in onCreate follows the new setting.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            isAdsRemoved = prefs.getBoolean(key, false);
            recreate();
        }
    }
}
