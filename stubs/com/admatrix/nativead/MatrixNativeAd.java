// Stand-in for the AdMatrix mediation library's com.admatrix.nativead.MatrixNativeAd: an ad network that
// loads nothing; every load answers "no fill" (AdMob's code 3) through the listener on the main thread.
package com.admatrix.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.admatrix.Channel;
import com.admatrix.channel.admob.AdMobNativeAdMatrix;
import com.admatrix.channel.admob.AdMobNativeOptions;

public class MatrixNativeAd {
    private final MatrixNativeAdListener listener;

    private MatrixNativeAd(Builder builder) {
        this.listener = builder.listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(new AdMobNativeAdMatrix(null), Channel.GAD, "No fill", 3);
                }
            }
        });
    }

    public void reload() {
        load();
    }

    public static class Builder {
        private MatrixNativeAdListener listener;

        public Builder(Context context) {
        }

        public Builder setAdPriority(String priority) {
            return this;
        }

        public Builder setListener(MatrixNativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAdMobOptions(AdMobNativeOptions options) {
            return this;
        }

        public MatrixNativeAd build() {
            return new MatrixNativeAd(this);
        }
    }
}
