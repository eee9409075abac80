// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.UnifiedNativeAd (the assets of a
// loaded native ad).
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    /**
     * Lacks most of the library's asset getters.
     */
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract String getBody();

    public abstract NativeAd.Image getIcon();
}
