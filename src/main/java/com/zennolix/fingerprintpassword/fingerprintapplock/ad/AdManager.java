package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

import android.content.Context;
import android.util.SparseArray;

import com.duapps.ad.DuNativeAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.l;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 广告管理单例：保存广告配置，并持有缓存管理器。
 */
public class AdManager {

    private static AdManager instance;

    private AdCacheManager cacheManager;

    private Context context;
    private final HashMap<String, NativeAd> nativeAds  = new HashMap<>();
    private final HashMap<String, l> interstitialAds = new HashMap<>();
    private final SparseArray<DuNativeAd> duNativeAds = new SparseArray<>();

    private final HashMap<String, AdListener> listeners = new HashMap<>();
    private final HashMap<String, Object> tags = new HashMap<>();
    private final HashSet<String> loadingKeys = new HashSet<>();

    /**
     * Keyed by AdMate id, the same key that callers pass in. Replaced as a whole by updateMates.
     */
    private HashMap<String, AdMate> mates = new HashMap<>();

    private AdManager() {

    }

    /**
     * Must run before updateMates or clearCache, because both use cacheManager. The asset config
     * loads on a background task, so mates stay empty until that task posts back.
     */
    public void init(Context context) {
        this.context = context;
        cacheManager = new AdCacheManager(this, this.context);
        new AdConfigLoader(this.context).loadLocalConfig("config.json");
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                instance = new AdManager();
            }
        }
        return instance;
    }

    public void syncConfig(String configUrl) {
        new AdConfigLoader(context).syncServerConfig(configUrl);
    }

    /**
     * A null or empty map keeps the current mates. The cache manager applies the same rule to its
     * own copy.
     */
    public void updateMates(HashMap<String, AdMate> mates) {
        //更新adMate
        if (mates != null && mates.size() > 0) {
            this.mates.clear();
            this.mates.putAll(mates);
        }

        //更新广告缓存时间
        cacheManager.updateMates(mates);
    }

    /**
     * Does nothing when the key has no mate or the mate's duAdId is zero or negative.
     */
    public void loadNativeAd(String key, AdListener listener) {
        AdMate mate = mates.get(key);

        if (mate == null) return;

        if (mate.getDuAdId() > 0) {

            if (listener != null) listeners.put(key, listener);

            listeners.put(key, listener);
            loadBaiduAd(key);

        }
    }

    private void loadBaiduAd(String key) {
        AdCacheUtil.logDebug("加载百度广告");
        AdMate mate = mates.get(key);

        if (mate == null) return;

        switch (mate.getDuAdId()) {
            default:
                break;
        }
    }

    public void preloadAd(String key) {

    }

    public void showAd(String key) {


    }

    public void clearCache() {
        cacheManager.clearTimers();
    }

    public void bindListener(String key, AdListener listener) {

    }

    public void reset() {

    }

    /**
     * Drops only the listener and the tag. The cached ad objects and the cache timers stay.
     */
    public void removeAd(String key) {
        listeners.remove(key);
        tags.remove(key);
    }


    private void loadDuInterstitial(String key) {
        AdMate adMate = mates.get(key);
        if (adMate == null) return;

        if (adMate.getDuAdId() <= 0) return;

        AdCacheUtil.logDebug( "loadDuInterstitial");

    }




    private void releaseAd(String key) {

    }


}
