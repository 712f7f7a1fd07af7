/*
 * Sends AsyncTask's background step to runInBackground, which returns null unless overridden, so a
 * subclass overrides either method; overriding doInBackground skips runInBackground.
 */
package com.qihoo.haosou.core;

import android.os.AsyncTask;

/**
 * AsyncTask whose background step a subclass writes as either doInBackground or runInBackground.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    protected Result runInBackground(Params... params) {
        return null;
    }
}
