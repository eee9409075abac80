// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (play-services-ads 15-17
// is not served).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /**
     * Lacks the library's getUri and getScale.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
