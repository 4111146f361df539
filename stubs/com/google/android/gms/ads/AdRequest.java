// Plain stand-in for the unserved Google Mobile Ads SDK: only what the app uses; no ad is ever shown.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            // Builds a request that carries nothing, while the SDK's request holds targeting data.
            return new AdRequest();
        }
    }
}
