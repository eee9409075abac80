/*
 * Shows the current time and date as two stacked white labels and rewrites both whenever the
 * system broadcasts a minute tick, a clock change or a time-zone change. The constructor builds
 * the labels, fills them once and registers the receiver on the context it was given. stop()
 * unregisters it through the same context, and until then the receiver keeps calling update().
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Time and date of the lock screen, renewed on every minute tick until stop().
 */
public class LockScreenClock extends LinearLayout {

    private TextView timeText;
    private TextView dateText;
    private BroadcastReceiver tickReceiver;

    public LockScreenClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        dateText = new TextView(context);
        dateText.setTextColor(Color.WHITE);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(timeText);
        addView(dateText);
        // Fills the labels now, because ACTION_TIME_TICK first arrives at the next minute boundary
        // and the labels would stay empty until then.
        update();

        // Besides the tick, a manual clock change or a zone change also rewrites the labels at
        // once instead of at the next minute.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        tickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        };
        context.registerReceiver(tickReceiver, filter);
    }

    private void update() {
        long now = System.currentTimeMillis();
        // The 24-hour setting is read on every update, so a change takes effect at the next tick.
        // "h:mm" gives 12-hour time with no AM/PM marker, so 14:05 shows as 2:05.
        timeText.setText(DateFormat.format(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm", now));
        dateText.setText(DateFormat.format("EEEE, MMMM d", now));
    }

    /**
     * Stops the minute updates; a second call does nothing.
     */
    public void stop() {
        if (tickReceiver != null) {
            getContext().unregisterReceiver(tickReceiver);
            tickReceiver = null;
        }
    }
}
