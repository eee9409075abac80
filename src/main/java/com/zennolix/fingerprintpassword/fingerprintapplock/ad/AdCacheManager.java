/*
 * Tracks when each ad placement was loaded, cached, hit a no-fill, was clicked for a reward, or
 * entered its buffer, and answers whether each time still lies inside the window its AdMate sets.
 * AdManager creates it in init and pushes config in through updateMates. Until that happens, or
 * for a key the config lacks, the cache checks fall back to 30 or 90 minutes and the reward and
 * buffer checks report expired. No-fill times are read back through AdCacheUtil in the constructor
 * and handed to it for saving on each change, so the 40-minute block outlasts a restart.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

import android.content.Context;
import android.util.SparseArray;

import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Timestamps per key, or per duAdId for cacheTimes, checked against the AdMate intervals in
 * milliseconds. Only the no-fill times are stored across restarts.
 */
public class AdCacheManager {
    private AdManager adManager;

    /**
     * Per-placement config keyed by the AdMate id, replaced as a whole by updateMates.
     */
    private final HashMap<String, AdMate> mates = new HashMap<>();

    private final HashMap<String, Long> loadTimes = new HashMap<>();
    private final HashMap<String, Long> noFillTimes = new HashMap<>();
    private final HashMap<String, Long> rewardClickTimes = new HashMap<>();
    private final HashMap<String, Long> bufferTimes = new HashMap<>();
    /**
     * Keyed by duAdId rather than key, so placements that share a duAdId share one cache time.
     */
    private final SparseArray<Long> cacheTimes = new SparseArray<>();
    private Context context;

