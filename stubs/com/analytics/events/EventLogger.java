// Stand-in for the analytics service's com.analytics.events.EventLogger: events are only recorded with android.util.Log,
// nothing is sent.
package com.analytics.events;

import android.util.Log;

import java.util.Map;

public class EventLogger {
    public static void logEvent(String event, Map<String, String> params) {
        Log.i("EventLogger", event + " " + params);
    }
}
