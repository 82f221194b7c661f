/*
 * Settings screen for turning a pattern lock on or off and for reaching the screen that sets the
 * pattern, plus ad handling. The lock state lives in the private "MyPreferences" file as the
 * "IsPassword" flag and the saved "Pattern" string, and onResume copies that flag back onto the
 * switch after the pattern screen returns. The remove-ads flag comes from the default preferences,
 * and a change to it recreates the activity so that onCreate applies it again. Leaving the screen
 * goes through onBackPressed, which may show a loaded interstitial first and then finishes when
 * that ad is closed.
 */
package com.velrabex.statussaver.velrabex.directmessage.Uma_VelraBex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.sdk.adsbase.StartAppAd;
import com.velrabex.statussaver.velrabex.directmessage.AdHelper;
import com.velrabex.statussaver.velrabex.directmessage.R;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.ActivityHelper;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AdRemovalFlag;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.AppConstants;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.DialogUtils;
import com.velrabex.statussaver.velrabex.directmessage.Uma_Utils.InAppBillingActivity;

import dmax.dialog.SpotsDialog;

public class WhatsSettingActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    RelativeLayout pwdLayout, changePwdLayout;
    /**
     * Private "MyPreferences" file that holds the lock flag and the pattern. It is separate from
     * the default preferences, which hold the remove-ads key.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Switch pwdSwitch;
    public InterstitialAd interstitialAd;
    private boolean adsRemoved = false;
    private LinearLayout proBannerLayout;
    SpotsDialog loadingDialog;

    private void loadInterstitial() {
        // Builds a new interstitial on each call and starts loading it; showInterstitialAd and
        // onBackPressed use it only once isLoaded reports true.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources()
                .getString(R.string.google_interstitial_2));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Closing the ad ends the activity, which completes the back action that led to
                // showInterstitialAd.
                finish();
            }

            // Falls back to a StartApp ad when the interstitial fails to load
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                StartAppAd.showAd(
                        WhatsSettingActivity.this);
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

    private void readRemoveAdsPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to false, so ads stay on when the key has never been written; the value is also
        // copied into AdRemovalFlag.
        adsRemoved = prefs.getBoolean(getResources().getString(R.string.pref_remove_ads_key), false);

        AdRemovalFlag.setAdRemoved(adsRemoved);


        // Registered on the default preferences, where the remove-ads key lives; onDestroy
        // unregisters it from that same instance.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }
    public void setupProBanner() {
        // Needs setContentView to have run first, because both views are looked up in the inflated
        // layout.
        proBannerLayout = findViewById(R.id.pro_banner);
        Button upgradeBtn = findViewById(R.id.upgrade);
        upgradeBtn.setOnClickListener(v -> startActivity(new Intent(WhatsSettingActivity.this, InAppBillingActivity.class)));
    }
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The spinner dialog stays up for 1000 ms through a Handler on the calling thread's
            // looper, and is dismissed just before the ad is displayed.
            loadingDialog.show();
            new Handler().postDelayed(() -> {
                DialogUtils.dismissSafely(loadingDialog);
                interstitialAd.show();
            }, 1000);
        }
    }
    @Override
    public void onBackPressed() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The interstitial is shown only when both shared counters match
            if (AppConstants.INTERSTITIAL_INTERVAL == AppConstants.INTERSTITIAL_COUNTER) {
                // The shared counter goes back to 1 when the ad is shown; the activity then
                // finishes from onAdClosed rather than here.
                AppConstants.INTERSTITIAL_COUNTER = 1;
                showInterstitialAd();
            } else {
                finish();
            }
        } else {
            // With no loaded ad the screen closes at once.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_settings_activity);
        // Runs before the banner check below so that adsRemoved already holds the stored value.
        readRemoveAdsPref();
        setupProBanner();
        if (adsRemoved) {
            proBannerLayout.setVisibility(View.GONE);
        }
        ImageView ivBack = findViewById(R.id.iv_back);
        // The on-screen back icon takes the same ad-gated path as the system back key.
        ivBack.setOnClickListener(v -> onBackPressed());
        new ActivityHelper(this);
        // Created before any ad can load, so showInterstitialAd finds the dialog already set.
        loadingDialog = new SpotsDialog(this, getResources().getString(R.string.strAdsDialogText), R.style.Custom);
        prefs = getSharedPreferences(
                "MyPreferences", Context.MODE_PRIVATE);
        editor = prefs.edit();
        pwdLayout = findViewById(R.id.laypwd);
        changePwdLayout = findViewById(R.id.laychangepwd);
        pwdSwitch = findViewById(R.id.swtpwd);
        pwdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // Turning the switch off clears only the flag; the saved pattern is kept.
                    editor.putBoolean("IsPassword", false).apply();
                } else {
                    // Without a saved pattern the user has to set one first
                    if (prefs.getString("Pattern", null) == null) {
                        // IsPassword is not written on this path. The switch therefore stays on
                        // only until onResume resyncs it from the stored flag after the pattern
                        // screen returns.
                        Intent intent = new Intent(WhatsSettingActivity.this, WhatsPatternSetActivity.class);
                        intent.putExtra("Type", "Set");
                        startActivity(intent);
                    } else {
                        editor.putBoolean("IsPassword", true).apply();
                    }
                }
            }
        });

        pwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked fires the switch listener above, so tapping the row follows the same
                // rules as tapping the switch itself.
                if (pwdSwitch.isChecked()) {
                    pwdSwitch.setChecked(false);
                } else {
                    pwdSwitch.setChecked(true);
                }
            }
        });

        changePwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same "Set" screen as the first setup, but only after a pattern exists.
                if (prefs.getString("Pattern", null) == null) {
                    Toast.makeText(WhatsSettingActivity.this, "Please set Password First", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(WhatsSettingActivity.this, WhatsPatternSetActivity.class);
                    intent.putExtra("Type", "Set");
                    startActivity(intent);
                }
            }
        });

        // Banner and interstitial ads are requested only while ad removal is off.
        if (!adsRemoved) {
            proBannerLayout.setVisibility(View.GONE);
            AdHelper.loadAds(this);
            loadInterstitial();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Each time the screen returns, the switch is synced again with the stored flag, which
        // undoes a check that was never saved. A real state change here also runs the listener,
        // and that listener writes the same value back when a pattern exists.
        if (prefs.getBoolean("IsPassword", false)) {
            pwdSwitch.setChecked(true);
        } else {
            pwdSwitch.setChecked(false);
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String s) {
        // Only the remove-ads key is handled; recreate runs onCreate again so that the banner and
        // ad loading follow the new value.
        if (s.equals(getString(R.string.pref_remove_ads_key))) {
            adsRemoved = sharedPrefs.getBoolean(s, false);
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Must target the default preferences, because that is the instance readRemoveAdsPref
        // registered the listener on.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
