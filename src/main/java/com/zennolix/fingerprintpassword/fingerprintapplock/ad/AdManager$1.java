package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

/**
 * Holds the manager, the key and the index captured together; the DU native ad's load callbacks
 * for that placement.
 */
class AdManager$1 implements DuAdListener {
    final AdManager adManager;
    final String val$key;
    final int val$index;

    AdManager$1(AdManager adManager, String str, int i) {
        this.adManager = adManager;
        this.val$key = str;
        this.val$index = i;
    }

    @Override
    public void onError(DuNativeAd ad, AdError error) {
        adManager.onDuAdFailed(val$key);
    }

    @Override
    public void onAdLoaded(DuNativeAd ad) {
        adManager.onDuAdLoaded(val$key, val$index);
    }
}
