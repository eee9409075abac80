// Stand-in for the AdMatrix mediation library's com.admatrix.channel.admob.AdMobNativeOptions.
package com.admatrix.channel.admob;

public class AdMobNativeOptions {

    public static class Builder {
        public Builder setEnabled(boolean enabled) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public AdMobNativeOptions build() {
            return new AdMobNativeOptions();
        }
    }
}
