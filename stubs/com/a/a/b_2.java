// Stand-in for the analytics SDK entry point (com.a.a.b_2 and its builder b_2.a_2): events are only
// recorded with android.util.Log, nothing is sent.
package com.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b_2 {
    private static final String TAG = "Analytics";

    public static void a(String event) {
        Log.i(TAG, event);
    }

    public static void a(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static class a_2 {
        private boolean logEnabled;

        public a_2 a(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void a(Context context, String apiKey) {
            if (logEnabled) {
                Log.i(TAG, "init " + context.getPackageName());
            }
        }
    }
}
