/*
 * Config entry for one ad placement, filled by Gson from the JSON list. id is the key used
 * throughout, and a duAdId above zero enables loading. The three times are millisecond windows
 * that AdCacheManager compares with elapsed time for cache validity, reward clicks and buffering.
 * A reward or buffer time of zero stops that window from being marked.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

public class AdMate {
    private String id;
    private long cacheTime;
    private long rewardTime;
    private long bufferTime;
    private String name;
    private int duAdId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getRewardTime() {
        return rewardTime;
    }

    public void setRewardTime(long rewardTime) {
        this.rewardTime = rewardTime;
    }

    public long getBufferTime() {
        return bufferTime;
    }

    public void setBufferTime(long bufferTime) {
        this.bufferTime = bufferTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuAdId() {
        return duAdId;
    }

    public void setDuAdId(int duAdId) {
        this.duAdId = duAdId;
    }
}
