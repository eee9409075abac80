// Stand-in for the analytics service's com.analytics.events.EventTracker: events are only recorded with android.util.Log,
// nothing is sent.
package com.analytics.events;

import android.util.Log;

import java.util.Map;

public class EventTracker {
    public static void logEvent(String name) {
        Log.i("EventTracker", name);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i("EventTracker", event + " " + params);
    }
}
