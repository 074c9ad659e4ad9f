package com.eldezo.rainsoundsmaker;

import com.facebook.ads.InterstitialAd;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Facebook interstitial's network load: there is no ad network here, so no ad
 * loads and none shows.
 */
@Implements(InterstitialAd.class)
public class ShadowInterstitialAd {
    @Implementation
    protected void loadAd() {
    }
}
