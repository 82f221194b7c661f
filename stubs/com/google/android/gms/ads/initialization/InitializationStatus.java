// Stand-in for Google Mobile Ads (19.x API), an ad service that is not rebuilt here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
