// Plain stand-in for the unserved Google Mobile Ads SDK: only what the app uses; no ad is ever shown.
package com.google.android.gms.ads;

// The video controller of an ad; used only as a type.
public final class VideoController {
}
