package com.eldezo.rainsoundsmaker;

import com.facebook.ads.AdView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the Facebook banner's network load: there is no ad network here, and the SDK's own
 * load runs on threads that outlive a test.
 */
@Implements(AdView.class)
public class ShadowAdView extends ShadowViewGroup {
    @Implementation
    protected void loadAd() {
    }
}
