// Stand-in for the AdMatrix mediation library's com.admatrix.nativead.MatrixNativeAdListener.
package com.admatrix.nativead;

import com.admatrix.Channel;

public interface MatrixNativeAdListener {
    void onAdLoaded(GenericNativeAd ad);

    void onAdFailedToLoad(GenericNativeAd ad, Channel channel, String message, int errorCode);

    void onAdClicked(GenericNativeAd ad);

    void onAdImpression(GenericNativeAd ad);
}
