// Plain stand-in for the unserved Google Mobile Ads SDK: only what the app uses; no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Loads nothing, so the view stays empty.
    public void loadAd(AdRequest request) {
    }
}
