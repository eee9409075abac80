/*
 * Fetches the placement list as JSON, either from a URL through the shared OkHttp client or from a
 * bundled asset. It turns the list into a map keyed by AdMate id and hands that map to
 * AdManager.updateMates. A network failure falls back to reading config.json from the assets. A
 * static flag lets only one remote sync run at a time across all loader instances. Both paths
 * ignore an empty or unparsable list, so the config applied earlier stays in force.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.ad;

import android.content.Context;
import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.Request;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.ParallelAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdConfigLoader {
    private Context context;
    /**
     * Static because each AdManager.syncConfig call builds a fresh loader. It is set before the
     * request is queued and cleared in both callbacks.
     */
    private static boolean syncing;

    public AdConfigLoader(Context context) {
        this.context = context;
    }

    public void syncServerConfig(String configUrl) {
        if (syncing) {
            AdCacheUtil.logDebug("syncServerConfig：正在同步服务器");
            return;
        }

        // An empty URL returns before the flag is set, so it cannot block later syncs.
        if (TextUtils.isEmpty(configUrl)) return;

        syncing = true;

        // maxStale lets OkHttp answer from its cache with a stored response up to six hours past
        // its freshness.
        Request request = new Request.Builder()
                .url(configUrl)
                .cacheControl(new okhttp3.CacheControl
                        .Builder()
                        .maxStale(6, TimeUnit.HOURS)
                        .build())
                .build();

        LockApplication.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Only transport failures reach here. An HTTP error status goes to onResponse and
                // does not trigger the asset fallback.
                loadLocalConfig("config.json");
                syncing = false;
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // An answer served from the cache skips parsing, so only a body fetched from
                    // the network re-applies the config.
                    if (response.cacheResponse() == null) { // rsp from net
                        Gson gson = new Gson();
                        Type utype = new TypeToken<List<AdMate>>() {
                        }.getType();

                        List<AdMate> list = gson.fromJson(response.body().string(), utype);

                        if (list != null && list.size() > 0) {
                            HashMap<String, AdMate> hashMap = new HashMap<>();
                            for (AdMate mate : list) {
                                // When ids repeat, the later entry in the list replaces the
                                // earlier one.
                                hashMap.put(mate.getId(), mate);
                            }
                            AdCacheUtil.logDebug("OkHttp：" + hashMap.toString());
                            AdManager.getInstance().updateMates(hashMap);
                        }

                        if (response.body() != null) response.body().close();
                        AdCacheUtil.logDebug("OkHttp：读取服务器配置文件--Net");
                    } else {
                        AdCacheUtil.logDebug("OkHttp：读取服务器配置文件--Cache");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any status or parse failure lands here, and the mates stay as they were.
                    response.close();
                }
                // Runs after both success and a caught failure, so the next sync is allowed.
                syncing = false;
            }
        });
    }

    public void loadLocalConfig(String configFile) {
        new ParallelAsyncTask<String, Void, HashMap<String, AdMate>>() {

            @Override
            protected HashMap<String, AdMate> doInBackground(String... strings) {
                InputStream inputStream = null;
                try {
                    // strings[0] is the asset name passed to execute. A missing file or malformed
                    // JSON ends in the catch and yields null.
                    inputStream = context.getAssets().open(strings[0]);
                    Gson gson = new Gson();
                    Type utype = new TypeToken<List<AdMate>>() {
                    }.getType();

                    List<AdMate> list = gson.fromJson(new InputStreamReader(inputStream), utype);

                    if (list != null && list.size() > 0) {
                        HashMap<String, AdMate> hashMap = new HashMap<>();
                        for (AdMate mate : list) {
                            hashMap.put(mate.getId(), mate);
                        }

                        AdCacheUtil.logDebug("readAssetConfig：" + hashMap.toString());
                        return hashMap;
                    } else {
                        return null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AdCacheUtil.logDebug("readAssetConfig：读取本地配置文件 失败");
                    return null;
                } finally {
                    // Closing in finally releases the asset stream on success, on an empty list
                    // and on an exception alike.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(HashMap<String, AdMate> adMateHashMap) {
                // A null result from any failed read leaves the current mates untouched.
                if (adMateHashMap != null && adMateHashMap.size() > 0) {
                    AdManager.getInstance().updateMates(adMateHashMap);
                }
            }
        }.execute(configFile);

        AdCacheUtil.logDebug("readAssetConfig：读取本地配置文件");
    }
}
