package com.zennolix.fingerprintpassword.fingerprintapplock.util;

import android.os.AsyncTask;

/**
 * An AsyncTask for both forms the app uses: override doInBackground2 and start with execute2 to run
 * on the parallel pool (THREAD_POOL_EXECUTOR), or override doInBackground and start with execute
 * (AsyncTask's serial executor).
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final ParallelAsyncTask<Params, Progress, Result> execute2(Params... params) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    @Override
    protected Result doInBackground(Params... params) {
        return doInBackground2(params);
    }

    protected Result doInBackground2(Params... params) {
        return null;
    }
}
