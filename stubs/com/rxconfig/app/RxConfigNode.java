// Stand-in for com.rxconfig.app.RxConfigNode: one node of config values in the local store; a key
// not stored (or no store yet) gives the caller's default ("" for getEString).
package com.rxconfig.app;

import android.content.SharedPreferences;

public class RxConfigNode {
    private final String name;

    RxConfigNode(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return RxConfigApp.appContext == null ? null
                : RxConfigApp.appContext.getSharedPreferences("rxconfig_" + name, 0);
    }

    public String getString(String key, String defValue) {
        SharedPreferences p = prefs();
        return p == null ? defValue : p.getString(key, defValue);
    }

    public String getEString(String key) {
        return getString(key, "");
    }

    public boolean getBool(String key, boolean defValue) {
        SharedPreferences p = prefs();
        return p == null ? defValue : p.getBoolean(key, defValue);
    }
}
