/*
 * Holds the ad placement ids and two one-shot helpers that each load a full-screen ad and show it
 * as soon as it has loaded, one through the Facebook Audience Network SDK and one through Google
 * Mobile Ads. isOnline reports whether a network is connected.
 */
package com.eldezo.rainsoundsmaker.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Ad placements and full-screen ads. The ids are placeholders, not real placements.
 */
public class UtilityAds {
    /**
     * The only public id here; the two interstitial ids are read only inside this class.
     */
    public static final String fb_banner = "YOUR_BANNER_PLACEMENT_ID";
    private static final String fb_interstitial = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private static final String ggl_interstitial = "YOUR_AD_UNIT_ID";

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline, as
        // does a network that is present but not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Loads a Facebook interstitial and shows it once it has loaded.
     */
    public static void FbFullAd(Context context) {
        final InterstitialAd ad = new InterstitialAd(context, fb_interstitial);
        // The callbacks reach the final ad so they can show it once loaded and destroy it after it
        // is dismissed or fails to load; the other callbacks do nothing.
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad loaded) {
                ad.show();
            }

            @Override
            public void onInterstitialDismissed(Ad dismissed) {
                ad.destroy();
            }

            @Override
            public void onError(Ad failed, AdError error) {
                ad.destroy();
            }

            @Override
            public void onInterstitialDisplayed(Ad displayed) {
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }

            @Override
            public void onLoggingImpression(Ad logged) {
            }
        });
        ad.loadAd();
    }

    /**
     * Loads a Google interstitial and shows it once it has loaded.
     */
    public static void fullScreenAdGgl(Context context) {
        final com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(context);
        ad.setAdUnitId(ggl_interstitial);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }
        });
        // Only onAdLoaded is overridden, so a failed load shows nothing.
        ad.loadAd(new AdRequest.Builder().build());
    }
}
