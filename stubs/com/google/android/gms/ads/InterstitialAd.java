// Plain stand-in for the unserved Google Mobile Ads SDK: only what the app uses; no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;

    /**
     * Ignores the context, which the SDK's interstitial keeps for loading ads.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Loads nothing.
    public void loadAd(AdRequest request) {
    }

    // Nothing is shown.
    public void show() {
    }
}
