// Stand-in for the analytics service's com.tracking.screen.ScreenTracker: events are only recorded with android.util.Log,
// nothing is sent.
package com.tracking.screen;

import android.util.Log;

public class ScreenTracker {
    public static void logScreen(String name) {
        Log.i("ScreenTracker", name);
    }
}
