/*
 * Getters only, so callers read each setting and never change it through this type; MngntApp hands
 * out one instance. Most string ids come with a boolean isLive getter for the same slot (splash,
 * home video, theme, junk), while getAdPriority, getSplashType and getKey stand alone, getKey
 * taking a prefix and a key.
 */
package com.renlero.welcome;

/**
 * The ad settings that AppAdConfig reads from remote config.
 */
public interface ILoadConfigRepo {
    String getAMInterIdSplash();

    String getAMNativeIdSplash();

    String getAdPriority();

    String getFANInterstitialSplashId();

    String getFANNativeSplashId();

    String getKey(String prefix, String key);

    String getSplashType();

    boolean isLiveAMInterSplash();

    boolean isLiveAMNativeSplash();

    boolean isLiveFANInterstitialSplashId();

    boolean isLiveFANNativeSplashId();

    boolean isLiveITSplash();

    boolean isLiveNTSplash();

    String getAMNTHomeVideo();

    String getFANNTHomeVideo();

    boolean isLiveFANNTHomeVideo();

    boolean isLiveAMNTHomeVideo();

    String getAMITTheme();

    String getFANITTheme();

    boolean isLiveAMITTheme();

    boolean isLiveFANITTheme();

    String getAMITJunk();

    String getFANITJunk();

    boolean isLiveAMITJunk();

    boolean isLiveFANITJunk();
}
