package com.velrabex.statussaver.velrabex.directmessage.Uma_SearchProfile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.hbb20.CountryCodePicker;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;

import dmax.dialog.SpotsDialog;

public class ProfileWhatsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private CountryCodePicker countryCodePicker;
    private EditText numberEditText;
    private CardView sendCard;
    /**
     * This is set to true on every send tap, whether or not the number field was empty.
     */
    public boolean sendClicked = false;
    /**
     * Filled by loadPreferences before any ad setup in onCreate. When it is true, no ad view is
     * built and no ad request is made.
     */
    private boolean adsRemoved = false;
    /**
     * A progress dialog shown for one second before the interstitial appears.
     */
    SpotsDialog adsDialog;
    public AdView adView;
    public InterstitialAd interstitialAd;
    /**
     * Looked up only when ads are shown, so it stays null when ads are removed.
     */
    private FrameLayout adContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchprofile_activity);
        // This must run before the adsRemoved check below, since that is where the field is set.
        this.loadPreferences();
        // This must come before the adsRemoved branch and the ad listeners touch proBanner, since
        // this is where proBanner is found.
        setupProBanner();
        adsDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);


        if (adsRemoved) {
            proBanner.setVisibility(View.GONE);
        } else {
            // The completion callback is empty, so the banner and interstitial requests go out
            // without waiting for initialization to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .build());
            adContainer = findViewById(R.id.ad_view_container);

            // Posting delays loadBanner until the container has been laid out, so getAdSize can
            // read its real width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner();
                }
            });
        }
        if (!adsRemoved)
            loadInterstitial();

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        countryCodePicker = findViewById(R.id.CodePicker);
        numberEditText = findViewById(R.id.number);
        sendCard = findViewById(R.id.sendWhatsapp);
        // Registering the field lets the picker use the typed number when it builds the full
        // number in sendMessage.
        countryCodePicker.registerCarrierNumberEditText(numberEditText);
        countryCodePicker.setAutoDetectedCountry(true);
        sendCard.setOnClickListener(new SendClickListener());
    }

    private AdSize getAdSize() {
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // density is the display density. Dividing the container width in pixels by it
        // gives dp, e.g. 1080 px / 2.75 = 392 dp.
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // Before layout the width is still 0, so the full screen width in pixels is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        // The size keeps that width in dp and lets the ad library pick the height for the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBanner() {
        // Each instance owns its adView, and the lifecycle calls below act on that one.
        adView = new AdView(this);
        adView.setAdUnitId(this.getString(R.string.google_banner_1));
        // Clearing the container first means a repeated call leaves only one banner in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                // A loaded AdMob banner takes the place of the upgrade banner.
                adContainer.setVisibility(View.VISIBLE);
                proBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // When AdMob fails, a StartApp banner is added, centred at the bottom, in a
                // separate container. The upgrade banner stays until that banner receives an ad,
                // and stays for good if it fails too.
                final RelativeLayout startAppContainer = findViewById(R.id.startapp_banner);
                final BannerStandard startAppBanner = new Banner(ProfileWhatsActivity.this);
                RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                startAppContainer.removeAllViews();
                startAppContainer.addView(startAppBanner, bannerParameters);
                startAppBanner.setBannerListener(new BannerListener() {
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

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_2));
        // The interstitial is requested in onCreate so it may be ready by the time the user goes
        // back. onBackPressed checks isLoaded before using it.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad ends the activity, because onBackPressed does not call finish
                // itself when it shows the interstitial.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed interstitial load shows a StartApp ad at once, while the screen is
                // still open, rather than waiting for a back press.
                StartAppAd.showAd(ProfileWhatsActivity.this);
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

    private void loadPreferences() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so ads show until the preference is set. The value is also copied
        // into AdRemovalFlag.
        adsRemoved = sharedPrefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(adsRemoved);
        // This registration is undone in onDestroy.
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPreferences.getBoolean(key, false);
            // recreate runs onCreate again, where loadPreferences reads the value anew, so the ad
            // views are built or left out to match it.
            recreate();
        }
    }

    /**
     * The upgrade banner is hidden at once when ads are removed. Otherwise it is hidden as soon as
     * either banner ad loads.
     */
    private LinearLayout proBanner;

    public void setupProBanner() {
        proBanner = findViewById(R.id.pro_banner);
        Button upgradeButton = findViewById(R.id.upgrade);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileWhatsActivity.this, InAppBillingActivity.class);
                ProfileWhatsActivity.this.startActivity(intent);
            }
        });
    }

    public void showInterstitial() {
        // Nothing is shown unless an interstitial has finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            adsDialog.show();
            Handler handler = new Handler();
            // The progress dialog stays for 1000 ms, then the same runnable dismisses it and shows
            // the ad.
            handler.postDelayed(new Runnable() {
                public void run() {
                    DialogUtils.dismissSafely(adsDialog);
                    interstitialAd.show();
                }
            }, 1000);
        }
    }



    public void sendMessage() {
        sendClicked = true;
        try {
            // Only an empty field stops the send here, with an error shown on the field.
            if (TextUtils.isEmpty(numberEditText.getText())) {
                numberEditText.setError("Please enter number");
            } else {
                // The number comes from the picker, which joins the selected country code with the
                // registered number field.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send/?phone=" + countryCodePicker.getFullNumber()));
                // The chat opens in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Please install WhatsApp", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The interstitial is shown on back only while INTERSTITIAL_INTERVAL equals
            // INTERSTITIAL_COUNTER. The counter is then set to 1, and finish comes from onAdClosed
            // rather than from here.
            if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                AppConstants.INTERSTITIAL_COUNTER = 1;
                showInterstitial();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard tied to the number field before the screen leaves the
        // foreground.
        imm.hideSoftInputFromWindow(numberEditText.getWindowToken(), 0);
        // adView is null when ads are removed or before loadBanner has run, hence the null checks
        // here and in onResume and onDestroy.
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    /**
     * Each tap on the send card calls sendMessage.
     */
    class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendMessage();
        }
    }

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        // This pairs with the registration in loadPreferences, so this instance no longer hears of
        // preference changes once it is gone.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
