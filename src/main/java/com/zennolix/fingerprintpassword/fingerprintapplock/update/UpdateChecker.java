package com.zennolix.fingerprintpassword.fingerprintapplock.update;

import android.content.Context;
import android.util.Log;

import c.aa;
import c.d_2;
import c.e;
import c.f;
import c.y;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.WeakContextHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class UpdateChecker {

    /**
     * Static, so the guard covers every UpdateChecker instance: while one check is pending,
     * checkForUpdate on any instance returns at once.
     */
    private static boolean isUpdating;

    private WeakContextHandler<Context> handler;
    private String url;
    private UpdateCallback listener;

    private e call;

    public UpdateChecker(String url, UpdateCallback listener, Context context ) {
        this.url = url;
        this.listener = listener;
        // Listener callbacks are posted to this handler rather than called directly from the
        // response callbacks.
        handler = new WeakContextHandler<>(context, null);
    }

    public void checkForUpdate() {

        // A call made while a check is pending is dropped. The flag is cleared only inside the
        // posted runnables.
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        y request = new y.a_2()
                .a(url)
                .a(new d_2.a_2().a(12, TimeUnit.HOURS).c())
                .a();

        call = LockApplication.getHttpClient().a(request);

        call.a(new f() {
            @Override
            public void a(e call, final IOException e) {
                Log.i("UpdateServer", "onFailure");
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(call, e);
                            // Cleared after the listener returns, so a checkForUpdate made from
                            // inside onFailure is ignored.
                            isUpdating = false;
                        }
                    });
                }
            }

            @Override
            public void a(e call, final aa response) {
                Log.i("UpdateServer", "onResponse");
                try {
                    // A non-success status becomes an exception so it takes the same catch as a
                    // JSON parse error. That catch only prints the exception and never calls
                    // onFailure.
                    if (!response.d()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    final UpdateModel model = new Gson().fromJson(response.h().e(), UpdateModel.class);
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(call, model);
                                isUpdating = false;
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public interface UpdateCallback {
        void onSuccess(e call, UpdateModel model);

        void onFailure(e call, IOException e);
    }
}
