/*
 * Builds WhatsApp chat links from a country code, phone number and optional message, shows each in
 * a card with copy and share buttons, and runs banner and interstitial ads around that screen.
 * onCreate reads the remove-ads preference, then either hides the upgrade banner or starts the ad
 * SDK, waits for layout to load a banner, and loads an interstitial. Tapping the generate card
 * runs generateLinks, which URL-encodes the message, builds up to four links and binds listener
 * objects that each hold one link string to the copy and share buttons. Back navigation shows a
 * loaded interstitial whose close callback finishes the activity, and otherwise finishes at once.
 * Changing the remove-ads preference recreates the activity so the whole ad setup runs again.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_DirectChat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;

import dmax.dialog.SpotsDialog;

import java.net.URLEncoder;

/**
 * Listens to the default shared preferences from loadAdsPreference until onDestroy, so a
 * remove-ads purchase made on another screen reaches this one.
 */
public class DirectWhatsCreateLinkActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created in onCreate before any ad loads; showInterstitialThenExit shows it for one second
     * before the interstitial appears.
     */
    SpotsDialog progressDialog;
    /**
     * Set by loadBannerAd, so onPause, onResume and onDestroy act on this screen's own banner, and
     * on none where ads are removed.
     */
    public AdView adView;
    /**
     * Stays null when ads are removed, which is why onBackPressed and showInterstitialThenExit
     * both check for null first.
     */
    public InterstitialAd interstitialAd;
    public boolean pendingFlag = false;

    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * Holds the link that existed when generateLinks ran; because generateLinks installs a new
     * listener on every run, the button always copies the most recent link.
     */
    public class WaLinkCopyListener implements View.OnClickListener {

        public final String link;

        public WaLinkCopyListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            copyToClipboard(link);
        }
    }

    /**
     * Same capture rule as the copy listener, but hands the link to shareText for the system share
     * sheet.
     */
    public class WaLinkShareListener implements View.OnClickListener {

        public final String link;

        public WaLinkShareListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            shareText(this.link);
        }
    }
    /**
     * Copy listener for the wa.me link that carries a message; installed only when the encoded
     * message is non-empty.
     */
    public class TextLinkCopyListener implements View.OnClickListener {

        public final String link;

        public TextLinkCopyListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            copyToClipboard(link);
        }
    }

    /**
     * Share listener for the wa.me link with a message, installed alongside TextLinkCopyListener.
     */
    public class TextLinkShareListener implements View.OnClickListener {

        public final String link;

        public TextLinkShareListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            shareText(this.link);
        }
    }
    /**
     * Copy listener for the api.whatsapp.com link that carries a message.
     */
    public class ApiTextLinkCopyListener implements View.OnClickListener {

        public final String link;

        public ApiTextLinkCopyListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            copyToClipboard(link);
        }
    }

    /**
     * Share listener for the api.whatsapp.com link that carries a message.
     */
    public class ApiTextLinkShareListener implements View.OnClickListener {

        public final String link;

        public ApiTextLinkShareListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            shareText(this.link);
        }
    }

    /**
     * Copy listener for the api.whatsapp.com link without a message, installed on every successful
     * generate.
     */
    public class ApiLinkCopyListener implements View.OnClickListener {

        public final String link;

        public ApiLinkCopyListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            copyToClipboard(link);
        }
    }

    /**
     * Share listener for the api.whatsapp.com link without a message.
     */
    public class ApiLinkShareListener implements View.OnClickListener {

        public final String link;

        public ApiLinkShareListener(String link) {
            this.link = link;
        }

        @Override
        public void onClick(View view) {
            shareText(this.link);
        }
    }

    /**
     * Found in setupProBanner; hidden when ads are removed or when either the AdMob or the
     * StartApp banner delivers an ad.
     */
    private LinearLayout proBanner;
    public TextView waLinkText;
    private EditText numberInput;
    private EditText messageText;
    public CountryCodePicker countryCodePicker;
    private CardView generateLinksCard;
    private ImageView removeMessageButton;
    public CardView waCard;
    public CardView textWaCard;
    public CardView apiCard;
    public CardView apiTextCard;
    public TextView textWaLinkText;
    public TextView apiLinkText;
    public TextView apiTextLinkText;
    public ImageView waCopyButton;
    public ImageView waShareButton;
    public ImageView apiCopyButton;
    public ImageView apiShareButton;
    public ImageView textWaCopyButton;
    public ImageView textWaShareButton;
    public ImageView apiTextCopyButton;
    public ImageView apiTextShareButton;
    /**
     * Looked up only when ads are not removed, so it stays null otherwise and the banner code must
     * not run then.
     */
    private FrameLayout adContainer;
    /**
     * Mirrors the remove-ads preference; it decides in onCreate whether any ad objects are
     * created.
     */
    private boolean adsRemoved = false;

    /**
     * Converts the container width from pixels to density-independent units for an adaptive
     * banner, e.g. 1080 px at density 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize createBannerAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            // Container not laid out yet: fall back to the screen width
            adWidthPixels = outMetrics.widthPixels;
        }

        // The int cast truncates, so the requested width never exceeds the available space.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Each call builds a fresh AdView and clears the container first, so repeated calls never
     * stack banners.
     */
    private void loadBannerAd() {

        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.google_banner_1));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = createBannerAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            // The fallback fills a separate container, and proBanner is hidden only once the
            // StartApp banner actually receives an ad.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // AdMob banner failed: show a StartApp banner instead
                final RelativeLayout startAppContainer = findViewById(R.id.startapp_banner);
                final BannerStandard startAppBanner = new Banner(DirectWhatsCreateLinkActivity.this);
                RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
                    public void onFailedToReceiveAd(View view) { }

                    @Override
                    public void onImpression(View view) { }

                    @Override
                    public void onClick(View view) { }
                });
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdLoaded() {
                // The container becomes visible only on a successful load, so a failed request
                // leaves no empty space above the upgrade banner.
                adContainer.setVisibility(View.VISIBLE);
                proBanner.setVisibility(View.GONE);
            }
            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * The listener ties closing the ad to leaving the screen, which is how
     * showInterstitialThenExit ends the activity.
     */
    private void loadInterstitialAd() {
        interstitialAd  = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.google_interstitial_2));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Finishing here, not in onBackPressed, means the user leaves only after
                // dismissing the ad.
                finish();
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure a StartApp interstitial is shown instead and the activity stays open;
                // a later back press then finishes directly because isLoaded is false.
                StartAppAd.showAd(DirectWhatsCreateLinkActivity.this);
            }
        });
    }

    /**
     * Must run before the adsRemoved checks in onCreate; defaults to false, so ads show until the
     * preference is set.
     */
    private void loadAdsPreference() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        adsRemoved =  sp.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        // Publishes the flag to the shared AdRemovalFlag holder so other screens can read the same
        // value.
        AdRemovalFlag.setAdRemoved(adsRemoved);
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    public void generateLinks() {
        try {
            String countryCode = String.valueOf(countryCodePicker.getSelectedCountryCode());
            String number = numberInput.getText().toString();
            // The message is encoded before the number check, and any exception from this block is
            // reported in a long toast instead of crashing the screen.
            String encodedMessage = URLEncoder.encode(messageText.getText().toString(), "UTF-8");
            if((countryCode.isEmpty() || number.isEmpty())) {
                numberInput.setError("Please enter Number");
                return;
            }
            // An empty message hides both message cards, so links left over from an earlier run
            // with text do not stay on screen.
            if(!encodedMessage.isEmpty()) {
                String textLink = buildTextWaLink(countryCode + number, encodedMessage);
                textWaCard.setVisibility(View.VISIBLE);
                textWaCopyButton.setOnClickListener(new TextLinkCopyListener(textLink));
                textWaShareButton.setOnClickListener(new TextLinkShareListener(textLink));
                textWaLinkText.setText(textLink);
                String apiTextLink = buildApiTextLink(countryCode + number, encodedMessage);
                apiTextCard.setVisibility(View.VISIBLE);
                apiTextCopyButton.setOnClickListener(new ApiTextLinkCopyListener(apiTextLink));
                apiTextShareButton.setOnClickListener(new ApiTextLinkShareListener(apiTextLink));
                apiTextLinkText.setText(apiTextLink);
            } else {
                textWaCard.setVisibility(View.GONE);
                apiTextCard.setVisibility(View.GONE);
            }
            // The message-free links are built on every run that passes the number check, whether
            // or not a message exists.
            String textlessLink = buildWaLink(countryCode + number);
            waCard.setVisibility(View.VISIBLE);
            waCopyButton.setOnClickListener(new WaLinkCopyListener(textlessLink));
            waShareButton.setOnClickListener(new WaLinkShareListener(textlessLink));
            waLinkText.setText(textlessLink);
            String textlessApiLink = buildApiLink(countryCode + number);
            apiCard.setVisibility(View.VISIBLE);
            apiCopyButton.setOnClickListener(new ApiLinkCopyListener(textlessApiLink));
            apiShareButton.setOnClickListener(new ApiLinkShareListener(textlessApiLink));
            apiLinkText.setText(textlessApiLink);
            hideKeyboard();

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run before any ad callback, because those callbacks hide proBanner; onCreate calls it
     * before starting ad loading.
     */
    public void setupProBanner() {
        proBanner = findViewById(R.id.pro_banner);
        final Button checkProButton = findViewById(R.id.upgrade);
        checkProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DirectWhatsCreateLinkActivity.this, InAppBillingActivity.class));
            }
        });
    }

    /**
     * Clears only the message field; cards already shown keep their old links until generate runs
     * again.
     */
    class ClearTextListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            messageText.getText().clear();
        }
    }

    /**
     * Expects msg to be URL-encoded already; no encoding happens here.
     */
    public String buildTextWaLink(String fullNumber, String msg) {
        return "https://wa.me/" + fullNumber + "?text=" + msg;
    }

    /**
     * Any failure is swallowed, so no toast appears when copying fails.
     */
    public void copyToClipboard(String link) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Link", link);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "Copied Link", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    class GenerateLinkListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            generateLinks();
        }
    }

    public String buildApiLink(String fullNumber) {
        return concat("https://api.whatsapp.com/send?phone=", fullNumber);
    }

    /**
     * Uses & before text because phone already opened the query string.
     */
    public String buildApiTextLink(String fullNumber, String msg) {
        return "https://api.whatsapp.com/send?phone=" + fullNumber + "&text=" + msg;
    }

    public String buildWaLink(String fullNumber) {
        return concat("https://wa.me/", fullNumber);
    }

    /**
     * The system picks the receiving app from the text/plain type; no chooser is built here.
     */
    public void shareText(String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Does nothing unless the interstitial exists and isLoaded() returns true. In that case the activity
     * finishes from the interstitial listener's onAdClosed callback rather than here.
     */
    public void showInterstitialThenExit() {
        // The one-second delay shows the progress dialog first, then dismisses it through
        // DialogUtils before showing the ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            progressDialog.show();
            final Handler handler = new Handler();
            // Show the loading dialog briefly before the interstitial appears
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.dismissSafely(progressDialog);
                    interstitialAd.show();
                }
            }, 1000);
        }
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * The back arrow and the home option both route here, so every exit path gets the same
     * interstitial check.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showInterstitialThenExit();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directchat_activity_createlink);
        loadAdsPreference();
        setupProBanner();
        progressDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
        // With ads removed the SDK is never started, so adContainer, adView and interstitialAd all
        // stay null.
        if(adsRemoved) {
            proBanner.setVisibility(View.GONE);
        } else {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
            MobileAds.setRequestConfiguration(requestConfiguration);
            adContainer = findViewById(R.id.ad_view_container);
            // Posting defers the banner until the container is laid out, so createBannerAdSize
            // usually reads a real width rather than falling back to the screen width.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    loadBannerAd();
                }
            });
        }
        if(!adsRemoved) {
            loadInterstitialAd();
        }
        ImageView backArrow = findViewById(R.id.iv_back);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        countryCodePicker = findViewById(R.id.CodePicker);
        numberInput = findViewById(R.id.number);
        messageText = findViewById(R.id.messagetxt);
        generateLinksCard = findViewById(R.id.WALink);
        removeMessageButton = findViewById(R.id.removemsg);
        // Lets the picker choose a starting country automatically before the user picks one.
        countryCodePicker.setAutoDetectedCountry(true);
        generateLinksCard.setOnClickListener(new GenerateLinkListener());
        removeMessageButton.setOnClickListener(new ClearTextListener());

        // The four result cards are looked up after the generate listener is installed, which
        // works because that listener reads them only when tapped.
        waCard = findViewById(R.id.cardView_3);
        waCopyButton = findViewById(R.id.imageCopy1);
        waShareButton = findViewById(R.id.imageShare1);
        waLinkText = findViewById(R.id.textWALink1);
        textWaCard = findViewById(R.id.cardView_4);
        textWaCopyButton = findViewById(R.id.imageCopy2);
        textWaShareButton = findViewById(R.id.imageShare2);
        textWaLinkText = findViewById(R.id.textWALink2);
        apiCard = findViewById(R.id.cardView_5);
        apiCopyButton = findViewById(R.id.imageCopy3);
        apiShareButton = findViewById(R.id.imageShare3);
        apiLinkText = findViewById(R.id.textWALink3);
        apiTextCard = findViewById(R.id.cardView_6);
        apiTextCopyButton = findViewById(R.id.imageCopy4);
        apiTextShareButton = findViewById(R.id.imageShare4);
        apiTextLinkText = findViewById(R.id.textWALink4);
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner only if one was created; with ads removed, adView is null.
        if (adView != null) {
            adView.destroy();
        }
        // Pairs with the registration in loadAdsPreference so the destroyed activity stops
        // receiving preference callbacks.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The single case has no break, but it is the last case, so control simply reaches the
        // super call.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
        }
        return(super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // Hides the keyboard tied to the number field when leaving the screen; this relies on
        // onCreate having set numberInput.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resumes only this screen's banner, matching the pause in onPause.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Other preference keys are ignored; for the remove-ads key, recreate reruns onCreate,
        // which reads the preference again and rebuilds or skips all ads.
        if(key.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved =  sp.getBoolean(key, false);
            recreate();
        }
    }
}
