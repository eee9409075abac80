/*
 * Resolves ad unit ids and on/off flags for the splash, home, theme and junk-clean slots from two
 * config nodes. Most keys are built by getKey as a network prefix, an underscore and a slot name.
 * Both nodes are fetched once in the constructor, and every getter reads from those two
 * references. The first node holds per-network ids and flags; the node named "node2" holds splash
 * type and extra splash flags.
 */
package com.renlero.welcome;

import android.content.Context;
import android.text.TextUtils;

import com.rxconfig.app.RxConfigApp;
import com.rxconfig.app.RxConfigNode;

public class AppAdConfig implements ILoadConfigRepo {
    private static final String GAD = "gad";
    private static final String FAN = "fan";
    private RxConfigNode rxConfigNode1;
    private RxConfigNode rxConfigExtra;
    /**
     * The first node comes from the RxConfigApp singleton; the second is looked up by name through
     * the passed context, so getSplashType, isLiveITSplash and isLiveNTSplash read from a
     * different node than the rest.
     */
    public AppAdConfig(Context context){
        rxConfigNode1 = RxConfigApp.get().getNode1();
        rxConfigExtra = RxConfigApp.getNode(context, "node2");
    }
    @Override
    public String getAMInterIdSplash() {
        return rxConfigNode1.getEString(getKey(GAD, "it_splash"));
    }

    @Override
    public String getAMNativeIdSplash() {
        String string = rxConfigNode1.getEString(getKey(GAD, "nt_splash_text"));
        // TextUtils.isEmpty is true for both null and "", so either case returns the fixed literal
        // instead of the node value.
        return TextUtils.isEmpty(string) ? "YOUR_ADMOB_NATIVE_SPLASH_UNIT_ID" : string;
    }

    @Override
    public String getAdPriority() {
        // The key "netPriority" is not prefixed; GAD is passed as the second argument to
        // getString.
        return rxConfigNode1.getString("netPriority", GAD);
    }

    @Override
    public String getFANInterstitialSplashId() {
        return rxConfigNode1.getEString(getKey(FAN, "it_splash"));
    }

    @Override
    public String getFANNativeSplashId() {
        return rxConfigNode1.getEString(getKey(FAN, "nt_splash_text"));
    }

    @Override
    public String getKey(String prefix, String key) {
        // Example: getKey(FAN, "it_theme") gives "fan_it_theme"; prefix is a String, so adding the
        // char '_' concatenates rather than adding numerically.
        return prefix+'_'+key;
    }

    @Override
    public String getSplashType() {
        // Reads "extra_ad_splash_type" from the second node, passing "TEXT" as the second
        // argument.
        return rxConfigExtra.getString(getKey("extra", "ad_splash_type"), "TEXT");
    }

    @Override
    public boolean isLiveAMInterSplash() {
        // The second argument to getBool varies by slot: gad and fan it_splash flags pass false,
        // while the other gad flags pass true.
        return rxConfigNode1.getBool(getKey(GAD, "it_splash_live"), false);
    }

    @Override
    public boolean isLiveAMNativeSplash() {
        // This literal key equals getKey(GAD, "nt_splash_text_live").
        return rxConfigNode1.getBool("gad_nt_splash_text_live", true);
    }

    @Override
    public boolean isLiveFANInterstitialSplashId() {
        return rxConfigNode1.getBool(getKey(FAN, "it_splash_live"), false);
    }

    @Override
    public boolean isLiveFANNativeSplashId() {
        return rxConfigNode1.getBool(getKey(FAN, "nt_splash_text_live"), false);
    }

    @Override
    public boolean isLiveITSplash() {
        return rxConfigExtra.getBool(getKey("extra", "it_splash_live"), true);
    }

    public boolean isLiveMvtInterstitialId() {
        return rxConfigNode1.getBool(getKey("mvt", "interstitial_id_live"),true);
    }

    public boolean isLiveMvtNativeId() {
        return rxConfigNode1.getBool(getKey("mvt", "native_id_live"),true);
    }

    @Override
    public boolean isLiveNTSplash() {
        return rxConfigExtra.getBool(getKey("extra", "nt_splash_live"), true);
    }

    public boolean isLiveYMInterstitial(){
        // Literal keys are used here instead of getKey; they match getKey("ym",
        // "interstitial_id_live") and getKey("ym", "native_id_live").
        return rxConfigNode1.getBool("ym_interstitial_id_live",true);
    }
    public boolean isLiveYMNative(){
        return rxConfigNode1.getBool("ym_native_id_live",true);
    }

    @Override
    public String getAMNTHomeVideo() {
        String string = rxConfigNode1.getEString(getKey(GAD, "nt_home"));
        return TextUtils.isEmpty(string) ? "YOUR_ADMOB_NATIVE_HOME_UNIT_ID" : string;
    }

    @Override
    public String getFANNTHomeVideo() {
        return rxConfigNode1.getEString(getKey(FAN, "nt_home"));
    }

    @Override
    public boolean isLiveFANNTHomeVideo() {
        return rxConfigNode1.getBool(getKey(FAN, "nt_home_live"), false);
    }

    @Override
    public boolean isLiveAMNTHomeVideo() {
        return rxConfigNode1.getBool(getKey(GAD, "nt_home_live"), true);
    }

    @Override
    public String getAMITTheme() {
        String string = rxConfigNode1.getEString(getKey(GAD, "it_theme"));
        return TextUtils.isEmpty(string) ? "YOUR_ADMOB_INTERSTITIAL_THEME_UNIT_ID" : string;
    }

    @Override
    public String getFANITTheme() {
        return rxConfigNode1.getEString(getKey(FAN, "it_theme"));
    }

    @Override
    public boolean isLiveAMITTheme() {
        return rxConfigNode1.getBool(getKey(GAD, "it_theme_live"), true);
    }

    @Override
    public boolean isLiveFANITTheme() {
        // Every fan flag in this class passes false as the second argument.
        return rxConfigNode1.getBool(getKey(FAN, "it_theme_live"), false);
    }

    @Override
    public String getAMITJunk() {
        String string = rxConfigNode1.getEString(getKey(GAD, "it_home_junk_clean"));
        return TextUtils.isEmpty(string) ? "YOUR_ADMOB_INTERSTITIAL_JUNK_UNIT_ID" : string;
    }

    @Override
    public String getFANITJunk() {
        return rxConfigNode1.getEString(getKey(FAN, "it_home_junk_clean"));
    }

    @Override
    public boolean isLiveAMITJunk() {
        return rxConfigNode1.getBool(getKey(GAD, "it_home_junk_clean_live"), true);
    }

    @Override
    public boolean isLiveFANITJunk() {
        return rxConfigNode1.getBool(getKey(FAN, "it_home_junk_clean_live"), false);
    }


}
