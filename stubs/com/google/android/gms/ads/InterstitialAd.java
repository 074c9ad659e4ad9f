// Stand-in for Google Mobile Ads' interstitial, which no registry here serves. There is no ad
// service behind it: no ad ever loads, so onAdLoaded is never called and nothing shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
