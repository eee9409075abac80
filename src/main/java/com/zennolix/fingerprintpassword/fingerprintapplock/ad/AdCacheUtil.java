/*
 * Saves and restores the no-fill timestamp map as JSON under one SharedPreferences entry, and
 * offers a debug logger.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AdCacheUtil {

    /**
     * Has an empty body, so every message passed here is discarded.
     */
    public static void logDebug(String msg) {
    }

    public static void saveNoFillTimes(HashMap<String, Long> map, Context context) {
        // A null or empty map returns before writing, which leaves any JSON stored earlier
        // unchanged.
        if (map == null || map.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        String json = gson.toJson(map);
        Log.i("AdCacheUtil", "serializeNoFillTime: " + json);
        SharedPreferences sharedPreferences = context.getSharedPreferences("AdCache", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("noFillTime", json).commit();
    }

    public static Map<String, Long> loadNoFillTimes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("AdCache", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("noFillTime", "");
        Log.i("AdCacheUtil", "reserializeNoFillTime: " + json);

        // Returns null when nothing is stored, which the caller treats as no records.
        if (TextUtils.isEmpty(json)) return null;

        Type type = new TypeToken<Map<String, Long>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
}
