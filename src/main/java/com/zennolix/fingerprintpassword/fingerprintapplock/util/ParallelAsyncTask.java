/*
 * Routes AsyncTask's doInBackground to runInBackground, so a subclass overrides one of the two,
 * and adds a chainable parallel start.
 */
package com.zennolix.fingerprintpassword.fingerprintapplock.util;

import android.os.AsyncTask;

/**
 * An AsyncTask for both forms the app uses: override runInBackground and start with executeInParallel to
 * run on the parallel pool (THREAD_POOL_EXECUTOR), or override doInBackground and start with execute
 * (AsyncTask's serial executor).
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final ParallelAsyncTask<Params, Progress, Result> executeInParallel(Params... params) {
        // As with execute, a task can be started only once; returning this allows chaining.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    @Override
    protected Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    protected Result runInBackground(Params... params) {
        // The result is null when neither method is overridden.
        return null;
    }
}
