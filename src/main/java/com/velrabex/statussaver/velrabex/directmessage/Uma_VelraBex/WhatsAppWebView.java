/*
 * Shows a web page in a WebView on a toolbar screen, with a banner ad area, a pro-upgrade banner
 * and menu actions. onCreate reads the remove-ads preference first. If ads are on, it posts
 * loadBannerAd to run after layout: that sizes an adaptive AdMob banner from the container width
 * and falls back to a StartApp banner on failure, and either ad hides the pro banner. The activity
 * listens to the default preferences and recreates itself when the remove-ads key changes, so the
 * whole setup runs again. A launch counter in the same preferences brings up a share dialog from
 * the third creation until the user shares once, and UrlOverrideClient keeps the configured host
 * in the WebView while handing other links to outside apps.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;

public class WhatsAppWebView extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set by loadBannerAd, so onPause, onResume and onDestroy act on this screen's own banner.
     */
    public AdView adView;
    /**
     * Framework default preferences, the same file that loadAdPreference registers on through
     * androidx. Its "firstTime" and "Uma_Whats" writes therefore also reach
     * onSharedPreferenceChanged, which ignores them because the key differs.
     */
    SharedPreferences prefs;
    /**
     * Assigned only in onCreate's ads branch; createAdSize and loadBannerAd read it, so they must
     * not run when ads are removed.
     */
    private FrameLayout adContainer;
    /**
     * Visible by default and hidden when ads are removed or when either banner network delivers an
     * ad, so it stays on screen when no ad arrives.
     */
    private LinearLayout proBannerLayout;
    private Toolbar toolbar;
    private boolean removeAdsEnabled = false;
    /**
     * Created on the first help tap and then reused, so repeated taps show the same dialog
     * instance.
     */
    private Dialog tutorialDialog;
    private WebView webView;

    /**
     * Returns early if the dialog is already up, shows the existing one again if it was built, and
     * otherwise builds it once; the root, cancel and open buttons all only dismiss it.
     */
    private void showTutorialDialog() {
        if (tutorialDialog != null && tutorialDialog.isShowing()) {
            return;
        }

        if (tutorialDialog != null) {
            tutorialDialog.show();
            return;
        }

        tutorialDialog = new Dialog(this, R.style.Theme_D1NoTitleDim);
        tutorialDialog.setContentView(R.layout.webview_dialog_tutorial);
        tutorialDialog.findViewById(R.id


                .layoutrootDailog).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                 tutorialDialog.dismiss();
            }
        });

        tutorialDialog.findViewById(R.id.txtBtnCancelDialog).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                 tutorialDialog.dismiss();
            }
        });

        // Gives the button the theme's selectableItemBackground drawable before its listener is
        // set.
        tutorialDialog.findViewById(R.id.txtBtnOpenWhatsApp).setBackgroundResource(getSelectableBackground(this));
        tutorialDialog.findViewById(R.id.txtBtnOpenWhatsApp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                 tutorialDialog.dismiss();
            }
        });
        tutorialDialog.show();
    }

    /**
     * Converts the container's pixel width to dp for the adaptive banner. The local density
     * simply holds the display density, which is the divisor. Example: 1080 px at density 3.0
     * gives 360. Before layout the container width is 0, so the full screen width is used instead.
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

        // The cast truncates: 1080 px at density 2.75 is 392.7, which becomes 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs from the Runnable posted in onCreate. Each call builds a new AdView and clears the
     * container first, so only one AdMob banner is attached at a time.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.google_banner_1));
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener is attached after loadAd; onAdLoaded reveals the container and hides the
        // pro banner.
        adView.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            // On AdMob failure a StartApp banner is placed bottom-centred in the separate
            // startapp_banner layout, replacing anything already there; that layout and the pro
            // banner change only when StartApp delivers an ad.
            public void onAdFailedToLoad(int errorCode) {
                final RelativeLayout startAppContainer = findViewById(R.id.startapp_banner);
                final BannerStandard startAppBanner = new Banner(WhatsAppWebView.this);
                RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                startAppContainer.removeAllViews();
                startAppContainer.addView(startAppBanner, bannerParameters);

                startAppBanner.setBannerListener(new BannerListener() {
                    public void onReceiveAd(View view) {

                        startAppContainer.setVisibility(View.VISIBLE);
                        proBannerLayout.setVisibility(View.GONE);

                    }

                    public void onFailedToReceiveAd(View view) {
                    }

                    public void onImpression(View view) {
                    }

                    public void onClick(View view) {
                    }
                });

            }

            public void onAdLeftApplication() {
            }

            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                proBannerLayout.setVisibility(View.GONE);
            }

            public void onAdOpened() {
            }
        });

    }

    /**
     * Reads the remove-ads flag (false when unset), copies it into AdRemovalFlag and registers
     * this activity as listener, which onDestroy removes. It must run before onCreate decides
     * whether to load ads.
     */
    private void loadAdPreference() {
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        removeAdsEnabled = sharedPreferences.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(removeAdsEnabled);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Builds a fresh dialog on each call. Only a tap on txtRateNow shares the store link, limited
     * to the WhatsApp package through the chooser, and writes "Uma_Whats", which stops onCreate
     * from offering the dialog again. Closing the dialog any other way lets it reappear on the
     * next creation.
     */
    private void showShareDialog() {
        final Dialog shareDialog = new Dialog(this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.web_share_dialog);
        shareDialog.findViewById(R.id.txtRateNow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareDialog.dismiss();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Whats Web Scan");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                shareIntent.setPackage(AppConstants.WHATSAPP_PACKAGE);
                startActivity(Intent.createChooser(shareIntent, "Share link!"));
                // prefs is assigned in onCreate before this dialog can be shown, so it is set by
                // the time of the tap.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Uma_Whats", true);
                editor.commit();

            }
        });


        shareDialog.show();
    }

    /**
     * Must run before onCreate touches proBannerLayout, because it assigns that field; the upgrade
     * button opens InAppBillingActivity.
     */
    public void setupProBanner() {
        proBannerLayout = findViewById(R.id.pro_banner);
        findViewById(R.id.upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhatsAppWebView.this.startActivity(new Intent(WhatsAppWebView.this, InAppBillingActivity.class));
            }
        });
    }

    /**
     * Resolves the theme attribute to a resource id, which is 0 when the theme does not define it.
     * The TypedArray is recycled because it is a pooled object.
     */
    public int getSelectableBackground(Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackground});
        int resId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return resId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_main_activity);
        toolbar = findViewById(R.id.toolBarVelraBex);
        setSupportActionBar(toolbar);
        // Called before setupProBanner and the ads branch, so removeAdsEnabled is current when it
        // is checked.
        loadAdPreference();
        Toast.makeText(this, "Please Wait", Toast.LENGTH_LONG).show();
        setupProBanner();
        if (removeAdsEnabled) {
            proBannerLayout.setVisibility(View.GONE);
        } else {
            // Initialization is not awaited before the banner load is queued.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
            adContainer = findViewById(R.id.ad_view_container);
            // post queues loadBannerAd behind the current UI-thread work, after layout has had a
            // chance to measure adContainer for createAdSize.
            adContainer.post(new Runnable() {
                public void run() {
                    loadBannerAd();
                }
            });
        }

        webView=findViewById(R.id.Webview);
        webView.loadUrl(getString(R.string.whatsapp_web_url));
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUserAgentString(getString(R.string.user_agent_string));
        // Sends link navigations through openExternalLink.
        webView.setWebViewClient(new UrlOverrideClient());
        // Counts every creation, including those caused by recreate(). Example: on the third
        // creation count becomes 3 and the share dialog appears, and it does so on every later
        // creation until "Uma_Whats" exists.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int count = prefs.getInt("firstTime", 0);
        count += 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("firstTime", count);
        editor.commit();
        if (count >= 3 && !prefs.contains("Uma_Whats")) {
            showShareDialog();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    /**
     * adView is null when ads are removed or when the posted load never ran. Unregistering here
     * pairs with the registration in loadAdPreference.
     */
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Reload repeats onCreate's WebView setup and installs a new UrlOverrideClient. Every branch,
     * handled or not, returns the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_help:
                showTutorialDialog();
                break;
            case R.id.actionbar_reload:
                webView.loadUrl(getString(R.string.whatsapp_web_url));
                webView.getSettings().setJavaScriptEnabled(true);

                webView.getSettings().setBuiltInZoomControls(true);

                webView.getSettings().setDomStorageEnabled(true);

                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setUserAgentString(getString(R.string.user_agent_string));
                webView.setWebViewClient(new UrlOverrideClient());
                break;
            case R.id.actionbar_setting:
                startActivity(new Intent(WhatsAppWebView.this, WhatsSettingActivity.class));
                break;
            // The toolbar's home/up button acts like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The banner is paused before the superclass call, and onResume resumes it after. Both are
     * skipped when no AdView was made.
     */
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Keys other than remove-ads, such as the launch counter written in onCreate, are ignored. A
     * remove-ads change recreates the activity, so onCreate reads the flag again and shows or
     * drops the ads.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            removeAdsEnabled = sharedPreferences.getBoolean(key, false);
            recreate();
        }
    }

    /**
     * Decides for each navigation whether the WebView loads the URL (false) or the app has handled
     * it (true).
     */
    private class UrlOverrideClient extends WebViewClient {

        // Links to the WhatsApp host stay in the WebView; anything else is handed to another app.
        private boolean openExternalLink(Uri uri) {
            String host = uri.getHost();
            // Only the whatsapp_host itself stays in the WebView; a host that merely contains it
            // goes out. A null host goes down the external path.
            if (host != null && host.equalsIgnoreCase(getString(R.string.whatsapp_host))) {
                return false;
            }
            // When no app can handle the link nothing opens, but true is still returned, so the
            // WebView does not load it either.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }

            return true;
        }

        /**
         * Older callback that takes the URL string; it is parsed to a Uri so both overloads share
         * one rule.
         */
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return openExternalLink(Uri.parse(url));
        }

        /**
         * API 21+ callback; request.getUrl() already gives a Uri.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return openExternalLink(request.getUrl());
        }
    }
}
