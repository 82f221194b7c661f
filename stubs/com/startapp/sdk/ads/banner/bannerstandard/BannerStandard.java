// Stand-in for the StartApp SDK, an ad service that is not rebuilt here: an empty view that never
// receives an ad, so its listener is never called.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.content.Context;
import android.widget.FrameLayout;

import com.startapp.sdk.ads.banner.BannerListener;

public class BannerStandard extends FrameLayout {
    public BannerStandard(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
    }
}
