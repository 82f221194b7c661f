/*
 * Shows the saved images in a swipeable pager, using a local copy of AppConstants.SAVED_LIST that
 * keeps only the non-video entries. The inner ImageSlidePagerAdapter inflates one PhotoView per
 * page and loads that item's path with Glide, reading from the same items list that performAction
 * and the delete flow change. Button clicks store the view id in clickedId, and performAction then
 * shares the file, sends it to one package, offers it through Set As, or asks for confirmation
 * before deleting it. A confirmed delete removes the file, the list entry and the matching
 * database row, and closes the screen once no images are left. Exits and the remove-ads preference
 * behave the same way as in the unsaved-image viewer.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_Activity_Status;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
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
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.MessageDialog;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.SaveItemDbHelper;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.TransitionPageTransformer;
import com.velrabex.statussaver.velrabex.directmessage.models.MediaItem;
import com.velrabex.statussaver.velrabex.directmessage.models.SavedMediaItem;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;

public class SaveImageViewerActivity extends AppCompatActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    Toolbar toolbar;
    Button shareButton, whatsAppButton, deleteButton, profileButton;
    int clickedId = 0, startPosition = 0;
    LinearLayout buttonLayout;
    HackyViewPager pager;
    /**
     * The adapter reads items directly, so items must be changed before notifyDataSetChanged is
     * called.
     */
    ImageSlidePagerAdapter adapter;
    MediaItem currentItem;
    /**
     * items is rebuilt in onCreate and belongs to this activity; deleting from it leaves
     * AppConstants.SAVED_LIST as it was.
     */
    ArrayList<MediaItem> items = new ArrayList<>();
    SaveItemDbHelper database;
    private boolean adsRemoved = false;
    SpotsDialog progressDialog;
    public InterstitialAd interstitialAd;

    /**
     * Only set up when ads are not removed; otherwise interstitialAd stays null and exits finish
     * directly. After showAdThenFinish, the screen closes through finish() in onAdClosed().
     */
    private void setupInterstitialAd() {
        // Uses a different ad unit resource from the other viewer; the listener's close and
        // failure handling are the same.
        String adId = getResources().getString(R.string.google_interstitial_2);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                // When loading fails, a StartApp ad is shown at once and isLoaded() stays false,
                // so later exits finish without the delayed spinner.
                StartAppAd.showAd(SaveImageViewerActivity.this);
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
     * Sets adsRemoved before onCreate decides on ad setup, and registers the listener that
     * onDestroy unregisters.
     */
    private void loadPreferences() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved = sharedPreferences.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Waits 1000 ms with the spinner before showing the ad, and does nothing unless isLoaded() is true.
     */
    public void showAdThenFinish() {
        // This repeats the callers' isLoaded() check, so a direct call cannot show the spinner
        // without an ad to follow.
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

    /**
     * The item comes from the local filtered list at the pager's index, so positions refer to
     * images only.
     */
    public void performAction() {
        currentItem = items.get(pager.getCurrentItem());
        if (clickedId == R.id.btnWhatsApp) {
            String packageName = AppConstants.WHATSAPP_PACKAGE;
            if (AppShareUtils.isAppInstalled(this, packageName)) {
                Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
                whatsAppIntent.setType(AppConstants.IMAGE_MIME_TYPE);
                String appShareMsg = AppConstants.APP_DESCRIPTION + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                whatsAppIntent.putExtra(Intent.EXTRA_TEXT, appShareMsg);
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
        if(clickedId == R.id.btnprofile) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            Uri uri = FileProvider.getUriForFile(this, "com.velrabex.statussaver.velrabex.directmessage.provider", new File(currentItem.getPath()));
            intent.setDataAndType(uri, "image/jpg");
            intent.putExtra("mimeType", "image/jpg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, "Set As"), 200);
        }
        // Nothing is changed until the user confirms; onCancel is left empty, so cancelling keeps
        // everything.
        if (clickedId == R.id.btnDelete) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setDialogTitle(getString(R.string.delete));
            dialog.setMessage(getString(R.string.photo_delete_msg));

            dialog.setConfirmText(getString(R.string.yes));
            dialog.setCancelText(getString(R.string.no));

            dialog.setListener(new MessageDialog.ActionListener() {
                @Override
                public void onConfirm() {
                    try {
                        // The position is read again when the user confirms, and the database row
                        // is removed by the deleted file's name: notifyDataSetChanged may select
                        // another page and so change currentItem.
                        startPosition = pager.getCurrentItem();
                        File file = new File(items.get(startPosition).getPath());
                        // If any step throws, the catch only logs the error and the later steps
                        // are skipped. For example, a failed delete leaves the list and the
                        // database row in place.
                        FileUtils.deleteFile(file);
                        items.remove(startPosition);
                        // getItemPosition reports every page as gone, so this rebuilds all pages
                        // from the shortened list.
                        adapter.notifyDataSetChanged();
                        // The row is looked up by the saved file's name, which matches the name
                        // written as the copy's name at download time.
                        if (database.existsBySavedName(file.getName())) {
                            database.deleteBySavedName(file.getName());
                        }
                        // Deleting the only remaining image leaves size 0 and closes the screen.
                        if (items.size() <= 0) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            });

            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // With interval 3 and counter 3, the counter is reset to 1 and the ad is shown; any other
        // counter value finishes at once.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The ad path runs only while these two shared values are equal, and writing 1 to
            // INTERSTITIAL_COUNTER changes that for every screen that compares them.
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
        loadPreferences();
        if (UmaApplication.getInstance().isNightMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(R.layout.activity_saved_imageview);
        progressDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The helper is built on the application context, which outlives this activity.
        database = new SaveItemDbHelper(getApplicationContext());
        buttonLayout = findViewById(R.id.llDelete);
        deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(this);
        profileButton= findViewById(R.id.btnprofile);
        profileButton.setOnClickListener(this);
        whatsAppButton = findViewById(R.id.btnWhatsApp);
        whatsAppButton.setOnClickListener(this);
        shareButton = findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
        // This index is into the filtered image-only list built below, not into SAVED_LIST.
        startPosition = getIntent().getIntExtra(AppConstants.IMAGE_POSITION_KEY, 0);
        //Get ViewPager from layout
        pager = findViewById(R.id.pager);
        // Only image entries are copied, each into a new MediaItem with path, name and date, so
        // the index matches the Saved tab's image-only position.
        items = new ArrayList<>();
        // Example: SAVED_LIST [video, image A, image B] becomes items [A, B], so position 1 opens
        // B.
        for (int i = 0; i < AppConstants.SAVED_LIST.size(); i++) {
            if (!AppConstants.SAVED_LIST.get(i).isVideo()) {
                SavedMediaItem savedItem = AppConstants.SAVED_LIST.get(i);
                MediaItem item = new MediaItem();
                item.setPath(savedItem.getPath());
                item.setName(savedItem.getName());
                item.setLastModified(savedItem.getDate());
                items.add(item);
            }
        }
        adapter = new ImageSlidePagerAdapter();
        pager.setAdapter(adapter);
        // ViewPager clamps this to the bounds of items, so a position past the end opens the last
        // image.
        pager.setCurrentItem(startPosition);
        pager.setPageTransformer(true, new TransitionPageTransformer(TransitionPageTransformer.TransitionType.DEPTH));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The button row is only ever set visible here, on each scroll callback.
                buttonLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentItem in step with the page; performAction reads the item again
                // anyway.
                startPosition = position;
                currentItem = items.get(pager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Without this call interstitialAd stays null, and back and Up then always call finish().
        if (!adsRemoved) {
            setupInterstitialAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up follows the same ad-or-finish rule as back and consumes the event.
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
        // recreate() rebuilds the activity so onCreate applies the new value to the ad setup.
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(key, false);
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in loadPreferences.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }



    /**
     * Each page is keyed by its inflated View, which instantiateItem returns and isViewFromObject
     * compares by identity.
     */
    public class ImageSlidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count follows items, so a deletion shrinks the pager after notifyDataSetChanged.
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The object passed in is the page View, which items never contains, so this returns
            // POSITION_NONE for every page and each data change re-creates all pages.
            if (items.contains(object)) {
                return items.indexOf(object);
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The row is inflated without a parent and then added to the container by hand; Glide
            // loads the image asynchronously into the PhotoView.
            View view = LayoutInflater.from(SaveImageViewerActivity.this).inflate(R.layout.imageview_row, null);
            PhotoView photoView = view.findViewById(R.id.imgDisplay);
            Glide.with(container.getContext()).load(items.get(position).getPath()).into(photoView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the View that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
