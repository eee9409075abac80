/*
 * Each public getter and setter wraps one key of one SharedPreferences file and fixes that key's
 * default, going through the typed private helpers. The helpers call prefs on every access instead
 * of holding a SharedPreferences, and every write commits before returning, so a value set in one
 * process is seen by the next read in another. Getters never return null: strings default to an
 * empty string and the locked apps to an empty set. A key must be read with the type it was
 * written with, or SharedPreferences throws ClassCastException.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings. The app runs in several processes, so every read opens the file with
 * MODE_MULTI_PROCESS (reloaded when another process has written it) and every write is committed
 * to disk at once.
 */
public class PreferencesUtil {
    /**
     * A different file from PreferenceUtil's, so keys here and there never collide.
     */
    private static final String NAME = "applock_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS);
    }

    private static String getString(Context context, String key) {
        // The empty string stands for a value never stored, e.g. getPinPassword before any PIN is
        // saved.
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * def is returned only when the key is missing; a stored 0 is returned as 0.
     */
    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    private static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    // passwords (md5) and the lucky number
    public static String getPatternPassword(Context context) { return getString(context, "pattern_password"); }
    /**
     * Stores the value exactly as passed; no hashing happens here.
     */
    public static void setPatternPassword(Context context, String value) { putString(context, "pattern_password", value); }
    public static String getPinPassword(Context context) { return getString(context, "pin_password"); }
    public static void setPinPassword(Context context, String value) { putString(context, "pin_password", value); }
    public static String getLuckyNum(Context context) { return getString(context, "lucky_num"); }
    /**
     * The lucky number is kept as a string, empty until set.
     */
    public static void setLuckyNum(Context context, String value) { putString(context, "lucky_num", value); }

    /** 0 = PIN, 1 = pattern (the first run sets up a pattern). */
    public static int getPinPatternLockMode(Context context) { return getInt(context, "pin_pattern_mode", 1); }
    /**
     * Any int is stored; the values listed above are not checked.
     */
    public static void setPinPatternLockMode(Context context, int mode) { putInt(context, "pin_pattern_mode", mode); }
    /** Built-in defaults: PIN theme 0, pattern theme 2. */
    public static int getPinThemeId(Context context) { return getInt(context, "pin_theme_id", 0); }
    /**
     * Theme ids are stored per lock type, so switching mode keeps each type's choice.
     */
    public static void setPinThemeId(Context context, int id) { putInt(context, "pin_theme_id", id); }
    public static int getPatternThemeId(Context context) { return getInt(context, "pattern_theme_id", 2); }
    public static void setPatternThemeId(Context context, int id) { putInt(context, "pattern_theme_id", id); }

    // locking
    public static HashSet<String> getLockedApps(Context context) {
        // Returns a fresh copy, empty when nothing is stored, so a caller may add or remove
        // entries; the change persists only through setLockedApps.
        return new HashSet<>(prefs(context).getStringSet("locked_apps", new HashSet<String>()));
    }
    public static void setLockedApps(Context context, Set<String> apps) {
        // Copies the argument, so later changes to the caller's set are not stored.
        prefs(context).edit().putStringSet("locked_apps", new HashSet<>(apps)).commit();
    }
    /** 0 = every time, 1 = after screen off, 2 = after a delay. */
    public static int getLockMode(Context context) { return getInt(context, "lock_mode", 0); }
    public static void setLockMode(Context context, int mode) { putInt(context, "lock_mode", mode); }
    /** Default 1 min, as LockService falls back to. */
    public static long getLockDelay(Context context) { return getLong(context, "lock_delay", DateUtils.MINUTE_IN_MILLIS); }
    /**
     * Milliseconds, e.g. 30000 for 30 seconds.
     */
    public static void setLockDelay(Context context, long delay) { putLong(context, "lock_delay", delay); }
    /**
     * Defaults to true, as do vibrate and fingerprint below; stealth, random keyboard and the lock
     * screen flags default to false.
     */
    public static boolean isInstallAppLocked(Context context) { return getBoolean(context, "install_app_locked", true); }
    public static void setInstallAppLocked(Context context, boolean value) { putBoolean(context, "install_app_locked", value); }
    /**
     * LockPatternView and LockPinView read this in their constructors for key-press vibration.
     */
    public static boolean isVibrateEnabled(Context context) { return getBoolean(context, "vibrate", true); }
    public static void setVibrateEnabled(Context context, boolean value) { putBoolean(context, "vibrate", value); }
    /**
     * LockPatternView reads this in its constructor to hide its path and selection.
     */
    public static boolean isStealthMode(Context context) { return getBoolean(context, "stealth_mode", false); }
    public static void setStealthMode(Context context, boolean value) { putBoolean(context, "stealth_mode", value); }
    /**
     * LockPinView reads this each time it builds its keys.
     */
    public static boolean isRandomKeyboard(Context context) { return getBoolean(context, "random_keyboard", false); }
    public static void setRandomKeyboard(Context context, boolean value) { putBoolean(context, "random_keyboard", value); }
    public static boolean isFingerprintEnabled(Context context) { return getBoolean(context, "fingerprint", true); }
    public static void setFingerprintEnabled(Context context, boolean value) { putBoolean(context, "fingerprint", value); }
    public static void setLockedRecentEnabled(Context context, boolean value) { putBoolean(context, "locked_recent", value); }
    public static int getStartCount(Context context) { return getInt(context, "start_count", 0); }
    /**
     * Stores the count as given; reading, adding one and writing back is up to the caller.
     */
    public static void setStartCount(Context context, int count) { putInt(context, "start_count", count); }

    // lock screen
    public static boolean isLockScreenEnabled(Context context) { return getBoolean(context, "lock_screen", false); }
    public static void setLockScreenEnabled(Context context, boolean value) { putBoolean(context, "lock_screen", value); }
    public static boolean isLockScreenPasswordEnabled(Context context) { return getBoolean(context, "lock_screen_password", false); }
    public static void setLockScreenPasswordEnabled(Context context, boolean value) { putBoolean(context, "lock_screen_password", value); }
    public static int getLockScreenWallpaperIndex(Context context) { return getInt(context, "wallpaper_index", 0); }
    public static void setLockScreenWallpaperIndex(Context context, int index) { putInt(context, "wallpaper_index", index); }
    public static boolean isLockScreenWallpaperIndicatorShown(Context context) { return getBoolean(context, "wallpaper_indicator", false); }
    public static void setLockScreenWallpaperIndicatorShown(Context context, boolean value) { putBoolean(context, "wallpaper_indicator", value); }

    // themes: the count already announced as new (ThemeStore), and the count the lock window
    // last showed to the user (its theme button spins while fewer than the themes there are)
    public static int getThemeCountNotify(Context context) { return getInt(context, "theme_count_notify", 0); }
    /**
     * Both theme counts start at 0 when never stored.
     */
    public static void setThemeCountNotify(Context context, int count) { putInt(context, "theme_count_notify", count); }
    public static int getLastThemeCount(Context context) { return getInt(context, "last_theme_count", 0); }
    public static void setLastThemeCount(Context context, int count) { putInt(context, "last_theme_count", count); }

    // billing
    public static boolean isBillingAdEnabled(Context context) { return getBoolean(context, "billing_ad", false); }
    public static void setBillingAdEnabled(Context context, boolean value) { putBoolean(context, "billing_ad", value); }
    public static String getMonthlySku(Context context) { return getString(context, "monthly_sku"); }
    /**
     * Both SKU strings are empty until stored.
     */
    public static void setMonthlySku(Context context, String sku) { putString(context, "monthly_sku", sku); }
    public static String getYearlySku(Context context) { return getString(context, "yearly_sku"); }
    public static void setYearlySku(Context context, String sku) { putString(context, "yearly_sku", sku); }
    public static long getBillingCheckTime(Context context) { return getLong(context, "billing_check_time", 0L); }
    /**
     * Stored as given; 0 when never written.
     */
    public static void setBillingCheckTime(Context context, long time) { putLong(context, "billing_check_time", time); }
    /**
     * Reads the key async_time, with 0 when it has never been written.
     */
    public static long getLastSyncTime(Context context) { return getLong(context, "async_time", 0L); }

    // ads
    public static long getInterstitialAdLoadTime(Context context) { return getLong(context, "interstitial_load_time", 0L); }
    /** Clears the stored load time, so the next check finds the cache expired. */
    public static void clearInterstitialAdLoadTime(Context context) {
        // After removal the getter returns its default of 0.
        prefs(context).edit().remove("interstitial_load_time").commit();
    }

    // rating: the reminder comes back a day after it was closed
    public static boolean hasRated(Context context) { return getBoolean(context, "has_rated", false); }
    /**
     * hasRated and the reminder time are separate keys; setting one does not change the other.
     */
    public static void setHasRated(Context context, boolean value) { putBoolean(context, "has_rated", value); }
    /**
     * Must be a System.currentTimeMillis value, since shouldShowRateReminder subtracts it from the
     * current time.
     */
    public static void setRateRemindTime(Context context, long time) { putLong(context, "rate_remind_time", time); }
    public static boolean shouldShowRateReminder(Context context) {
        // E.g. never set gives 0, so the reminder is due at once; set at time T, it is due again
        // only once now exceeds T plus 86,400,000 ms.
        return System.currentTimeMillis() - getLong(context, "rate_remind_time", 0L) > DateUtils.DAY_IN_MILLIS;
    }
}
