/*
 * Singleton that holds the placement config, an AdCacheManager and the DU native ads. For each
 * request it decides whether to answer from a cached ad, refuse during a no-fill block, or start a
 * new load. init must run first: it creates the cache manager that updateMates needs and then
 * loads the asset config, which syncConfig can later replace from a URL. A request stores the
 * caller's listener by key, and loadBaiduAd picks the outcome. DuAdLoadListener routes the
 * network's answer back through onDuAdLoaded or onDuAdFailed, and each answer reaches the listener
 * through notifyListener.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.l;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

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
    /**
     * Keyed by duAdId, so placements that share a duAdId share one ad object, which each new load
     * overwrites.
     */
    private final SparseArray<DuNativeAd> duNativeAds = new SparseArray<>();

    private final HashMap<String, AdListener> listeners = new HashMap<>();
    private final HashMap<String, Object> tags = new HashMap<>();
    /**
     * Keys with a load in flight. A key is added just before ad.load() and removed by either
     * callback.
     */
    private final HashSet<String> loadingKeys = new HashSet<>();

    private HashMap<String, AdMate> mates = new HashMap<>();

    private AdManager() {

    }

    public void init(Context context) {
        this.context = context;
        // Must come before loadLocalConfig, because that load ends in updateMates, which calls
        // into cacheManager.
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
     * Null or empty input keeps the current mates, and cacheManager applies the same test to the
     * same map. Needs init first, or cacheManager is null.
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

    public void loadNativeAd(String key, AdListener listener) {
        AdMate mate = mates.get(key);

        // For an unknown key, or a duAdId of zero or less, the method returns without storing the
        // listener, so that listener is never called.
        if (mate == null) return;

        if (mate.getDuAdId() > 0) {

            if (listener != null) listeners.put(key, listener);

            loadBaiduAd(key);

        }
    }

    private void loadBaiduAd(String key) {
        AdCacheUtil.logDebug("加载百度广告");
        AdMate mate = mates.get(key);

        if (mate == null) return;

        switch (mate.getDuAdId()) {
            default:
                // Paid users get no request; a load in flight answers the listener when it ends.
                if (PreferencesUtil.isBillingAdEnabled(context) || loadingKeys.contains(key)) break;
                int duAdId = mate.getDuAdId();
                DuNativeAd ad = duNativeAds.get(duAdId);
                // Example: a loaded ad whose cache time was marked 10 minutes ago, under a
                // 30-minute window, answers loaded with no request. At 31 minutes it falls through
                // to the no-fill check.
                if (ad != null && ad.isAdLoaded() && cacheManager.isCacheValidAt(duAdId, key)) {
                    notifyListener(key, true);
                } else if (!cacheManager.isNoFillExpired(key)) {
                    notifyListener(key, false);
                } else {
                    // A fresh ad replaces the old one for this duAdId. The listener object
                    // captures the key and duAdId so the answer is credited to the right
                    // placement.
                    ad = new DuNativeAd(context, duAdId);
                    ad.setMobulaAdListener(new DuAdLoadListener(this, key, duAdId));
                    duNativeAds.put(duAdId, ad);
                    loadingKeys.add(key);
                    ad.load();
                }
                break;
        }
    }

    /** DuAdLoadListener reports a filled load. */
    void onDuAdLoaded(String key, int duAdId) {
        loadingKeys.remove(key);
        // Stamps the cache time by duAdId, which isCacheValidAt reads on the next request.
        cacheManager.markCacheTime(duAdId);
        notifyListener(key, true);
    }

    /** DuAdLoadListener reports a failed load (no fill). */
    void onDuAdFailed(String key) {
        loadingKeys.remove(key);
        // Starts the 40-minute block for this key and hands it off for saving.
        cacheManager.markNoFill(key);
        notifyListener(key, false);
    }

    /** Answers on the main thread after the caller's load has returned, as a network's answer comes. */
    private void notifyListener(final String key, final boolean loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Looked up when the post runs, so if the listener was replaced or removed by
                // removeAd in between, the new one or none gets the answer.
                AdListener listener = listeners.get(key);
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailed();
            }
        });
    }

    /** Loads the placement ahead of time; a bound listener stays bound. */
    public void preloadAd(String key) {
        AdMate mate = mates.get(key);
        if (mate != null && mate.getDuAdId() > 0) loadBaiduAd(key);
    }

    public void showAd(String key) {


    }

    public void clearCache() {
        // Clears only the reward and buffer timers; loaded ads, cache times and no-fill blocks
        // remain.
        cacheManager.clearTimers();
    }

    public void bindListener(String key, AdListener listener) {
        loadNativeAd(key, listener);
    }

    /** After an interstitial is dismissed: it is spent, so it is dropped and its load time cleared. */
    public void reset() {
        interstitialAds.clear();
        cacheManager.clearInterstitialLoadTime();
    }

    public void removeAd(String key) {
        // Does not cancel a load or drop the ad; a later answer for the key simply finds no
        // listener.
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

    /**
     * Holds the manager, the key and the duAdId captured together; the DU native ad's load callbacks
     * for that placement.
     */
    static class DuAdLoadListener implements DuAdListener {
        final AdManager adManager;
        final String key;
        final int duAdId;

        DuAdLoadListener(AdManager adManager, String key, int duAdId) {
            this.adManager = adManager;
            this.key = key;
            this.duAdId = duAdId;
        }

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            adManager.onDuAdFailed(key);
        }

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            adManager.onDuAdLoaded(key, duAdId);
        }
    }

    static class KeyCapture {
        final AdManager adManager;
        final String key;

        KeyCapture(AdManager adManager, String key) {
            this.adManager = adManager;
            this.key = key;
        }
    }

    static class KeyedAd extends AdBase {
        final AdManager adManager;
        final String key;

        KeyedAd(AdManager adManager, String key) {
            super();
            this.adManager = adManager;
            this.key = key;
        }
    }

    static class InterstitialListener {
        final AdManager adManager;
        final String key;

        InterstitialListener(AdManager adManager, String key) {
            this.adManager = adManager;
            this.key = key;
        }

        public void onAdDismissed() {
            // reset empties the whole interstitialAds map, not just this key's entry.
            this.adManager.reset();
        }

        public void onAdClicked() {
        }

        public void onAdFail(int i) {
        }

        public void onAdPresent() {
        }

        public void onAdReceive() {
        }
    }
}
