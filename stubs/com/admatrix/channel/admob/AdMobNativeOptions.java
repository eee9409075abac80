// Stand-in for the AdMatrix mediation library's com.admatrix.channel.admob.AdMobNativeOptions.
package com.admatrix.channel.admob;

public class AdMobNativeOptions {
    private final boolean enabled;
    private final String adUnitId;

    private AdMobNativeOptions(Builder builder) {
        this.enabled = builder.enabled;
        this.adUnitId = builder.adUnitId;
    }

    public static class Builder {
        private boolean enabled;
        private String adUnitId;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        public AdMobNativeOptions build() {
            return new AdMobNativeOptions(this);
        }
    }
}
