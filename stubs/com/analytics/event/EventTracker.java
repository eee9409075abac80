// Stand-in for the analytics service's com.analytics.event.EventTracker: events are only recorded with android.util.Log,
// nothing is sent.
package com.analytics.event;

import android.util.Log;

import java.util.Map;

public class EventTracker {
    public static void logEvent(String event, Map<String, String> params) {
        Log.i("EventTracker", event + " " + params);
    }
}
