// Stand-in for the DU Ad Platform SDK's com.duapps.ad.DuNativeAd: an ad network that loads nothing;
// every load answers "no fill" through the listener, posted on the main thread as the SDK does.
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DuNativeAd {
    private DuAdListener listener;

    public DuNativeAd(Context context, int pid) {
    }

    public void setMobulaAdListener(DuAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(DuNativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }
}
