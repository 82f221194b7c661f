/*
 * Places a StartApp banner at the bottom centre of the activity's banner container, and makes the
 * container visible once an ad has been received.
 */
package com.velrabex.statussaver.velrabex.directmessage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

public class BannerLoader {
    public static void loadBanner(final Activity activity) {

        // The activity's current layout must include this view. If it does not, container is null
        // and the removeAllViews call below throws.
        final RelativeLayout container = activity.findViewById(R.id.startapp_banner);
        BannerStandard bannerStandard = new Banner(activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // Clearing the container first means that calling this again replaces the banner instead
        // of stacking a second one.
        container.removeAllViews();
        container.addView(bannerStandard, params);

        bannerStandard.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                // Only a received ad changes visibility. On failure, the container keeps whatever
                // visibility its layout gives it.
                container.setVisibility(View.VISIBLE);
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
}
