/*
 * Offers two ways into the web view screen: keep the current session, or first wipe the WebView's
 * web storage so the page starts without its stored data. Each choice finishes this screen and
 * starts WhatsAppWebView. A banner from the layout is loaded unless the remove-ads preference is
 * set, and BannerLoader is called when AdMob fails. Like the web view screen, it recreates itself
 * when the remove-ads preference changes.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velrabex.statussaver.velrabex.directmessage.BannerLoader;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;

public class WhatsLogoutPrompt extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * This screen's own banner.
     */
    public AdView bannerAd;
    RelativeLayout continueLayout;
    RelativeLayout newAccountLayout;
    private boolean removeAdsEnabled = false;
    public RelativeLayout bannerLayout;

    /**
     * finish() only schedules this screen's removal, so starting the next activity afterwards
     * still works; web storage is kept.
     */
    public static void continueSession(WhatsLogoutPrompt whatsLogoutPrompt, View view) {

        whatsLogoutPrompt.finish();
        whatsLogoutPrompt.openWebView();
    }

    public static void startNewAccount(WhatsLogoutPrompt whatsLogoutPrompt, View view) {

        // Clears WebView web storage for all origins before the web view opens.
        WebStorage.getInstance().deleteAllData();
        whatsLogoutPrompt.finish();
        whatsLogoutPrompt.openWebView();
    }

    /**
     * Reads remove-ads (false when unset), copies it into AdRemovalFlag and registers this
     * activity; onDestroy unregisters it.
     */
    private void loadAdPreference() {
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        removeAdsEnabled = sharedPreferences.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);
        AdRemovalFlag.setAdRemoved(removeAdsEnabled);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void openWebView() {
        startActivity(new Intent(this, WhatsAppWebView.class));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_whatslogout_prompt);
        loadAdPreference();
        bannerLayout = findViewById(R.id.bannerlayout);
        bannerAd = findViewById(R.id.adView);
        // When ads are removed only the AdView is hidden; bannerLayout keeps whatever visibility
        // the layout gives it.
        if (removeAdsEnabled) {
            bannerAd.setVisibility(View.GONE);
        } else {
            bannerAd.loadAd(new AdRequest.Builder().build());
            bannerAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                }

                // On AdMob failure this activity is handed to BannerLoader for another banner.
                public void onAdFailedToLoad(int errorCode) {
                    BannerLoader.loadBanner(WhatsLogoutPrompt.this);
                }

                public void onAdLeftApplication() {
                }

                public void onAdLoaded() {
                    // The container is shown only once an AdMob ad arrives.
                    bannerLayout.setVisibility(View.VISIBLE);
                }

                public void onAdOpened() {
                }
            });
        }
        this.continueLayout = findViewById(R.id.rl_continue);
        this.newAccountLayout = findViewById(R.id.rl_new_account);
        this.continueLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                WhatsLogoutPrompt.continueSession(WhatsLogoutPrompt.this, view);
            }
        });
        this.newAccountLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                WhatsLogoutPrompt.startNewAccount(WhatsLogoutPrompt.this, view);
            }
        });
    }

    /**
     * Any other key is ignored. A remove-ads change recreates the screen, so onCreate decides
     * about the banner again.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(getString(R.string.pref_remove_ads_key))) {
            removeAdsEnabled = sharedPreferences.getBoolean(key, false);
            recreate();
        }
    }

    protected void onDestroy() {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
