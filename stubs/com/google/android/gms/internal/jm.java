// Plain stand-in for the unserved Google Mobile Ads SDK: only what the app uses; no ad is ever shown.
package com.google.android.gms.internal;

import android.util.Log;

public final class jm {
    // Logs an error.
    public static void b(String msg, Throwable t) {
        Log.e("Ads", msg, t);
    }
}
