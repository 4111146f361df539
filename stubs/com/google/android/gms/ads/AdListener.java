// Plain stand-in for the unserved Google Mobile Ads SDK: only what the app uses; no ad is ever shown.
package com.google.android.gms.ads;

public abstract class AdListener {
}
