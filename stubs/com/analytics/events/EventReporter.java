// Stand-in for the analytics service's com.analytics.events.EventReporter: events are only recorded with android.util.Log,
// nothing is sent.
package com.analytics.events;

import android.util.Log;

import java.util.Map;

public class EventReporter {
    public static void reportPage(String name) {
        Log.i("EventReporter", name);
    }

    public static void reportEvent(String event, Map<String, String> params) {
        Log.i("EventReporter", event + " " + params);
    }
}
