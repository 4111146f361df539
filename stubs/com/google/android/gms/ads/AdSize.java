// Plain stand-in for the unserved Google Mobile Ads SDK: only what the app uses; no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public final class AdSize {
    private final int width;
    private final int height;

    // Width and height in dp.
    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Height in pixels.
    public int a(Context context) {
        return toPx(context, height);
    }

    // Width in pixels.
    public int b(Context context) {
        return toPx(context, width);
    }

    private static int toPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
