// Stand-in for the AdMatrix mediation library's com.admatrix.channel.admob.AdMobNativeAdMatrix.
package com.admatrix.channel.admob;

import com.admatrix.Channel;
import com.admatrix.nativead.GenericNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdMobNativeAdMatrix extends GenericNativeAd {
    private final UnifiedNativeAd nativeAd;

    public AdMobNativeAdMatrix(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public Channel getChannel() {
        return Channel.GAD;
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }
}
