// Plain stand-in for the unserved Google Mobile Ads SDK: only what the app uses; no ad is ever shown.
package com.google.android.gms.internal;

// Marker annotation on SDK classes.
public @interface bji {
}
