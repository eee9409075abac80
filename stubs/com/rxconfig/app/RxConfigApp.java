// Stand-in for the com.rxconfig.app remote-config service: nodes of config values read from a local
// store (SharedPreferences "rxconfig_<node>"), nothing fetched; an unset key gives the caller's default.
package com.rxconfig.app;

import android.content.Context;

public class RxConfigApp {
    private static RxConfigApp instance;
    /** The application context the nodes read from; set by the first getNode(context, ...). */
    static Context appContext;
    private final RxConfigNode node1 = new RxConfigNode("node1");

    public static synchronized RxConfigApp get() {
        if (instance == null) {
            instance = new RxConfigApp();
        }
        return instance;
    }

    public RxConfigNode getNode1() {
        return node1;
    }

    public static RxConfigNode getNode(Context context, String name) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return new RxConfigNode(name);
    }
}
