/*
 * Plain holder that pairs an integer ad version with a list of AlphaAd entries, read and written
 * only through its getters and setters.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.bean;

import java.util.List;

public class AlphaAdConfig {

    private int adVersion;
    private List<AlphaAd> ads;


    public int getAdVersion() {
        return adVersion;
    }

    public void setAdVersion(int adVersion) {
        this.adVersion = adVersion;
    }

    public List<AlphaAd> getAds() {
        return ads;
    }

    public void setAds(List<AlphaAd> ads) {
        this.ads = ads;
    }


}
