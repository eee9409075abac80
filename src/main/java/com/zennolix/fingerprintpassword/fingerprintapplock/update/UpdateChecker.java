/*
 * Fetches a JSON update description from url with OkHttp, parses it with Gson into an UpdateModel
 * and reports it to an UpdateCallback. checkForUpdate enqueues the request. OkHttp's callback
 * parses the body and posts the listener call through a WeakContextHandler built from the given
 * context. A static flag, shared by every instance, allows only one pending check at a time. It is
 * cleared in the posted success or failure runnable, or in the catch when a response cannot be
 * used.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.update;

import android.content.Context;
import android.util.Log;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import com.zennolix.fingerprintpassword.fingerprintapplock.LockApplication;
import com.zennolix.fingerprintpassword.fingerprintapplock.util.WeakContextHandler;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class UpdateChecker {

    /**
     * Static, so it is shared by all UpdateChecker instances: a check started by one makes
     * checkForUpdate return early on every other instance until it ends.
     */
    private static boolean isUpdating;

    private WeakContextHandler<Context> handler;
    private String url;
    private UpdateCallback listener;

    /**
     * Holds the most recently enqueued call; each started check replaces it.
     */
    private Call call;

    public UpdateChecker(String url, UpdateCallback listener, Context context ) {
        this.url = url;
        this.listener = listener;
        handler = new WeakContextHandler<>(context, null);
    }

    public void checkForUpdate() {

        // A call made while a check is pending is dropped. The flag is cleared when the check ends.
        if (isUpdating) {
            return;
        }
        isUpdating = true;
        // maxStale lets OkHttp's cache answer with a stored response up to 12 hours past its
        // expiry instead of going to the network.
        Request request = new Request.Builder()
                .url(url)
                .cacheControl(new CacheControl.Builder().maxStale(12, TimeUnit.HOURS).build())
                .build();

        call = LockApplication.getOkHttpClient().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("UpdateServer", "onFailure");
                if (listener != null) {
                    // OkHttp runs this callback off the caller's thread, so the listener call and
                    // the flag reset are posted through handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(call, e);
                            isUpdating = false;
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Log.i("UpdateServer", "onResponse");
                try {
                    // A non-success status becomes an exception so it takes the same catch as a
                    // JSON parse error. That catch closes the response and ends the check through
                    // onFailure.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // The body is read as a character stream straight into Gson; malformed JSON
                    // throws here and lands in the catch below.
                    final UpdateModel model = new Gson().fromJson(response.body().charStream(), UpdateModel.class);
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
                    response.close();
                    isUpdating = false;
                    // Non-IO exceptions, such as a Gson parse error, are wrapped so the listener
                    // receives an IOException in every case.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        });

    }

    public interface UpdateCallback {
        void onSuccess(Call call, UpdateModel model);

        void onFailure(Call call, IOException e);
    }
}
