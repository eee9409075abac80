// Stand-in for the DU Ad Platform SDK's com.duapps.ad.DuAdListener (native ad load callbacks).
package com.duapps.ad;

public interface DuAdListener {
    void onError(DuNativeAd ad, AdError error);

    void onAdLoaded(DuNativeAd ad);
}
