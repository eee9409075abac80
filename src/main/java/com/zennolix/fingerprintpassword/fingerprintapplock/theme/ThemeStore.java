/*
 * Keeps the lock-screen themes as maps from id string to Theme, built by Gson from a JSON array,
 * so iteration follows array order. One preferences entry, "themesConfig.cache", is written by
 * both syncFromServer and saveThemes and read by loadThemes, which falls back to a bundled asset
 * and then a built-in list. syncFromServer fetches asynchronously through the app's shared OkHttp
 * client and stores the body only when it holds at least as many themes as ThemeManager reports. A
 * preference counter of themes the user has been told about is raised by both loading and syncing,
 * and it decides when the new-theme broadcast goes out.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.theme;

import android.content.Intent;
import android.text.TextUtils;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferenceUtil;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.PreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.CacheControl;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ThemeStore {
    /**
     * True from just before the request is enqueued until its callback has finished. While it is
     * true, syncFromServer returns at once.
     */
    private static boolean syncing;

    /**
     * 从服务器读取主题
     */
    public static void syncFromServer(final ThemeSyncCallback callback, boolean netOnly) {
        // A second call while a request is pending returns here without touching the callback, so
        // that caller gets neither onSuccess nor onError.
        if (syncing) {
            ThemeLogger.log("正在同步服务器--return");
            return;
        }
        ThemeLogger.log("正在同步服务器");
        syncing = true;

        CacheControl cacheControl = null;

        if (netOnly) {
            // FORCE_NETWORK skips the cache, so a failed connection ends in onFailure even when a
            // cached copy exists.
            cacheControl = CacheControl.FORCE_NETWORK;
        } else {
            // Lets OkHttp answer from its cache for up to six hours past the response's expiry;
            // netOnly bypasses the cache entirely.
            cacheControl = new CacheControl.Builder().maxStale(6, TimeUnit.HOURS).build();
        }

        // The URL is fixed, so every sync fetches the same document. Only the cache policy differs
        // between calls.
        final Request request = new Request.Builder()
                .url("https://gist.githubusercontent.com/example-user/00000000000000000000000000000000/raw/0000000000000000000000000000000000000000/gistfile1.txt")
                .cacheControl(cacheControl)
                .build();

        // enqueue returns at once, and the Callback later runs on an OkHttp worker thread, so
        // ThemeSyncCallback methods are not called on the main thread.
        LockApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ThemeLogger.log("同步服务器onFailure");
                // Cleared before onError here but after the callbacks in onResponse. So only on
                // this path can the callback start a new sync straight away; from onResponse's
                // callbacks a retry is turned away.
                syncing = false;
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Thrown into the catch below, so a non-2xx status ends in
                        // response.close() and onError like any other failure.
                        throw new IOException("Unexpected code " + response);
                    } else {
                        // A null cacheResponse means the body came from the network. A cached
                        // answer is only logged: no parsing, no storing and no callback, so the
                        // caller hears nothing on this path.
                        if (response.cacheResponse() == null) {
                            // net response
                            String jsonString = response.body().string();
                            // parseThemes returns null instead of throwing, so a body that does
                            // not parse still goes on to onSuccess(null), not onError. The check
                            // below rejects null before anything is stored.
                            LinkedHashMap<String, Theme> themes = parseThemes(jsonString);
                            // 只有当下载到的主题不少于客户端已有的主题时,才缓存下载的数据
                            if (themes != null && themes.size() >= ThemeManager.getInstance().getThemeCount()) {
                                // Stores the raw body, not a re-serialized map, so loadThemes
                                // later parses exactly what was downloaded. Example: if
                                // getThemeCount() returns 18 and the body holds 17 themes, nothing
                                // is stored and no broadcast is sent, yet onSuccess still receives
                                // the 17.
                                PreferenceUtil.putString(LockApplication.getInstance(),
                                        "themesConfig.cache", jsonString);
                                // 主题数量增加时,通知有新主题
                                if (PreferencesUtil.getThemeCountNotify(LockApplication.getInstance()) < themes.size()) {
                                    // Sent only when the list grew past the stored count. With a
                                    // stored count of 18 and 20 downloaded themes, one broadcast
                                    // goes out and 20 is stored, so a later sync with the same 20
                                    // sends none.
                                    LockApplication.getInstance().sendBroadcast(new Intent("intent_new_theme_action"));
                                    PreferencesUtil.setThemeCountNotify(LockApplication.getInstance(), themes.size());
                                }
                            }

                            // Runs whether or not the list was stored, and themes may be null here
                            // if the body was not a non-empty theme array.
                            if (callback != null)
                                callback.onSuccess(themes);

                            ThemeLogger.log("OkHttp：读取服务器主题文件--Net");
                        } else {
                            ThemeLogger.log("OkHttp：读取服务器主题文件--Cache");
                        }

                        if (response.body() != null) {
                            // On the cache path the body was never read, so this close is what
                            // releases it. On the network path string() has already read it.
                            response.body().close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Closes the whole response, because the failure may have come before the body
                    // was read or closed.
                    response.close();
                    if (callback != null)
                        callback.onError();
                }

                // Cleared after the callbacks have run, on both the cache and network paths, so a
                // new sync can start.
                syncing = false;
            }
        });
    }

    /**
     * Lookup order is the server copy in preferences, then the bundled asset, then the built-in
     * list; the result is never null or empty. A stored copy that fails to parse goes straight to
     * the built-in list, not to the asset.
     */
    public static LinkedHashMap<String, Theme> loadThemes() {
        LinkedHashMap<String, Theme> themes = null;
        // TextUtils.isEmpty treats null and "" alike, so either one means there is no stored copy.
        String cachedJson = PreferenceUtil.getString(LockApplication.getInstance(), "themesConfig.cache");
        if (TextUtils.isEmpty(cachedJson)) {
            // 如果缓存的主题为空，从assets读取
            ThemeLogger.log("读取asset");
            themes = loadThemesFromAssets();
        } else {
            ThemeLogger.log("读取服务器缓存");
            themes = parseThemes(cachedJson);
        }

        // defaultThemes() has 18 entries, so a device with no usable stored copy and no usable
        // asset loads 18 themes.
        if (themes == null || themes.size() == 0) {
            themes = defaultThemes();
        }

        // Raises the notified count to what is already loaded, so these themes do not later count
        // as new in syncFromServer.
        if (PreferencesUtil.getThemeCountNotify(LockApplication.getInstance()) < themes.size()) {
            // The count is only ever raised. With 20 stored and 18 loaded it stays 20, so a later
            // sync must bring at least 21 themes before it broadcasts.
            PreferencesUtil.setThemeCountNotify(LockApplication.getInstance(), themes.size());
        }
        return themes;
    }

    /**
     * 保存最新的主题列表
     */
    public static void saveThemes(LinkedHashMap<String, Theme> themes) {
        // values() follows the map's insertion order, so the stored JSON keeps the caller's order
        // and loadThemes rebuilds the map in that order.
        List<Theme> themeList = new ArrayList<>(themes.values());
        Type listType = new TypeToken<List<Theme>>(){}.getType();
        String json = new Gson().toJson(themeList, listType);
        // Gson writes "[]" for an empty map, which passes this check and is stored. loadThemes
        // then gets null from parseThemes and falls back to defaultThemes().
        if(!TextUtils.isEmpty(json)){
            PreferenceUtil.putString(LockApplication.getInstance(),
                    "themesConfig.cache", json);
        }
    }

    /**
     * Returns null when the asset is missing, unreadable, malformed or an empty list; errors are
     * only printed.
     */
    public static LinkedHashMap<String, Theme> loadThemesFromAssets() {
        InputStream inputStream = null;
        try {
            Gson gson = new Gson();
            inputStream = LockApplication.getInstance().getAssets().open("themes_new.json");

            Type type = new TypeToken<List<Theme>>(){}.getType();
            // An InputStreamReader without a charset uses the platform default, which on Android
            // is UTF-8.
            List<Theme> themeList = gson.fromJson(
                    new InputStreamReader(inputStream), type);

            if (themeList != null && themeList.size() > 0) {
                LinkedHashMap<String, Theme> themes = new LinkedHashMap<>();
                for (Theme t : themeList) {
                    // Keys are the id as a string. A repeated id keeps the later Theme at the
                    // position where that id first appeared.
                    themes.put("" + t.getId(), t);
                }
                return themes;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally runs before either return above takes effect, so the asset stream is closed
            // on every path, including the exception path.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for malformed JSON, a JSON null, or an empty array, so callers must check for
     * null as well as size.
     */
    private static LinkedHashMap<String, Theme> parseThemes(String jsonString) {
        try {
            Gson gson = new Gson();
            // A top-level value that is not an array makes Gson throw JsonSyntaxException, which
            // the catch turns into null.
            List<Theme> themeList = gson.fromJson(jsonString, new TypeToken<List<Theme>>(){}.getType());
            if (themeList != null && themeList.size() > 0) {
                LinkedHashMap<String, Theme> themes = new LinkedHashMap<>();
                for (Theme t : themeList) {
                    // Keyed the same way as loadThemesFromAssets, so a theme gets the same key
                    // whichever source supplied it.
                    themes.put("" + t.getId(), t);
                }
                return themes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * LinkedHashMap iterates in insertion order, so the order of this listing (not id order) is
     * the order callers see. Each key must equal its theme's id.
     */
    private static LinkedHashMap<String, Theme> defaultThemes() {
        LinkedHashMap<String, Theme> themes = new LinkedHashMap<>();

        //default theme
        Theme theme = new Theme();
        // The first entry is id 2, so iteration starts with this pattern theme, not with id 0.
        theme.setId(2);
        theme.setName("Default Pattern");
        // THEME_LOCAL entries set no package name. Only the THEME_REMOTE entries further down call
        // setPackageName.
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPreviewUrl("http://www.themes.example/res/pattern_2_preview.jpg");
        theme.setNew(false);
        themes.put("2", theme);

        //default theme
        theme = new Theme();
        theme.setId(0);
        theme.setName("Default Pin");
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PIN);
        theme.setPreviewUrl("http://www.themes.example/res/pin_0_preview.jpg");
        theme.setNew(false);
        themes.put("0", theme);

        //default theme
        theme = new Theme();
        theme.setId(4);
        theme.setName("Night sky");
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPreviewUrl("http://www.themes.example/res/pattern_4_preview.jpg");
        theme.setNew(false);
        themes.put("4", theme);

        //default theme
        theme = new Theme();
        // Ids 0 to 17 each appear once but not in numeric order; 15, for example, is listed before
        // 13 and 14, and callers see that order.
        theme.setId(3);
        theme.setName("Steel mesh");
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PIN);
        theme.setPreviewUrl("http://www.themes.example/res/pin_3_preview.jpg");
        theme.setNew(false);
        themes.put("3", theme);

        //default theme
        theme = new Theme();
        theme.setId(5);
        theme.setName("Night sky");
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPreviewUrl("http://www.themes.example/res/pattern_5_preview.jpg");
        theme.setNew(false);
        themes.put("5", theme);

        //default theme
        theme = new Theme();
        theme.setId(6);
        theme.setName("Girl Love");
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPreviewUrl("http://www.themes.example/res/pattern_6_preview.jpg");
        theme.setNew(false);
        themes.put("6", theme);

        //default theme
        theme = new Theme();
        theme.setId(1);
        theme.setName("Water Blur");
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PIN);
        theme.setPreviewUrl("http://www.themes.example/res/pin_1_preview.jpg");
        theme.setNew(false);
        themes.put("1", theme);

        //default theme
        theme = new Theme();
        theme.setId(7);
        theme.setName("Lock button2");
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPreviewUrl("http://www.themes.example/res/pattern_7_preview.jpg");
        theme.setNew(false);
        themes.put("7", theme);

        //default theme
        theme = new Theme();
        theme.setId(8);
        theme.setName("Christmas");
        theme.setResType(Theme.THEME_LOCAL);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPreviewUrl("http://www.themes.example/res/pattern_8_preview.jpg");
        theme.setNew(false);
        themes.put("8", theme);

        // default theme
        theme = new Theme();
        theme.setId(9);
        theme.setName("Sea");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PIN);
        // Each THEME_REMOTE entry names a separate package here, one per theme.
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.sea");
        theme.setPreviewUrl("http://www.themes.example/res/pin_9_preview.jpg");
        theme.setNew(false);
        themes.put("9", theme);

        // default theme
        theme = new Theme();
        theme.setId(10);
        theme.setName("Kayak");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PIN);
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.kayak");
        theme.setPreviewUrl("http://www.themes.example/res/pin_10_preview.jpg");
        theme.setNew(false);
        themes.put("10", theme);

        // default theme
        theme = new Theme();
        theme.setId(11);
        theme.setName("Beach");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PIN);
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.beach");
        theme.setPreviewUrl("http://www.themes.example/res/pin_11_preview.jpg");
        theme.setNew(false);
        themes.put("11", theme);

        // default theme
        theme = new Theme();
        theme.setId(12);
        theme.setName("Seagulls");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PIN);
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.seagulls");
        theme.setPreviewUrl("http://www.themes.example/res/pin_12_preview.jpg");
        theme.setNew(false);
        themes.put("12", theme);

        // default theme
        theme = new Theme();
        theme.setId(15);
        theme.setName("Valentines");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.valentines");
        theme.setPreviewUrl("http://www.themes.example/res/pattern_15_preview.jpg");
        theme.setNew(false);
        themes.put("15", theme);

        // default theme
        theme = new Theme();
        theme.setId(13);
        theme.setName("Jellyfish");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PIN);
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.jellyfish");
        theme.setPreviewUrl("http://www.themes.example/res/pin_13_preview.jpg");
        theme.setNew(false);
        themes.put("13", theme);

        // default theme
        theme = new Theme();
        theme.setId(14);
        theme.setName("Seaturtles");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PIN);
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.seaturtles");
        theme.setPreviewUrl("http://www.themes.example/res/pin_14_preview.jpg");
        theme.setNew(false);
        themes.put("14", theme);

        // default theme
        theme = new Theme();
        theme.setId(16);
        theme.setName("SeaPattern");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.sea.pattern");
        theme.setPreviewUrl("http://www.themes.example/res/pattern_16_preview.jpg");
        theme.setNew(false);
        themes.put("16", theme);

        // default theme
        theme = new Theme();
        theme.setId(17);
        theme.setName("KayakPattern");
        theme.setResType(Theme.THEME_REMOTE);
        theme.setThemeType(Theme.THEME_PATTERN);
        theme.setPackageName("com.zennolix.fingerprintpassword.fingerprintapplock.plugin.kayak.pattern");
        theme.setPreviewUrl("http://www.themes.example/res/pattern_17_preview.jpg");
        theme.setNew(false);
        themes.put("17", theme);

        // 18 entries in all, the size that loadThemes passes to the notify counter when it falls
        // back here.
        return themes;
    }

    /**
     * Both methods run on OkHttp's callback thread. Neither runs when the response came from the
     * cache.
     */
    public interface ThemeSyncCallback {
        /**
         * themes can be null when a network body does not parse into a non-empty list.
         */
        void onSuccess(final LinkedHashMap<String, Theme> themes);

        /**
         * Called for a failed connection, a non-2xx status, or an exception thrown while a
         * response is handled.
         */
        void onError();
    }
}
