/*
 * Shows the images in AppConstants.IMAGE_LIST in a swipeable pager, starting at the position
 * passed in the launching intent. Every registered button goes through onClick, which stores the
 * view id in clickedId and then calls performAction; performAction acts on the item at the pager's
 * current index. A download copies the file, records it in SaveItemDbHelper under the source
 * item's name, and swaps the llDownload and llDownload1 layouts. Whether a page counts as
 * downloaded is checked with existsByWaName on the item name, once in onCreate and again on every
 * scroll callback. Back and Up share one exit path, which may show an interstitial first, and a
 * change to the remove-ads preference rebuilds the activity.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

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
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.HackyViewPager;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.TransitionPageTransformer;
import com.velrabex.statussaver.velrabex.directmessage.adapters.ImagePagerAdapter;
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.IOException;

public class ImageViewerActivity extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    Toolbar toolbar;
    Button downloadButton, deleteButton, profileButton, whatsAppButton, shareButton, downloadedButton;
    ImagePagerAdapter pagerAdapter;
    HackyViewPager pager;
    MediaItem currentItem;
    /**
     * clickedId holds the id of the last clicked view so performAction can branch on it;
     * startPosition starts as the intent extra and then follows onPageSelected.
     */
    int clickedId = 0, startPosition = 0;
    LinearLayout downloadLayout, downloadedLayout;
    SaveItemDbHelper database;
    /**
     * Read in loadPreferences; when true, onCreate skips setupInterstitialAd, so interstitialAd
     * stays null and every exit path calls finish() directly.
     */
    private boolean adsRemoved = false;
    SpotsDialog progressDialog;
    public InterstitialAd interstitialAd;

    /**
     * Loading is asynchronous, so the isLoaded() checks made on exit decide whether an ad is shown
     * at all.
     */
    private void setupInterstitialAd() {
        String adId = getResources().getString(R.string.google_interstitial_3);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The activity ends when onAdClosed() calls finish(). showAdThenFinish relies on this because it
        // never calls finish itself.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                // A load failure shows a StartApp ad straight away without finishing; isLoaded()
                // then stays false, so later exits finish directly.
                StartAppAd.showAd(ImageViewerActivity.this);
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
     * The item is re-read from the shared list at the pager's current index on each click. Each
     * branch below tests clickedId on its own, and the Download branch is the only one that
     * returns early.
     */
    private void performAction() {
        currentItem = AppConstants.IMAGE_LIST.get(pager.getCurrentItem());
        if (clickedId == R.id.btnDownload) {
            try {
                File srcFile = new File(currentItem.getPath());
                // The copy gets a new file named with IMAGE_PREFIX, and the database row pairs the
                // source name with the copy's file name, which is what existsByWaName later looks
                // up by the source name.
                File dstFile = FileUtils.createImageFile(this, AppConstants.IMAGE_PREFIX);
                FileUtils.copyFile(this, srcFile, dstFile);
                database.insertRecord(currentItem.getName(), dstFile.getName());
                // The flag is set on the shared list entry itself, so any other code that reads
                // IMAGE_LIST sees the item as downloaded.
                AppConstants.IMAGE_LIST.get(pager.getCurrentItem()).setDownloaded(true);
                Toast.makeText(getApplicationContext(), AppConstants.IMAGE_DOWNLOAD_TITLE, Toast.LENGTH_SHORT).show();

            } catch (IOException e) {
                // A failed copy leaves the page offering the download.
                e.printStackTrace();
                return;
            }
            // Swapping the layouts here updates the current page at once instead of waiting for
            // the next onPageScrolled callback.
            findViewById(R.id.llDownload).setVisibility(View.GONE);
            findViewById(R.id.llDownload1).setVisibility(View.VISIBLE);
        }

        // Sends to the single package named by AppConstants.WHATSAPP_PACKAGE, with text that
        // appends a store listing address built from getPackageName().
        if (clickedId == R.id.btnWhatsApp) {
            String packageName = AppConstants.WHATSAPP_PACKAGE;
            if (AppShareUtils.isAppInstalled(this, packageName)) {
                Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                whatsAppIntent.setType(AppConstants.IMAGE_MIME_TYPE);
                String appShareMsg = AppConstants.APP_DESCRIPTION + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, appShareMsg);
                // Shares the original file at the item's path, not the downloaded copy.
                whatsAppIntent.putExtra(Intent.EXTRA_STREAM, AppShareUtils.getFileUri(this, new File(currentItem.getPath())));
                whatsAppIntent.setPackage(packageName);
                startActivity(whatsAppIntent);

            } else {
                Toast.makeText(this, AppConstants.WHATSAPP_MISSING_MSG, Toast.LENGTH_SHORT).show();
            }
        }
        if (clickedId == R.id.btnShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(AppConstants.IMAGE_MIME_TYPE);
            shareIntent.putExtra(Intent.EXTRA_STREAM, AppShareUtils.getFileUri(this, new File(currentItem.getPath())));
            shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.APP_DESCRIPTION);
            startActivity(Intent.createChooser(shareIntent, AppConstants.SHARE_IMAGE_LABEL));
        }
        // Builds a content URI through FileProvider with this authority, and the read-permission
        // flag lets whichever app the user picks in the Set As chooser open the file.
        if(clickedId == R.id.btnprofile) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            Uri uri = FileProvider.getUriForFile(this, "com.velrabex.statussaver.velrabex.directmessage.provider", new File(currentItem.getPath()));
            intent.setDataAndType(uri, "image/jpg");
            intent.putExtra("mimeType", "image/jpg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
        }

        // The downloaded button only confirms the state; nothing is copied.
        if(clickedId == R.id.btnDownload1) {
            Toast.makeText(getApplicationContext(),"Already Downloaded",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The value is also pushed into AdRemovalFlag so other code can read it. The listener
     * registered here is removed in onDestroy.
     */
    private void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = sharedPreferences.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Shows the spinner for 1000 ms before the interstitial, and does nothing unless isLoaded() is true.
     * The screen closes only when the listener's onAdClosed() calls finish().
     */
    public void showAdThenFinish() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            progressDialog.show();
            // new Handler() binds to the calling thread's looper, the main thread here, so the
            // dismiss and show run on the UI thread after the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissSafely(progressDialog);
                    interstitialAd.show();
                }
            }, 1000);
        }
    }

    /**
     * The counter is only compared and reset here, never incremented. For example, with interval 3
     * and counter 3 the counter becomes 1 and the ad path runs; with counter 2 the screen finishes
     * at once.
     */
    @Override
    public void onBackPressed() {
        // The ad path runs only while these two AppConstants values are equal. Writing 1 to
        // INTERSTITIAL_COUNTER changes that shared value for every screen that makes this
        // comparison.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                AppConstants.INTERSTITIAL_COUNTER = 1;
                showAdThenFinish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        clickedId = v.getId();
        performAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read first because the ad setup at the end of onCreate depends on
        // adsRemoved.
        loadPreferences();
        // The night mode is set before setContentView so the layout is inflated with the chosen
        // theme.
        if (UmaApplication.getInstance().isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_image_view);
        // The spinner is created here because showAdThenFinish shows and dismisses it.
        progressDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        database = new SaveItemDbHelper(getApplicationContext());
        downloadButton = findViewById(R.id.btnDownload);
        downloadedButton = findViewById(R.id.btnDownload1);
        downloadedButton.setOnClickListener(this);
        downloadLayout = findViewById(R.id.llDownload);
        downloadedLayout = findViewById(R.id.llDownload1);
        deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        profileButton= findViewById(R.id.btnprofile);
        profileButton.setOnClickListener(this);
        whatsAppButton = findViewById(R.id.btnWhatsApp);
        whatsAppButton.setOnClickListener(this);
        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
        // Defaults to 0 when the extra is missing; the value is an index into IMAGE_LIST.
        startPosition = getIntent().getIntExtra(AppConstants.IMAGE_POSITION_KEY, 0);
        //Get ViewPager from layout
        pager = findViewById(R.id.pager);
        //Set the pagerAdapter onto the viewpager
        pagerAdapter = new ImagePagerAdapter(this, AppConstants.IMAGE_LIST);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // This must come after setAdapter; ViewPager clamps an out-of-range index to the list
        // bounds, so the IMAGE_LIST.get calls below stay valid.
        pager.setCurrentItem(startPosition);
        pager.setPageTransformer(true, new TransitionPageTransformer(TransitionPageTransformer.TransitionType.DEPTH));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This uses pager.getCurrentItem() rather than position, and it queries the
                // database on every scroll frame.
                if (database.existsByWaName(AppConstants.IMAGE_LIST.get(pager.getCurrentItem()).getName())) {
                    downloadLayout.setVisibility(View.GONE);
                    downloadedLayout.setVisibility(View.VISIBLE);
                } else {
                    downloadedLayout.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                startPosition = position;
                currentItem = AppConstants.IMAGE_LIST.get(pager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // The listener was added after setCurrentItem, so the first page's download state is set
        // here instead.
        if (database.existsByWaName(AppConstants.IMAGE_LIST.get(pager.getCurrentItem()).getName())) {
            downloadLayout.setVisibility(View.GONE);
            downloadedLayout.setVisibility(View.VISIBLE);
        } else {
            downloadedLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        }

        downloadButton.setOnClickListener(this);
        // When ads are removed, interstitialAd stays null.
        if (!adsRemoved) {
            setupInterstitialAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow follows the same ad-or-finish rule as back and returns true to consume the
        // event.
        if (item.getItemId() == android.R.id.home) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                    AppConstants.INTERSTITIAL_COUNTER = 1;
                    showAdThenFinish();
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
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // recreate() runs onCreate again, which re-reads the preference and decides again whether
        // to set up the ad.
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(key, false);
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in loadPreferences, so a destroyed instance stops receiving
        // preference changes.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

}