    public AdCacheManager(AdManager adManager, Context context) {
        this.adManager = adManager;
        this.context = context;
        //读取持久化NoFill
        try {
            // A read or parse failure is only printed, and the manager starts with no no-fill
            // records.
            Map<String, Long> map = AdCacheUtil.loadNoFillTimes(this.context);
            
            if (map != null && map.size() > 0) {
                noFillTimes.putAll(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markRewardClick(String key) {
        AdMate m = mates.get(key);
        // A zero reward time records nothing, so isRewardExpired keeps returning true for that
        // key.
        long rewardTime = m == null ? 0 : m.getRewardTime();
        if (rewardTime > 0) {
            rewardClickTimes.put(key, System.currentTimeMillis());
        }

    }

    /**
     * 是否超过RewardInterval
     * @return true - 已过期
     */
    public boolean isRewardExpired(String key) {
        AdMate m = mates.get(key);
        if (m == null || rewardClickTimes.get(key) == null) {
            return true;
        } else {
            long rewardInterval = m.getRewardTime();
            long t = rewardClickTimes.get(key);
            // Example: with rewardTime 600000 and a click 700000 ms ago, 700000 > 600000, so the
            // click has expired. Exactly at the interval still counts as inside.
            if ((System.currentTimeMillis() - t) > rewardInterval) {
                AdCacheUtil.logDebug("getNativeAd :该广告已过点击奖励周期");
                return true;
            } else {
                AdCacheUtil.logDebug("getNativeAd :该广告点击奖励周期内");
                return false;
            }
        }
    }

    // 记录该key的缓冲开始时间
    public void markBufferStart(String key) {
        AdMate m = mates.get(key);
        long bufferTime = m == null ? 0 : m.getBufferTime();
        if (bufferTime > 0) {
            bufferTimes.put(key, System.currentTimeMillis());
        }

    }

    /**
     * 缓冲广告是否超过逗留时长
     * 
     * @return true 已过期
     */
    public boolean isBufferExpired(String key) {
        AdMate m = mates.get(key);
        if (m == null || bufferTimes.get(key) == null) {
            return true;
        } else {
            long bufferInterval = m.getBufferTime();
            long t = bufferTimes.get(key);
            if ((System.currentTimeMillis() - t) > bufferInterval) {
                AdCacheUtil.logDebug("getNativeAd :该广告已过缓冲周期");
                return true;
            } else {
                AdCacheUtil.logDebug("getNativeAd :该广告在缓冲周期内");
                return false;
            }
        }
    }

    /**
     * Drops only the reward and buffer marks; load, cache and no-fill times stay.
     */
    public void clearTimers() {
        bufferTimes.clear();
        rewardClickTimes.clear();
    }

    /**
     * 是否过No-Fill错误周期 40 分钟
     * 
     * @return 是否过期
     */
    public boolean isNoFillExpired(String key) {
        final Long recordedTime = noFillTimes.get(key);
        if (recordedTime != null) {
            final long noFillTime = recordedTime;
            final long currentTime = System.currentTimeMillis();

            // 40 * 60 * 1000 is 2,400,000 ms. A no-fill 30 minutes ago (1,800,000) is still inside
            // the window, so the call returns false and the placement stays blocked.
            if (currentTime - noFillTime < 40 * 60 * 1000) {
                AdCacheUtil.logDebug("getNativeAd :该广告在No-fill错误周期内");
                return false;
            } else {
                AdCacheUtil.logDebug("getNativeAd :该广告已过No-fill错误周期");
                // The expired entry is removed before saving, so the next check for this key finds
                // no record and returns true at once.
                noFillTimes.remove(key);
                AdCacheUtil.saveNoFillTimes(noFillTimes, this.context);
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * Keyed by duAdId, as isCacheValidAt reads it.
     */
    public void markCacheTime(int duAdId) {
        cacheTimes.put(duAdId, System.currentTimeMillis());
    }

    /**
     * 判断缓存时间是否合理
     */
    public boolean isCacheValidAt(int duAdId, String key) {
        final Long t = cacheTimes.get(duAdId);

        Long cacheTime = null;
        AdMate m = mates.get(key);

        if (m == null) {
            // Without config the window is 1,800,000 ms (30 minutes).
            cacheTime = 30 * 60 * 1000 * 1L;
            onMissingMate();
        } else {
            cacheTime = m.getCacheTime();
        }

        // With no mark, tl is 0 and the elapsed time is the whole clock value, so the check
        // returns false: a duAdId never marked is never valid.
        Long tl = t != null ? t : 0;

        return System.currentTimeMillis() - tl < cacheTime;
    }

    /**
     * 标记广告加载时间
     */
    public void markLoaded(String key) {
        loadTimes.put(key, System.currentTimeMillis());
    }

    /**
     * 标记广告No-fill时间，并同时持久化
     */
    public void markNoFill(String key) {
        noFillTimes.put(key, System.currentTimeMillis());
        AdCacheUtil.saveNoFillTimes(noFillTimes, this.context);
    }

    /**
     * 判断缓存时间是否合理
     */
    public boolean isLoadValid(String key) {
        // Same rule as isCacheValidAt, but keyed by the string key and fed by markLoaded.
        final Long t = loadTimes.get(key);

        Long cacheTime = null;
        AdMate m = mates.get(key);

        if (m == null) {
            cacheTime = 30 * 60 * 1000 * 1L;
            onMissingMate();
        } else {
            cacheTime = m.getCacheTime();
        }

        Long tl = t != null ? t : 0;

        return System.currentTimeMillis() - tl < cacheTime;
    }


    /**
     * 缓存过期
     * 
     * @return 是否已到期
     */
    public boolean isCacheExpired(String key) {
        // Reads one stored interstitial load time whatever key is passed; only the window length
        // depends on the key.
        long persistedTime = PreferencesUtil.getInterstitialAdLoadTime(this.context);

        // 默认为90分钟缓存
        Long cacheTime = null;

        AdMate m = mates.get(key);
        if (m == null) {
            cacheTime = 90 * 60 * 1000L;
            onMissingMate();
        } else {
            cacheTime = m.getCacheTime();
        }

        // Here >= means reaching the window exactly counts as expired, unlike the strict < in the
        // validity checks.
        return System.currentTimeMillis() - persistedTime >= cacheTime;
    }

    public void clearInterstitialLoadTime() {
        PreferencesUtil.clearInterstitialAdLoadTime(this.context);
    }

    private void onMissingMate() {

    }

    /**
     * 更新mates 广告缓存时间
     */
    public void updateMates(HashMap<String, AdMate> mates) {
        // A null or empty map is ignored, so an empty result never wipes the current windows.
        if (mates != null && mates.size() > 0) {
            AdCacheUtil.logDebug("updateCacheServerTime：更新服务器广告缓存时间");
            this.mates.clear();
            this.mates.putAll(mates);
        }
    }
}
