/*
 * Application subclass that enables multidex, starts the StartApp and AdMob SDKs, and replaces the
 * StrictMode VM policy. It also holds the night-mode flag, kept in default shared preferences
 * under NIGHT_MODE. Activities reach it through getInstance and read isNightMode when they are
 * created and resumed.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

public class UmaApplication extends Application {
    private static UmaApplication instance;
    private boolean nightMode = false;

    /**
     * Returns the object assigned at the end of onCreate. If called before that, it creates and
     * caches a plain new object, whose nightMode is false.
     */
    public static UmaApplication getInstance() {
        if (instance == null) {
            instance = new UmaApplication();
        }
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes from secondary dex files can
        // load from then on.
        MultiDex.install(this);
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;

        // The field changes immediately. apply writes to disk asynchronously, and onCreate reads
        // the value back on the next launch.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("NIGHT_MODE", nightMode);
        editor.apply();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure here is only logged, so the app still starts without StartApp ads.
            // disableSplash turns off the SDK's own splash ad.
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
            StartAppAd.disableSplash();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A builder with nothing enabled yields a policy with no detections or penalties, and it
        // replaces the process's current VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
        // The instance is published only after SDK setup. Night mode is then loaded, defaulting to
        // off on the first launch.
        instance = this;
        nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NIGHT_MODE", false);
    }
}
