/*
 * Bound to the main looper whichever thread builds it, so its messages and callbacks always run on
 * the main thread.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its context weakly: once the context is gone, posted work is
 * dropped instead of run.
 */
public class WeakContextHandler<T extends Context> extends Handler {
    private final WeakReference<T> contextRef;

    public WeakContextHandler(T context, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Checked at dispatch time: a message queued while the context lived is skipped, not
        // removed early, if the context is collected first.
        if (contextRef.get() != null) {
            super.dispatchMessage(msg);
        }
    }
}
