/*
 * Reads and writes single string values in their own preferences file, separate from the one
 * PreferencesUtil uses.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.util;

import android.content.Context;

/**
 * Cached configuration strings (e.g. "themesConfig.cache"), readable from every process of the app.
 */
public class PreferenceUtil {
    private static final String NAME = "applock_config";

    public static String getString(Context context, String key) {
        // Returns an empty string when the key has never been written.
        return context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit writes before returning, so another process reads the new value.
        context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS).edit().putString(key, value).commit();
    }
}
