package com.velrabex.statussaver.velrabex.directmessage;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

/**
 * Ads for screens that don't load their own banner. The layout must contain a FrameLayout with id
 * ad_view_container and a RelativeLayout with id startapp_banner for the fallback banner.
 */
public class AdHelper {

    public static void initialize(Activity activity) {
        MobileAds.initialize(activity, initializationStatus -> {
        });
    }

    public static void loadAds(final Activity activity) {
        final FrameLayout container = activity.findViewById(R.id.ad_view_container);
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.google_banner_1));
        adView.setAdSize(AdSize.BANNER);
        container.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                BannerLoader.loadBanner(activity);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
